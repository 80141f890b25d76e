/*
 * Holds plain string data for one card function entry, namely its card id, function text, due
 * time, status and renew id, with getters and setters only; nothing here parses or checks values,
 * so each field stays null until set.
 */
package com.garvolix.reader.bean;

/**
 * 图书系统功能
 * 
 */
public class CardFunction {

	private String cardId;
	private String cardFunction;
	private String dueTime;
	private String cardFunctionStatus;
	/**
	 * Kept apart from cardId, so one entry can carry both ids at once.
	 */
	private String cardRenewId;

	public String getCardId() {
		return cardId;
	}

	public void setCardId(String cardId) {
		this.cardId = cardId;
	}

	public String getCardFunction() {
		return cardFunction;
	}

	public void setCardFunction(String cardFunction) {
		this.cardFunction = cardFunction;
	}

	public String getDueTime() {
		return dueTime;
	}

	public void setDueTime(String dueTime) {
		this.dueTime = dueTime;
	}

	public String getCardFunctionStatus() {
		return cardFunctionStatus;
	}

	public void setCardFunctionStatus(String cardFunctionStatus) {
		this.cardFunctionStatus = cardFunctionStatus;
	}

	public String getCardRenewId() {
		return cardRenewId;
	}

	public void setCardRenewId(String cardRenewId) {
		this.cardRenewId = cardRenewId;
	}
}
