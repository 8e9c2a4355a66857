/** Stand-in for the maker's utility library (not served by any registry): values in a named SharedPreferences file. */
package com.veldedor.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceHelper {

	private static SharedPreferences get(Context context, String fileName) {
		return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
	}

	public static String readString(Context context, String fileName, String key) {
		return readString(context, fileName, key, "");
	}

	public static String readString(Context context, String fileName, String key, String defValue) {
		return get(context, fileName).getString(key, defValue);
	}

	public static boolean readBoolean(Context context, String fileName, String key, boolean defValue) {
		return get(context, fileName).getBoolean(key, defValue);
	}

	public static void write(Context context, String fileName, String key, String value) {
		get(context, fileName).edit().putString(key, value).commit();
	}

	public static void write(Context context, String fileName, String key, boolean value) {
		get(context, fileName).edit().putBoolean(key, value).commit();
	}
}
