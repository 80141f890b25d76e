/*
 * Maps a flat JSON object onto five device record fields. parse reads the keys ID, title, Uname,
 * deviceId and isbn straight from the top level, with no wrapper object. Any absent or null key
 * leaves its field null.
 */
package com.garvolix.reader.bean;

import com.garvolix.reader.util.StringUtils;

import org.json.JSONObject;

/** 设备信息 */
public class DeviceidInfo {

	private String	ID;

	private String	title;

	private String	Uname;

	private String	deviceId;

	private String	isbn;

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUname() {
		return Uname;
	}

	public void setUname(String uname) {
		Uname = uname;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getIsbn() {
		return isbn;
	}

	public void setIsbn(String isbn) {
		this.isbn = isbn;
	}

	public static DeviceidInfo parse(String jsonString) {
		DeviceidInfo deviceidInfo = null;

		// Returns null for empty input or the text "null"; any other input returns an object, even
		// when parsing fails.
		if (!StringUtils.isEmpty(jsonString) && !"null".equalsIgnoreCase(jsonString)) {
			deviceidInfo = new DeviceidInfo();

			try {
				// Errors are caught and dropped without rethrowing, so a malformed reply gives an
				// object holding only the fields set before the failure, or none at all.
				JSONObject jsonObject = new JSONObject(jsonString);
				if (!jsonObject.isNull("ID")) {
					deviceidInfo.setID(jsonObject.getString("ID"));
				}

				if (!jsonObject.isNull("title")) {
					deviceidInfo.setTitle(jsonObject.getString("title"));
				}
				if (!jsonObject.isNull("Uname")) {
					deviceidInfo.setUname(jsonObject.getString("Uname"));
				} 
				if (!jsonObject.isNull("deviceId")) {
					deviceidInfo.setDeviceId(jsonObject.getString("deviceId"));
				} 
				if (!jsonObject.isNull("isbn")) {
					deviceidInfo.setIsbn(jsonObject.getString("isbn"));
				} 
			} catch (Exception e) {
			}
		}

		return deviceidInfo;
	}
}
