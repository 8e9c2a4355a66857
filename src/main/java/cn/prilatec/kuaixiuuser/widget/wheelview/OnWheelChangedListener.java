/*
 * Called by WheelView with the previous and the new item index.
 */
package cn.prilatec.kuaixiuuser.widget.wheelview;

/**
 * Told when a wheel's current item changes.
 */
public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
