/**
 * Stand-in for the location SDK's client (a plain stand-in; the SDK itself is not served): once started, reads
 * the last known location from Android's LocationManager (GPS, then network), names it with the Geocoder and
 * delivers it on the main thread. Until a named fix is found it retries every second (or scan span); after one
 * it repeats only when the scan span is 1000 ms or more.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private Context mContext;
	private Geocoder mGeocoder;
	private LocationClientOption mOption = new LocationClientOption();
	private List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mStarted;

	private Runnable mLocate = new Runnable() {
		@Override
		public void run() {
			if (!mStarted) {
				return;
			}
			BDLocation location = locate();
			if (location != null) {
				for (BDLocationListener l : new ArrayList<BDLocationListener>(mListeners)) {
					l.onReceiveLocation(location);
				}
			}
			if (mStarted && (location == null || mOption.scanSpan >= 1000)) {
				mHandler.postDelayed(this, Math.max(mOption.scanSpan, 1000));
			}
		}
	};

	public LocationClient(Context context) {
		mContext = context;
		mGeocoder = new Geocoder(context);
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	public void start() {
		if (!mStarted) {
			mStarted = true;
			mHandler.post(mLocate);
		}
	}

	public boolean isStarted() {
		return mStarted;
	}

	public void stop() {
		mStarted = false;
		mHandler.removeCallbacks(mLocate);
	}

	private BDLocation locate() {
		LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		Location fix = null;
		try {
			if (mOption.openGps) {
				fix = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			}
			if (fix == null) {
				fix = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
		} catch (SecurityException e) {
			return null;
		}
		if (fix == null) {
			return null;
		}
		List<Address> addresses;
		try {
			addresses = mGeocoder.getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
		} catch (Exception e) {
			return null;
		}
		// The app needs the region names, so a fix that cannot be named is not delivered.
		if (addresses == null || addresses.isEmpty()) {
			return null;
		}
		Address address = addresses.get(0);
		BDLocation location = new BDLocation();
		location.latitude = fix.getLatitude();
		location.longitude = fix.getLongitude();
		location.province = address.getAdminArea();
		location.city = address.getLocality();
		location.district = address.getSubLocality();
		return location;
	}
}
