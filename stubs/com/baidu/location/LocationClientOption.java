/** Stand-in for the location SDK's options (a plain stand-in over Android's LocationManager). */
package com.baidu.location;

public class LocationClientOption {
	boolean openGps;
	int scanSpan;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	/** Ignored: coordinates are reported as Android gives them. */
	public void setCoorType(String coorType) {
	}

	/** Below 1000 ms the client delivers one fix; from 1000 ms on it repeats at this interval. */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	/** Ignored: the address is always looked up. */
	public void setAddrType(String addrType) {
	}
}
