/** Stand-in for the maker's request library (not served by any registry): receives data read by DiskCacheManager. */
package com.veldedor.request.extension.interfaces;

public interface OnCacheDataListener<T> {

	/** Called on the main thread; data is null when the key has no stored value. */
	void onDataLoaded(T data);
}
