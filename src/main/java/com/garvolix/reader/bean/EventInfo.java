/*
 * Serializable holder for one lecture. orderNeeded is its only non-string field and tells whether
 * booking is required.
 */
package com.garvolix.reader.bean;

import java.io.Serializable;

/**
 * 讲座信息
 */
public class EventInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name;
	/**
	 * orderNeeded is false until it is set, so an event whose parser never sets it reads as
	 * needing no booking.
	 */
	private boolean orderNeeded;
	private String seriesName;
	private String intro;
	/**
	 * The time and the booking dates stay raw strings; nothing here parses them or checks their
	 * range.
	 */
	private String time;
	private String startOrderDate;
	private String endOrderDate;
	private String orderCode;
	private String smsNumber;
	private String location;
	private String speaker;
	private String speakerInfo;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isOrderNeeded() {
		return orderNeeded;
	}

	public void setOrderNeeded(boolean orderNeeded) {
		this.orderNeeded = orderNeeded;
	}

	public String getSeriesName() {
		return seriesName;
	}

	public void setSeriesName(String seriesName) {
		this.seriesName = seriesName;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	/**
	 * startOrderDate, orderCode, smsNumber and speakerInfo have setters only, so they can be
	 * filled but not read back here.
	 */
	public void setStartOrderDate(String startOrderDate) {
		this.startOrderDate = startOrderDate;
	}

	public String getEndOrderDate() {
		return endOrderDate;
	}

	public void setEndOrderDate(String endOrderDate) {
		this.endOrderDate = endOrderDate;
	}

	public void setOrderCode(String orderCode) {
		this.orderCode = orderCode;
	}

	public void setSmsNumber(String smsNumber) {
		this.smsNumber = smsNumber;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getSpeaker() {
		return speaker;
	}

	public void setSpeaker(String speaker) {
		this.speaker = speaker;
	}

	public void setSpeakerInfo(String speakerInfo) {
		this.speakerInfo = speakerInfo;
	}
}
