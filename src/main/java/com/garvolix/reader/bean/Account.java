/*
 * Plain holder for a cached library card account. Every field is filled and read one at a time
 * through its setter and getter.
 */
package com.garvolix.reader.bean;

/**
 * 缓存的读者证帐号
 */
public class Account {

	/**
	 * id has a setter but no getter, so this class can write it but never read it back.
	 */
	private int id;
	private String cardNo;
	private String username;
	private String password;
	private String cardCanRenew;
	private String cardFunction;
	private String cardFunctionDuetime;
	private int status;

	public void setId(int id) {
		this.id = id;
	}

	public String getCardNo() {
		return cardNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getCardCanRenew() {
		return cardCanRenew;
	}

	public void setCardCanRenew(String cardCanRenew) {
		this.cardCanRenew = cardCanRenew;
	}

	public String getCardFunction() {
		return cardFunction;
	}

	public void setCardFunction(String cardFunction) {
		this.cardFunction = cardFunction;
	}

	public String getCardFunctionDuetime() {
		return cardFunctionDuetime;
	}

	public void setCardFunctionDuetime(String cardFunctionDuetime) {
		this.cardFunctionDuetime = cardFunctionDuetime;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

}
