/*
 * Holds one copy-level holding record of a book as plain strings, filled field by field by
 * BookCollectionDetailResult.parse from one element of the CollectionDetailItem array; any field
 * whose key was absent or JSON null stays null.
 */
package com.garvolix.reader.bean;

/**
 * 图书馆某本书的收藏情况
 * 
 */
public class BookCollectionDetail {
	/**
	 * Public like every other field here, so callers can read or write it directly as well as
	 * through the accessors; the setters only assign, with no checking or trimming.
	 */
	public String bookLocation;
	public String bookLocationID;
	public String bookCollection;
	public String bookCallReconst;
	public String bookItemStatus;
	/**
	 * Kept as the raw text from the response; no date parsing happens in this class, so any
	 * conversion is left to whoever reads the value.
	 */
	public String bookDueDate;
	public String bookItype;
	public String bookIbarcode;

	public String getBookLocation() {
		return bookLocation;
	}

	public void setBookLocation(String bookLocation) {
		this.bookLocation = bookLocation;
	}

	public String getBookLocationID() {
		return bookLocationID;
	}

	public void setBookLocationID(String bookLocationID) {
		this.bookLocationID = bookLocationID;
	}

	public String getBookCollection() {
		return bookCollection;
	}

	public void setBookCollection(String bookCollection) {
		this.bookCollection = bookCollection;
	}

	public String getBookCallReconst() {
		return bookCallReconst;
	}

	public void setBookCallReconst(String bookCallReconst) {
		this.bookCallReconst = bookCallReconst;
	}

	public String getBookItemStatus() {
		return bookItemStatus;
	}

	public void setBookItemStatus(String bookItemStatus) {
		this.bookItemStatus = bookItemStatus;
	}

	public String getBookDueDate() {
		return bookDueDate;
	}

	public void setBookDueDate(String bookDueDate) {
		this.bookDueDate = bookDueDate;
	}

	public String getBookItype() {
		return bookItype;
	}

	public void setBookItype(String bookItype) {
		this.bookItype = bookItype;
	}

	public String getBookIbarcode() {
		return bookIbarcode;
	}

	public void setBookIbarcode(String bookIbarcode) {
		this.bookIbarcode = bookIbarcode;
	}
}
