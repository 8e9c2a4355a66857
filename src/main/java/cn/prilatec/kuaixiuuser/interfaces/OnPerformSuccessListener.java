package cn.prilatec.kuaixiuuser.interfaces;

/**
 * Called with the row position and the item id when a row's delete button is tapped.
 */
public interface OnPerformSuccessListener {
	void onPerformSuccess(int position, String id);
}
