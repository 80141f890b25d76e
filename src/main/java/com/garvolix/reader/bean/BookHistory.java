/*
 * Holds one past loan of a book as plain strings, filled by BookHistoryResult.parse from one
 * element of the bookinfos array.
 */
package com.garvolix.reader.bean;

/**
 * 某本图书的借阅历史
 * 
 */
public class BookHistory {
	public String bookId;
	public String bookName;
	public String ISBN;
	/**
	 * Field and accessor names keep the JSON key spelling IPAC_url as it is.
	 */
	public String IPAC_url;
	public String borrowLocation;
	public String borrowDate;
	public String returnLocation;
	public String returnDate;
	/**
	 * Not read from the response: parse builds it from bookId as an image address ending in bib=
	 * plus the id, so it stays null when no BookID was sent.
	 */
	public String bookPic;

	public String getBookId() {
		return bookId;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public String getBookName() {
		return bookName;
	}

	public void setBookName(String bookName) {
		this.bookName = bookName;
	}

	public String getISBN() {
		return ISBN;
	}

	/**
	 * The parameter iSBN differs from the field ISBN only in case, so this unqualified assignment
	 * sets the field.
	 */
	public void setISBN(String iSBN) {
		ISBN = iSBN;
	}

	public String getIPAC_url() {
		return IPAC_url;
	}

	public void setIPAC_url(String iPAC_url) {
		IPAC_url = iPAC_url;
	}

	public String getBorrowLocation() {
		return borrowLocation;
	}

	public void setBorrowLocation(String borrowLocation) {
		this.borrowLocation = borrowLocation;
	}

	public String getBorrowDate() {
		return borrowDate;
	}

	public void setBorrowDate(String borrowDate) {
		this.borrowDate = borrowDate;
	}

	public String getReturnLocation() {
		return returnLocation;
	}

	public void setReturnLocation(String returnLocation) {
		this.returnLocation = returnLocation;
	}

	public String getReturnDate() {
		return returnDate;
	}

	public void setReturnDate(String returnDate) {
		this.returnDate = returnDate;
	}

	public String getBookPic() {
		return bookPic;
	}

	public void setBookPic(String bookPic) {
		this.bookPic = bookPic;
	}
}
