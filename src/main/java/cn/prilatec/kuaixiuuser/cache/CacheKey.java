/*
 * Key names for storing and reading the cookie in the disk cache.
 */
package cn.prilatec.kuaixiuuser.cache;

public class CacheKey {

	public static final String COOKIE = "cookie";
	public static final String COOKIE_MAP_KEY = "cookie_map_key";
}
