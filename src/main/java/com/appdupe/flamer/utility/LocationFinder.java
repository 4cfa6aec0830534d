/*
 * Delivers one latitude and longitude pair to a LocationResult callback, either at once from a
 * cached fix or later, on the main thread, from a one-shot update listener. When neither path
 * works, the failure is only logged and the callback is never called. Callers therefore must not
 * block waiting for it.
 */
package com.appdupe.flamer.utility;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * Finds the device's position: the last known fix if there is one, else one update from the GPS
 * or the network provider.
 */
public class LocationFinder {
	private static final String TAG = "LocationFinder";

	public void getLocation(Context context, final LocationResult result) {
		final LocationManager manager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		try {
			String[] providers = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };
			// GPS is checked before network, so a cached GPS fix wins even when the cached network
			// fix is newer; a fix of any age is accepted.
			for (String provider : providers) {
				Location last = manager.getLastKnownLocation(provider);
				if (last != null) {
					result.gotLocation(last.getLatitude(), last.getLongitude());
					return;
				}
			}
			// GPS is requested only while it is enabled; otherwise the request goes to the network
			// provider.
			String provider = manager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? LocationManager.GPS_PROVIDER
					: LocationManager.NETWORK_PROVIDER;
			// A minimum time and distance of 0 ask for the first update as soon as it comes, and
			// the main Looper makes the callback run on the main thread.
			manager.requestLocationUpdates(provider, 0, 0, new LocationListener() {
				@Override
				public void onLocationChanged(Location location) {
					// Unregistering before reporting makes the listener single-shot, so
					// gotLocation runs at most once per request.
					manager.removeUpdates(this);
					result.gotLocation(location.getLatitude(), location.getLongitude());
				}

				@Override
				public void onStatusChanged(String provider, int status, Bundle extras) {
				}

				@Override
				public void onProviderEnabled(String provider) {
				}

				@Override
				public void onProviderDisabled(String provider) {
				}
			}, Looper.getMainLooper());
		} catch (RuntimeException e) {
			// no permission or no such provider
			AppLog.Log(TAG, "Location unavailable : " + e);
		}
	}

	/**
	 * Callers subclass this to receive the position in degrees, as Location reports it.
	 */
	public static abstract class LocationResult {
		public abstract void gotLocation(double latitude, double longitude);
	}
}
