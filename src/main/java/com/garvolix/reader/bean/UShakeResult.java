/*
 * Reads a JSON reply wrapped in UShakeResponse into three fields: an info text, an int statuscode
 * and a bookid string. Each is copied only when its key is present and not JSON null.
 */
package com.garvolix.reader.bean;

import com.garvolix.reader.AppException;
import com.garvolix.reader.util.StringUtils;

import java.io.IOException;

import org.json.JSONObject;

public class UShakeResult {

	/**
	 * Stays null when the reply has no bookid, so callers must check it before use.
	 */
	private String bookid;

	private String info;

	private int statuscode;

	public String getBookid() {
		return bookid;
	}

	public void setBookid(String bookid) {
		this.bookid = bookid;
	}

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
	 * Returns null for empty or null content, and an object with default fields when the
	 * UShakeResponse key is missing. Any JSON or type error is rethrown through AppException.xml.
	 */
	public static UShakeResult parse(String content) throws IOException,
			AppException {
		UShakeResult uShakeResult = null;
		if (StringUtils.isEmpty(content) == false
				&& "null".equalsIgnoreCase(content) == false) {
			uShakeResult = new UShakeResult();
			try {
				JSONObject jb = new JSONObject(content);
				if (jb.isNull("UShakeResponse") == false) {
					JSONObject obj = jb.getJSONObject("UShakeResponse");
					if (obj.isNull("info") == false) {
						uShakeResult.setInfo(obj.getString("info"));
					}
					if (obj.isNull("statuscode") == false) {
						uShakeResult.setStatuscode(obj.getInt("statuscode"));
					}
					if (obj.isNull("bookid") == false) {
						uShakeResult.setBookid(obj.getString("bookid"));
					}
				}
			} catch (Exception e) {
				throw AppException.xml(e);
			}
		}
		return uShakeResult;
	}

}
