/** Stand-in for the maker's list helper (not served by any registry): builds one row's view and fills it for an item. */
package com.veldedor.functions.holder;

import android.view.LayoutInflater;
import android.view.View;

public abstract class ViewHolderBase<T> {

	public abstract View createView(LayoutInflater layoutInflater);

	public abstract void showData(int position, T itemData);
}
