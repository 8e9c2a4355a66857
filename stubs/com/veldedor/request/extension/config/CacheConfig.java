/** Stand-in for the maker's request library (not served by any registry): a request's cache settings (none are used). */
package com.veldedor.request.extension.config;

public class CacheConfig {
}
