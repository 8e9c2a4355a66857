package cn.prilatec.kuaixiuuser.interfaces;

/**
 * performID identifies which operation succeeded; msg accompanies that result.
 */
public interface OnPerformSuccessListener {
	void onPerformSuccess(int performID, String msg);
}
