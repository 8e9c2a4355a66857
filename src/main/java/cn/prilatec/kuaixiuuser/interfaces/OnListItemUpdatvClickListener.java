/*
 * Click callback that receives a position, an ImageView and an item of type T.
 */
package cn.prilatec.kuaixiuuser.interfaces;

import android.widget.ImageView;

public interface OnListItemUpdatvClickListener<T> {
	void onListItemClick(int position,ImageView imageView,T t);
}
