/*
 * Plain data holder for one reading-log record: the user's credentials, the book's ISBN, serial
 * number and version, the read time, page count and read type. SiteID and SourceType start at 22
 * and 2 in every new instance, and the class has no accessor for either. The setters store values
 * as given, with no checks.
 */
package com.garvolix.reader.bean;

public class ReadLog {
	// 用户的登录名
	private String UserName;
	// 用户的密码
	private String Password;
	// ISBN 书的ISBN号
	private String ISBN;
	// NO ISBN号书的流水号
	private int NO;
	// ReadTime 阅读时的时间
	private String ReadTime;
	// PageNumber 用户阅读过此书的页数
	private int PageNumber;
	// ReadType 阅读类型（在线阅读或者离线阅读） 在线：0 离线：1
	private int ReadType;
	// 信息源站点id号
	private int SiteID = 22;
	// 阅读类型
	private int SourceType = 2;
	// Version ISBN号书的版本
	private String Version;

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	public String getPassword() {
		return Password;
	}

	public void setPassword(String password) {
		Password = password;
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
		NO = nO;
	}

	public String getReadTime() {
		return ReadTime;
	}

	public void setReadTime(String readTime) {
		ReadTime = readTime;
	}

	public int getPageNumber() {
		return PageNumber;
	}

	public void setPageNumber(int pageNumber) {
		PageNumber = pageNumber;
	}

	/**
	 * Returns the stored code as set; nothing here enforces that it is 0 or 1.
	 */
	public int getReadType() {
		return ReadType;
	}

	public void setReadType(int readType) {
		ReadType = readType;
	}

	public String getVersion() {
		return Version;
	}

	public void setVersion(String version) {
		Version = version;
	}

}
