/*
 * Generic click callback that receives the clicked list item itself.
 */
package cn.prilatec.kuaixiuuser.interfaces;

public interface OnListItemClickListener<T> {
	void onListItemClick(T t);
}
