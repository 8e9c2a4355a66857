/** Stand-in for the maker's request library (not served by any registry): where a response came from. */
package com.veldedor.request.extension.config;

public enum DataType {
	NETWORK
}
