/*
 * Parses a JSON reply whose UserRegV2Response object holds a boolean flag and a msg text into this
 * holder.
 */
package com.garvolix.reader.bean;

import com.garvolix.reader.AppException;
import com.garvolix.reader.util.StringUtils;

import java.io.IOException;

import org.json.JSONObject;

public class UserRegInfo {

	/**
	 * False by default, so a reply without flag reads the same as one that sends false.
	 */
	private boolean flag;
	private String msg;

	public boolean isFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	/**
	 * Returns null for empty or null content. getBoolean accepts true, false or those words as
	 * strings, and any other value is rethrown as AppException.xml.
	 */
	public static UserRegInfo parse(String content) throws IOException,
			AppException {
		
		UserRegInfo userRegInfo = null;
		
		if (StringUtils.isEmpty(content) == false
				&& "null".equalsIgnoreCase(content) == false) {
			userRegInfo = new UserRegInfo();
			try {
				JSONObject jb = new JSONObject(content);
				if (jb.isNull("UserRegV2Response") == false) {
					JSONObject obj = jb.getJSONObject("UserRegV2Response");
					if (obj.isNull("flag") == false) {
						userRegInfo.setFlag(obj.getBoolean("flag"));
					}
					if (obj.isNull("msg") == false) {
						userRegInfo.setMsg(obj.getString("msg"));
					}
				}
			} catch (Exception e) {
				throw AppException.xml(e);
			}
		}
		
		return userRegInfo;
	}
}
