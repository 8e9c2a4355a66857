/*
 * Keeps one app-wide session cookie. saveCookies builds the cookie string from a response and
 * writes it to memory and to disk. getCookies returns the memory copy, falling back to the disk
 * copy after a restart. clearCookies drops only the memory copy.
 */
package cn.prilatec.kuaixiuuser.request;

import android.content.Context;

import cn.prilatec.kuaixiuuser.cache.CacheKey;
import cn.prilatec.kuaixiuuser.cache.DiskCacheReadTask;

import com.veldedor.request.extension.cache.DiskCacheManager;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the session cookie in memory and in the disk cache (map under CacheKey.COOKIE, the
 * string under CacheKey.COOKIE_MAP_KEY), where DiskCacheReadTask reads it back.
 */
public class CookieManager {

	private String mCookies;

	private CookieManager() {
	}

	/**
	 * Holder idiom: INSTANCE is created on the first getInstance call, and class loading makes
	 * that creation thread-safe.
	 */
	private static class CookieManagerHolder {
		public static final CookieManager INSTANCE = new CookieManager();
	}

	public static CookieManager getInstance() {
		return CookieManagerHolder.INSTANCE;
	}

	/**
	 * Joins the name=value parts of all Set-Cookie headers into one Cookie header value. A
	 * response without Set-Cookie leaves the stored cookie unchanged.
	 */
	public void saveCookies(Context context, HttpURLConnection connection) {
		if (connection == null) {
			return;
		}
		StringBuilder cookies = new StringBuilder();
		for (Map.Entry<String, List<String>> entry : connection.getHeaderFields().entrySet()) {
			if (!"Set-Cookie".equalsIgnoreCase(entry.getKey())) {
				continue;
			}
			for (String header : entry.getValue()) {
				// Keeps only the text before the first ';', dropping attributes such as Path or
				// Expires, so "sid=ab; Path=/" gives "sid=ab".
				String pair = header.split(";", 2)[0].trim();
				if (pair.length() > 0) {
					if (cookies.length() > 0) {
						cookies.append("; ");
					}
					cookies.append(pair);
				}
			}
		}
		if (cookies.length() == 0) {
			return;
		}
		mCookies = cookies.toString();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put(CacheKey.COOKIE_MAP_KEY, mCookies);
		new DiskCacheManager<HashMap<String, Object>>(context).putDataToDiskCache(CacheKey.COOKIE, map);
	}

	public String getCookies(Context context) {
		// Reading memory first avoids a disk read on every request; when the memory copy is null,
		// as on a fresh start or after clearCookies, the value comes from disk.
		if (mCookies != null) {
			return mCookies;
		}
		return DiskCacheReadTask.getInstance().readCookie(context);
	}

	/** Clears the in-memory cookie; the caller removes the disk entry. */
	public void clearCookies() {
		mCookies = null;
	}
}
