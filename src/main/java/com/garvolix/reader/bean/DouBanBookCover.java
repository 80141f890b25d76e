/*
 * Pulls a book cover picture address out of a JSON reply: parse unwraps GetBookCoverResponse and
 * copies its PicUri value into picUrl.
 */
package com.garvolix.reader.bean;

import com.garvolix.reader.AppException;
import com.garvolix.reader.util.StringUtils;

import java.io.IOException;

import org.json.JSONObject;

/** 豆瓣获取图书封面 */

public class DouBanBookCover {

	private String picUrl;//图片地址

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public static DouBanBookCover parse(String jsonString) throws IOException, AppException {		
		DouBanBookCover douBanBookCover = null;
		// Null for empty input or the text "null"; a reply without the wrapper or the key gives an
		// object whose picUrl is null.
		if (!StringUtils.isEmpty(jsonString) && !"null".equalsIgnoreCase(jsonString)) {
			douBanBookCover = new DouBanBookCover();
			try {
				JSONObject jsonObject = new JSONObject(jsonString);
				if (!jsonObject.isNull("GetBookCoverResponse")) {
					JSONObject getBookCoverResponse = jsonObject.getJSONObject("GetBookCoverResponse");
					if (!getBookCoverResponse.isNull("PicUri")) {
						douBanBookCover.setPicUrl(getBookCoverResponse.getString("PicUri"));
					}						
				}
			} catch (Exception e) {
				throw AppException.xml(e);
			}
		}

		return douBanBookCover;
	}

}
