/*
 * Abstract base for RecyclerView view holders; subclasses pass their item view straight up to the
 * superclass.
 */
package cn.prilatec.kuaixiuuser.holder.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class RecyclerViewHolderBase extends RecyclerView.ViewHolder {
	public RecyclerViewHolderBase(View itemView) {
		super(itemView);
	}

}
