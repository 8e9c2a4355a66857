/**
 * Stand-in for the maker's JSON helper (not served by any registry): a JSON object or array over org.json.
 * It is never null: missing, null or unparsable input gives an empty one.
 */
package com.veldedor.functions.request;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JsonData {

	private final JSONObject mObject;
	private final JSONArray mArray;

	private JsonData(Object value) {
		mObject = value instanceof JSONObject ? (JSONObject) value : new JSONObject();
		mArray = value instanceof JSONArray ? (JSONArray) value : null;
	}

	public static JsonData create(String text) {
		Object value = null;
		try {
			value = new JSONTokener(text).nextValue();
		} catch (Exception e) {
		}
		return new JsonData(value);
	}

	/** "" for a missing key, "null" for a JSON null, numbers as text. */
	public String optString(String key) {
		return mObject.optString(key);
	}

	public int optInt(String key) {
		return mObject.optInt(key);
	}

	public JsonData optJson(String key) {
		return new JsonData(mObject.opt(key));
	}

	public JsonData optJson(int index) {
		return new JsonData(mArray == null ? null : mArray.opt(index));
	}

	/** Element count of an array, key count of an object. */
	public int length() {
		return mArray != null ? mArray.length() : mObject.length();
	}
}
