/**
 * Stand-in for the maker's list helper (not served by any registry): a BaseAdapter over a list of items whose rows
 * are built by a ViewHolderBase class, one holder per row, kept in the row's tag.
 */
package com.veldedor.functions.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class ListViewDataAdapter<T> extends BaseAdapter {

	private final List<T> mItems = new ArrayList<T>();
	private Class<? extends ViewHolderBase<T>> mHolderClass;

	/** The enclosing object is not needed: every holder class has a no-arg constructor. */
	public void setViewHolderClass(Object enclosing, Class<? extends ViewHolderBase<T>> holderClass) {
		mHolderClass = holderClass;
	}

	public void append(T item) {
		mItems.add(item);
		notifyDataSetChanged();
	}

	public void remove(int position) {
		mItems.remove(position);
		notifyDataSetChanged();
	}

	public void removeAll() {
		mItems.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public T getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolderBase<T> holder;
		if (convertView == null) {
			try {
				holder = mHolderClass.newInstance();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			convertView = holder.createView(LayoutInflater.from(parent.getContext()));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolderBase<T>) convertView.getTag();
		}
		holder.showData(position, mItems.get(position));
		return convertView;
	}
}
