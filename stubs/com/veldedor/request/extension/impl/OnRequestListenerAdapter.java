/** Stand-in for the maker's request library (not served by any registry): an OnRequestListener that does nothing. */
package com.veldedor.request.extension.impl;

import com.veldedor.request.extension.VeldeDorRequest;
import com.veldedor.request.extension.cache.CacheData;
import com.veldedor.request.extension.config.DataType;
import com.veldedor.request.extension.interfaces.OnRequestListener;

public class OnRequestListenerAdapter<T> implements OnRequestListener<T> {

	@Override
	public void onRequestPrepare() {
	}

	@Override
	public void onRequestFinish(String result) {
	}

	@Override
	public void onRequestFailed(String error) {
	}

	@Override
	public void onCacheDataLoadFinish(CacheData cacheData) {
	}

	@Override
	public void onDone(VeldeDorRequest<?> request, String response, DataType dataType) {
	}
}
