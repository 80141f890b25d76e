/*
 * Orders libraries nearest first by their distance value.
 */
package com.garvolix.reader.bean;

import java.util.Comparator;

/**
 * 按距离由近到远排序
 */
public class DistanceCompareAsc implements Comparator<Library> {
	@Override
	public int compare(Library lhs, Library rhs) {
		// Double.compare needs no subtraction and gives NaN a fixed place after every number.
		return Double.compare(lhs.getDistance(), rhs.getDistance());
	}
}
