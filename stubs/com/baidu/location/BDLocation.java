/** Stand-in for the location SDK's fix (a plain stand-in over Android's LocationManager): position and address names. */
package com.baidu.location;

public class BDLocation {
	double latitude;
	double longitude;
	String province;
	String city;
	String district;

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}
}
