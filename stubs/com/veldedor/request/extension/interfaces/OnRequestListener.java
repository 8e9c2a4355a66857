/** Stand-in for the maker's request library (not served by any registry): request callbacks, all on the main thread. */
package com.veldedor.request.extension.interfaces;

import com.veldedor.request.extension.VeldeDorRequest;
import com.veldedor.request.extension.cache.CacheData;
import com.veldedor.request.extension.config.DataType;

public interface OnRequestListener<T> {

	void onRequestPrepare();

	void onRequestFinish(String result);

	void onRequestFailed(String error);

	void onCacheDataLoadFinish(CacheData cacheData);

	void onDone(VeldeDorRequest<?> request, String response, DataType dataType);
}
