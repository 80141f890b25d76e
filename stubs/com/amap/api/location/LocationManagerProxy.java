// A stand-in for the AMap location SDK's LocationManagerProxy (old API): hands on to Android's LocationManager.
package com.amap.api.location;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class LocationManagerProxy {

	private LocationManager locationManager;
	private Map<AMapLocationListener, LocationListener> listeners = new HashMap<AMapLocationListener, LocationListener>();

	private LocationManagerProxy(Activity activity) {
		locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Activity activity) {
		return new LocationManagerProxy(activity);
	}

	/** "lbs" is the network provider. */
	public void requestLocationUpdates(String provider, long minTime, float minDistance,
			final AMapLocationListener listener) {
		// "lbs" is mapped to Android's own network provider in this stub, whereas the AMap SDK
		// answers "lbs" with its own network location service, so fixes here come only from the
		// device's platform providers.
		String name = "lbs".equals(provider) ? LocationManager.NETWORK_PROVIDER : provider;
		LocationListener bridge = new LocationListener() {
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(new AMapLocation(location));
			}

			public void onProviderDisabled(String p) {
				listener.onProviderDisabled(p);
			}

			public void onProviderEnabled(String p) {
				listener.onProviderEnabled(p);
			}

			public void onStatusChanged(String p, int status, Bundle extras) {
				listener.onStatusChanged(p, status, extras);
			}
		};
		listeners.put(listener, bridge);
		locationManager.requestLocationUpdates(name, minTime, minDistance, bridge);
		if (!locationManager.isProviderEnabled(name)) {
			listener.onLocationChanged((AMapLocation) null);
		}
	}

	public void removeUpdates(AMapLocationListener listener) {
		LocationListener bridge = listeners.remove(listener);
		if (bridge != null) {
			locationManager.removeUpdates(bridge);
		}
	}

	public void destory() {
		for (LocationListener bridge : listeners.values()) {
			locationManager.removeUpdates(bridge);
		}
		listeners.clear();
	}
}
