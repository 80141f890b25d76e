/*
 * Holds the query parameters for a holdings lookup: a type id and ISBN set by the caller, plus a
 * site id and site key fixed at construction that have no accessors.
 */
package com.garvolix.reader.bean;

/**
 * 馆藏图书查询参数封装
 * 
 */
public class BookKey {
	private int TypeID;
	private String ISBN;
	private int SiteID = 22;
	private String SiteKey = "YOUR_SITE_KEY";

	private String UserName = "";
	/**
	 * UserName defaults to empty and NO to 0 until set.
	 */
	private int NO = 0;

	public int getTypeID() {
		return TypeID;
	}

	public void setTypeID(int typeID) {
		this.TypeID = typeID;
	}

	public String getISBN() {
		return ISBN;
	}

	public void setISBN(String iSBN) {
		ISBN = iSBN;
	}

	public int getNO() {
		return NO;
	}

	public void setNO(int nO) {
		this.NO = nO;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		this.UserName = userName;
	}
}
