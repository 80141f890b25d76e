/*
 * Small static helpers for parsing, size display and the stored device id, which lives in the
 * private "device" preferences of the application context.
 */
package com.garvolix.reader.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.DecimalFormat;

/**
 * 字符串操作工具包
 */
public class StringUtils {

	private static final String PREFS = "device";
	private static final String DEVICE_ID = "deviceid";

	/**
	 * 判断字符串是否为null或空串
	 */
	public static boolean isEmpty(String input) {
		return input == null || input.length() == 0;
	}

	/**
	 * 对象转整数，失败时返回0
	 */
	public static int toInt(Object obj) {
		if (obj == null) {
			return 0;
		}
		try {
			// parseInt does not trim, so " 7" and "1.5" both give 0.
			return Integer.parseInt(obj.toString());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * 字符串转布尔值，为空时返回默认值
	 */
	public static boolean toBoolean(String b, boolean defValue) {
		if (isEmpty(b)) {
			return defValue;
		}
		// Any value other than true, in any letter case, gives false rather than defValue.
		return Boolean.parseBoolean(b.trim());
	}

	/**
	 * 字节数转为可读的大小
	 */
	public static String convertStorage(long size) {
		DecimalFormat df = new DecimalFormat("0.00");
		if (size >= 1024 * 1024) {
			// Uses float division with two decimals: 1536 gives 1.50KB, and 1023 gives 1023B.
			return df.format(size / 1024f / 1024f) + "MB";
		} else if (size >= 1024) {
			return df.format(size / 1024f) + "KB";
		}
		return size + "B";
	}

	/**
	 * 体验模式的设备号，帐号登录时为"null"
	 */
	public static String getDeviceId(Context context) {
		// Returns the text "null" when no id has ever been stored.
		return prefs(context).getString(DEVICE_ID, "null");
	}

	public static void setDeviceId(Context context, String deviceId) {
		prefs(context).edit().putString(DEVICE_ID, deviceId).commit();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
