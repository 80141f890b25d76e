/*
 * Great-circle distance by the haversine formula on a sphere with the equatorial radius; two
 * points one degree of latitude apart give about 111319 metres.
 */
package com.garvolix.reader.util;

/**
 * 两点间的距离(米), 经度在前、纬度在后
 */
public class DistanceUtils {
	private static final double EARTH_RADIUS = 6378137.0;

	private static double rad(double d) {
		return d * Math.PI / 180.0;
	}

	public static double getDistance(double lng1, double lat1, double lng2, double lat2) {
		double radLat1 = rad(lat1);
		double radLat2 = rad(lat2);
		double a = radLat1 - radLat2;
		double b = rad(lng1) - rad(lng2);
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
		return s * EARTH_RADIUS;
	}
}
