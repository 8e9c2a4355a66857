/** Stand-in for the maker's request library (not served by any registry): method, headers and parameters of a request. */
package com.veldedor.request.extension;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public class RequestBody {

	private int mMethod = 1;
	private final Map<String, String> mHeaders = new LinkedHashMap<String, String>();
	private final Map<String, String> mParams = new LinkedHashMap<String, String>();
	private final Map<String, File> mFileParams = new LinkedHashMap<String, File>();

	/** 1 = POST, 0 = GET. */
	public void setMethod(int method) {
		mMethod = method;
	}

	int getMethod() {
		return mMethod;
	}

	public Map<String, String> getHeaders() {
		return mHeaders;
	}

	public Map<String, String> getParams() {
		return mParams;
	}

	public Map<String, File> getFileParams() {
		return mFileParams;
	}
}
