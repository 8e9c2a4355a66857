/*
 * Callback with no arguments and no return value.
 */
package cn.prilatec.kuaixiuuser.interfaces;

public interface OnMianJianListItemCickListener {
	void onMianJianListItemCickListener();
}
