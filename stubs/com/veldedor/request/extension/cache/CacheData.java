/** Stand-in for the maker's request library (not served by any registry): cached data handed to onCacheDataLoadFinish (never delivered here). */
package com.veldedor.request.extension.cache;

public class CacheData {
}
