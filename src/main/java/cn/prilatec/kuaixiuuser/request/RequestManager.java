/*
 * A global holder created lazily through the nested holder class. Until initRequest runs, all
 * three getters return null. Calling initRequest again replaces the queue and both configs with
 * new objects.
 */
package cn.prilatec.kuaixiuuser.request;

import com.veldedor.request.extension.RequestQueue;
import com.veldedor.request.extension.config.CacheConfig;

/**
 * Owns the request queue and the two cache configs; initRequest runs once at start-up.
 */
public class RequestManager {

	private RequestQueue mRequestQueue;
	private CacheConfig mRequestConfig;
	/**
	 * A separate instance from mRequestConfig, so settings changed on one do not reach the other.
	 */
	private CacheConfig mCacheRequestConfig;

	private RequestManager() {
	}

	private static class RequestManagerHolder {
		public static final RequestManager INSTANCE = new RequestManager();
	}

	public static RequestManager getInstance() {
		return RequestManagerHolder.INSTANCE;
	}

	public void initRequest() {
		mRequestQueue = new RequestQueue();
		mRequestConfig = new CacheConfig();
		mCacheRequestConfig = new CacheConfig();
	}

	public RequestQueue getRequestQueue() {
		return mRequestQueue;
	}

	public CacheConfig getRequestConfig() {
		return mRequestConfig;
	}

	public CacheConfig getCacheRequestConfig() {
		return mCacheRequestConfig;
	}
}
