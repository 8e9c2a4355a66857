/** Stand-in for the maker's utility library (not served by any registry): short toasts. */
package com.veldedor.common.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

	public static void show(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
