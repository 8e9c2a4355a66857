/** Stand-in for the maker's utility library (not served by any registry): screen metrics. */
package com.veldedor.common.utils;

import android.content.Context;

public class ScreenUtils {

	public static float dpToPx(Context context, float dp) {
		return dp * context.getResources().getDisplayMetrics().density;
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
