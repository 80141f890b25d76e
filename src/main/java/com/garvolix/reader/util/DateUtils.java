/*
 * Reformats a server date string. The leading year-month-day is parsed and any trailing time is
 * ignored, then the day is printed with the caller's pattern, so time fields in that pattern come
 * out as midnight.
 */
package com.garvolix.reader.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期显示工具：把服务器返回的日期串（以 yyyy-MM-dd 开头，可带时间）按给定格式显示
 */
public class DateUtils {

	private static final String DEFAULT_PATTERN = "yyyy-MM-dd";

	public static String formatDate(String date) {
		return formatDate(date, DEFAULT_PATTERN);
	}

	/**
	 * 空串返回 ""；无法识别的日期原样返回
	 */
	public static String formatDate(String date, String pattern) {
		if (StringUtils.isEmpty(date)) {
			return "";
		}
		try {
			Date d = new SimpleDateFormat(DEFAULT_PATTERN).parse(date.trim());
			return new SimpleDateFormat(pattern).format(d);
		} catch (ParseException e) {
			return date;
		}
	}
}
