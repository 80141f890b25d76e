/*
 * Plain holder for one download record: user name, password, ISBN, a number, a time string and a
 * version, each with a getter and setter.
 */
package com.garvolix.reader.bean;

/** 下载记录实体类 */
public class DownloadLog {

	/**
	 * SiteID and SourceType start at fixed values and have no getters or setters in this class, so
	 * nothing here reads or changes them.
	 */
	private int		SiteID	= 22;

	private int		SourceType	 = 2;

	private String	UserName;

	private String	Password;

	private String	ISBN;

	private int		NO;

	private String	DownLoadTime;
	
	private String	Version;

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

	public String getDownLoadTime() {
		return DownLoadTime;
	}

	public void setDownLoadTime(String downLoadTime) {
		DownLoadTime = downLoadTime;
	}

	public String getVersion() {
		return Version;
	}

	public void setVersion(String version) {
		Version = version;
	}

}
