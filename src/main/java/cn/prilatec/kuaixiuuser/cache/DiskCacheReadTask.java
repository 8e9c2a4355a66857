/*
 * Reads cached session data from disk through a single shared DiskCacheManager. The holder class
 * creates the instance on the first getInstance call, and the manager is built from the first
 * Context passed in and then reused for every later read. readCookie returns the cookie
 * synchronously, while readUserInfo delivers its result to a listener.
 */
package cn.prilatec.kuaixiuuser.cache;

import android.content.Context;

import com.veldedor.request.extension.cache.DiskCacheManager;
import com.veldedor.request.extension.interfaces.OnCacheDataListener;

import java.util.HashMap;

public class DiskCacheReadTask {

	private DiskCacheManager<HashMap<String, Object>> mDiskCacheManager;

	private DiskCacheReadTask() {
	}

	private static class DiskCacheReadTaskHolder {
		public static final DiskCacheReadTask INSTANCE = new DiskCacheReadTask();
	}

	public static DiskCacheReadTask getInstance() {
		return DiskCacheReadTaskHolder.INSTANCE;
	}

	private DiskCacheManager<HashMap<String, Object>> getDiskCacheManager(
			Context con) {
		// Once the manager exists, later calls ignore the Context they pass.
		if (mDiskCacheManager == null) {
			mDiskCacheManager = new DiskCacheManager<HashMap<String, Object>>(
					con);
		}
		return mDiskCacheManager;
	}

	public String readCookie(Context con) {
		@SuppressWarnings("unchecked")
		HashMap<String, Object> map = (HashMap<String, Object>) getDiskCacheManager(
				con).getDataFromDiskCache(CacheKey.COOKIE);
		// The cookie string sits inside a map stored under COOKIE; if that map is missing, the
		// result is null.
		return map != null ? (String) map.get(CacheKey.COOKIE_MAP_KEY) : null;
	}

	public void readUserInfo(Context context,String key,
			OnCacheDataListener<HashMap<String, Object>> listener) {
		 getDiskCacheManager(context).getDataFromDiskCacheAsync(key,
				listener);
	}
}
