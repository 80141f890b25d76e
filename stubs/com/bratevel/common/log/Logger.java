// A stand-in for the magazine SDK's Logger: writes to the Android log.
package com.bratevel.common.log;

import android.util.Log;

public class Logger {

	public static void log(String tag, String msg) {
		Log.d(tag, msg);
	}
}
