/*
 * Keeps the item list itself and leaves the views to subclasses: onCreateViewHolder chains
 * createView into createViewHolder, and onBindViewHolder hands the whole list and the position to
 * showData. The list changes only through append, one item at the end, or removeAll.
 */
package cn.prilatec.kuaixiuuser.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import cn.prilatec.kuaixiuuser.holder.base.RecyclerViewHolderBase;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list of items: subclasses create the item view and its holder and
 * fill the holder in showData.
 */
public abstract class HorizontalRecyclerViewBaseAdapter<T> extends RecyclerView.Adapter<RecyclerViewHolderBase> {

	private List<T> mItemDataList = new ArrayList<T>();

	public abstract void showData(RecyclerViewHolderBase viewHolder, int position, List<T> itemDataList);

	public abstract View createView(ViewGroup viewGroup, int viewType);

	public abstract RecyclerViewHolderBase createViewHolder(View view);

	@Override
	public RecyclerViewHolderBase onCreateViewHolder(ViewGroup parent, int viewType) {
		return createViewHolder(createView(parent, viewType));
	}

	@Override
	public void onBindViewHolder(RecyclerViewHolderBase holder, int position) {
		showData(holder, position, mItemDataList);
	}

	@Override
	public int getItemCount() {
		return mItemDataList.size();
	}

	public void append(T item) {
		mItemDataList.add(item);
		// Reports just the new last index so the view animates a single insertion; appending to a
		// list of one item reports position 1.
		notifyItemInserted(mItemDataList.size() - 1);
	}

	public void removeAll() {
		mItemDataList.clear();
		notifyDataSetChanged();
	}
}
