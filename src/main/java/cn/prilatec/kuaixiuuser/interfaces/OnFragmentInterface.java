/*
 * Generic callback that passes a value of type T to setBtnText.
 */
package cn.prilatec.kuaixiuuser.interfaces;

public interface OnFragmentInterface<T> {
	void setBtnText(T text);
}
