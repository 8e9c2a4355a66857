/*
 * Wraps an array as wheel items: the count is the array length and each item's text comes from
 * String.valueOf, so a null item shows as "null".
 */
package cn.prilatec.kuaixiuuser.widget.wheelview.adapter;

import android.content.Context;

/**
 * The items of a wheel, taken from an array; each item shows as its toString().
 */
public class ArrayWheelAdapter<T> {
	private T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		this.items = items;
	}

	public int getItemsCount() {
		return items.length;
	}

	public CharSequence getItemText(int index) {
		return String.valueOf(items[index]);
	}
}
