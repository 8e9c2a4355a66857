/*
 * Selection callback that receives both the item's position and its data.
 */
package cn.prilatec.kuaixiuuser.interfaces;

public interface OnListItemSelectListener<ItemDataType> {
	void onListItemSelect(int position, ItemDataType item);
}
