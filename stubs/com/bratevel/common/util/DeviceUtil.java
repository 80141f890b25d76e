// A stand-in for the magazine SDK's DeviceUtil: the device's id (ANDROID_ID), null when there is none.
package com.bratevel.common.util;

import android.content.Context;
import android.provider.Settings;

public class DeviceUtil {

	public static String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
