/*
 * Pairs a card function's name with its descriptive text, both plain strings set by the parser.
 */
package com.garvolix.reader.bean;

/**
 * 读者证功能信息
 */
public class CardInfo {

	private String funName;
	private String funInfo;

	public String getFunName() {
		return funName;
	}

	public void setFunName(String funName) {
		this.funName = funName;
	}

	public String getFunInfo() {
		return funInfo;
	}

	public void setFunInfo(String funInfo) {
		this.funInfo = funInfo;
	}

}
