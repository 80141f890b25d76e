/*
 * Parses a JSON reply whose ULoginResponse object carries an info text and a numeric statuscode,
 * copying each into this holder only when it is present and not null.
 */
package com.garvolix.reader.bean;

import com.garvolix.reader.AppException;
import com.garvolix.reader.util.StringUtils;

import java.io.IOException;

import org.json.JSONObject;

public class ULoginResult {

	private String info;
	
	/**
	 * Defaults to 0, so an absent statuscode cannot be told apart from a sent 0.
	 */
	private int statuscode;

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public int getStatuscode() {
		return statuscode;
	}

	public void setStatuscode(int statuscode) {
		this.statuscode = statuscode;
	}
	
	/**
	 * Returns null for empty or null content. Malformed JSON or a non-numeric statuscode becomes
	 * AppException.xml.
	 */
	public static ULoginResult parse(String content) throws IOException,
			AppException {
		ULoginResult uLoginResult = null;
		if (StringUtils.isEmpty(content) == false
				&& "null".equalsIgnoreCase(content) == false) {
			uLoginResult = new ULoginResult();
			try {
				JSONObject jb = new JSONObject(content);
				if (jb.isNull("ULoginResponse") == false) {
					JSONObject obj = jb.getJSONObject("ULoginResponse");
					if (obj.isNull("info") == false) {
						uLoginResult.setInfo(obj.getString("info"));
					}
					if (obj.isNull("statuscode") == false) {
						uLoginResult.setStatuscode(obj.getInt("statuscode"));
					}
				}
			} catch (Exception e) {
				throw AppException.xml(e);
			}
		}
		return uLoginResult;
	}
}
