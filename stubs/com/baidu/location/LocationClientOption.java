/** Stand-in for the location SDK's options (a plain stand-in over Android's LocationManager). */
package com.baidu.location;

public class LocationClientOption {
	boolean openGps;
	String coorType;
	int scanSpan;
	String addrType;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	/** Stored only: coordinates are reported as Android gives them. */
	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	/** Below 1000 ms the client locates once; from 1000 ms on it repeats at this interval. */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	/** Stored only: the address is always looked up. */
	public void setAddrType(String addrType) {
		this.addrType = addrType;
	}
}
