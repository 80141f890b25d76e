/*
 * Builds local content paths under EBookDetailActivity.CONTENT_PATH from the isbn and page values
 * found in pre-split URL pieces; getParamValue finds each value and pathSegment blanks any value
 * that would reach beyond one directory level.
 */
package com.garvolix.reader.util;

import com.garvolix.reader.ui.EBookDetailActivity;

import java.util.Arrays;
import java.util.List;

public class FileNameHelper {
	
	public static String getReadingBookContentName(String[] splits) {
		//获取url中的isbn和page
		String isbn = pathSegment(getParamValue(splits, "isbn="));
		String page = pathSegment(getParamValue(splits, "page="));
		// With an empty isbn and page "4" the result is CONTENT_PATH + "/4", since a missing value
		// becomes an empty string rather than failing.
		return EBookDetailActivity.CONTENT_PATH + isbn + "/" + page;
	}
	
	public static String getReadingBookDir(String[] splits) {
		//获取url中的isbn
		String isbn = pathSegment(getParamValue(splits, "isbn="));
		return EBookDetailActivity.CONTENT_PATH + isbn + "/";
	}

	/**
	 * 仅接受单级文件名，含路径分隔符或为 "."、".." 时返回空串
	 */
	private static String pathSegment(String value) {
		if (value.equals(".") || value.equals("..") || value.contains("/") || value.contains("\\")) {
			return "";
		}
		return value;
	}
	
	/**
	 * @param splits
	 * @param keyword [isbn=  page= ]
	 * @return 关键字对应的值，找不到时为空串
	 */
	public static String getParamValue(String[] splits, String keyword) {
		String segment = findSegment(splits, keyword);
		// For splits {"read", "isbn=978&page=4"} and "isbn=", the matching piece splits into
		// {"isbn=978", "page=4"}, giving "978"; replace strips every occurrence of the keyword,
		// not just the leading one.
		return segment.equals("") ? "" : findSegment(segment.split("&"), keyword).replace(keyword, "");
	}

	/**
	 * 从url中过滤出 isbn 和 page
	 * @param splits
	 * @param filter
	 * @return 第一个包含filter的片段，找不到时为空串
	 */
	private static String findSegment(String[] splits, String filter) {
		List<String> list = Arrays.asList(splits);
		for (String string : list) {
			if(string.contains(filter)){
				return string;
			}
		} 
        return "";
	}
}
