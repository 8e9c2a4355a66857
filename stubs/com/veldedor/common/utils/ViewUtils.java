/** Stand-in for the maker's utility library (not served by any registry): view helpers. */
package com.veldedor.common.utils;

import android.view.View;

public class ViewUtils {

	/** Padding in pixels. */
	public static void setPadding(View view, int left, int top, int right, int bottom) {
		view.setPadding(left, top, right, bottom);
	}
}
