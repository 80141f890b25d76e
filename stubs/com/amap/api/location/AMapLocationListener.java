// A stand-in for the AMap location SDK's AMapLocationListener (old API).
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {

	/** location is null when no fix can come (the provider is off). */
	void onLocationChanged(AMapLocation location);
}
