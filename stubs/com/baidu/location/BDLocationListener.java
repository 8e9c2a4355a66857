/** Stand-in for the location SDK's listener (a plain stand-in over Android's LocationManager): receives each fix. */
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
