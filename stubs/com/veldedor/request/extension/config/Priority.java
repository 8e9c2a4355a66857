/** Stand-in for the maker's request library (not served by any registry): request priority. */
package com.veldedor.request.extension.config;

public enum Priority {
	NORMAL
}
