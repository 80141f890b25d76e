/*
 * Serializable library record that screens pass to each other as the libraryInfo Intent extra.
 * Coordinates are strings, and distance is the only numeric field, used by DistanceCompareAsc for
 * sorting.
 */
package com.garvolix.reader.bean;

import java.io.Serializable;

/**
 * 场馆信息；距离不由服务器返回，由NearLibraryActivity按定位结果设置
 */
public class Library implements Serializable {
	private static final long serialVersionUID = 1L;

	private String libID;
	private String libName;
	private String address;
	/**
	 * Longitude and latitude are strings, so any code that computes a distance must parse them
	 * first.
	 */
	private String longitude;
	private String latitude;
	private String district;
	private String liburl;
	private String libtype;
	private String telephone;
	/**
	 * distance stays 0.0 until it is set, so unset libraries sort first under DistanceCompareAsc,
	 * tied with any at distance zero.
	 */
	private double distance;

	public void setLibID(String libID) {
		this.libID = libID;
	}

	public String getLibName() {
		return libName;
	}

	public void setLibName(String libName) {
		this.libName = libName;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getLiburl() {
		return liburl;
	}

	public void setLiburl(String liburl) {
		this.liburl = liburl;
	}

	public void setLibtype(String libtype) {
		this.libtype = libtype;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}
}
