/*
 * Holds one borrowed item as strings exactly as parsed, including the dates and the renew flag.
 * Nothing is converted or checked here.
 */
package com.garvolix.reader.bean;

/**
 * 读者当前借阅的一册图书，由 BorrowedBookInfoResult.parse 从 BookInfoResponse.BookItem 填入
 */
public class BorrowedBookInfo {

	private String bookID;
	private String bookPic;
	/**
	 * canRenew is kept as a string. Deciding what its value means is left to callers.
	 */
	private String canRenew;
	private String name;
	private String location;
	private String type;
	private String barCode;
	private String isbn;
	private String nowStatus;
	private String borrowTime;
	private String dueTime;

	public String getBookID() {
		return bookID;
	}

	public void setBookID(String bookID) {
		this.bookID = bookID;
	}

	public String getBookPic() {
		return bookPic;
	}

	public void setBookPic(String bookPic) {
		this.bookPic = bookPic;
	}

	public String getCanRenew() {
		return canRenew;
	}

	public void setCanRenew(String canRenew) {
		this.canRenew = canRenew;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * location, type and isbn have setters only, so values parsed into them cannot be read back
	 * through this class.
	 */
	public void setLocation(String location) {
		this.location = location;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getBarCode() {
		return barCode;
	}

	public void setBarCode(String barCode) {
		this.barCode = barCode;
	}

	public void setISBN(String isbn) {
		this.isbn = isbn;
	}

	public String getNowStatus() {
		return nowStatus;
	}

	public void setNowStatus(String nowStatus) {
		this.nowStatus = nowStatus;
	}

	public String getBorrowTime() {
		return borrowTime;
	}

	public void setBorrowTime(String borrowTime) {
		this.borrowTime = borrowTime;
	}

	public String getDueTime() {
		return dueTime;
	}

	public void setDueTime(String dueTime) {
		this.dueTime = dueTime;
	}

}
