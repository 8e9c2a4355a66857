/** Stand-in for xUtils 2's LogUtils (not served by any registry): logging over android.util.Log. */
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {
	public static String customTagPrefix = "";
	public static boolean allowI = true;

	private static String tag() {
		// xUtils adds the caller's class, method and line to the prefix; this stub does not.
		return customTagPrefix.length() > 0 ? customTagPrefix : "LogUtils";
	}

	public static void i(String content) {
		if (allowI) {
			Log.i(tag(), content);
		}
	}

	public static void i(String content, Throwable tr) {
		if (allowI) {
			Log.i(tag(), content, tr);
		}
	}

	public static void e(String content) {
		Log.e(tag(), content);
	}
}
