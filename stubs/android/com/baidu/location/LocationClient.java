package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

/**
 * Stand-in for the location SDK's client: hands on to Android's LocationManager and its network provider.
 */
public class LocationClient {

	private final LocationManager locationManager;

	public LocationClient(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/** The last network fix, or null when there is none (or no permission). */
	public BDLocation getLastKnownLocation() {
		try {
			Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			return location == null ? null
					: new BDLocation(BDLocation.TypeNetWorkLocation, location.getLongitude(), location.getLatitude());
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** Asks the network provider for one fix, which getLastKnownLocation then returns; 0 if asked, 1 if it can't be. */
	public int requestLocation() {
		try {
			locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, new LocationListener() {
				@Override
				public void onLocationChanged(Location location) {
				}
			}, Looper.getMainLooper());
			return 0;
		} catch (RuntimeException e) {
			return 1;
		}
	}
}
