/*
 * Failure callback that receives a message string for a request.
 */
package cn.prilatec.kuaixiuuser.interfaces;

public interface OnRequestFailedListener {
	void onSimpleRequestFailed(String msg);
}
