/*
 * Extends EBookInfo with a public pathUrl field and its accessors.
 */
package com.garvolix.reader.bean;

/**
 * 排行榜最新图书
 * 
 */
public class PdzxInfo extends EBookInfo {

	public String pathUrl;

	public String getPathUrl() {
		return pathUrl;
	}

	public void setPathUrl(String pathUrl) {
		this.pathUrl = pathUrl;
	}

	private static final long serialVersionUID = 111603762680647326L;

}
