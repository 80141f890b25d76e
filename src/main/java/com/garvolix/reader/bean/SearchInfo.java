/*
 * Holder for one catalogue search hit. DouBanBookInfo reuses these same fields for a single book's
 * details.
 */
package com.garvolix.reader.bean;

/**
 * 书目检索的一条结果，由 SearchResult.parse 从 ipacMobileResponse.bookitem 填入
 */
public class SearchInfo {

	private String id;
	private String title;
	/**
	 * callno, category and place have setters only, so parsing writes them but this class cannot
	 * read them back.
	 */
	private String callno;
	private String category;
	private String content;
	private String isbn;
	private String publisher;
	private String author;
	private String place;
	private String date;
	private String cover;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setCallno(String callno) {
		this.callno = callno;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * The accessors spell ISBN in capitals while the field is isbn, so callers must use getISBN
	 * and setISBN.
	 */
	public String getISBN() {
		return isbn;
	}

	public void setISBN(String isbn) {
		this.isbn = isbn;
	}

	public String getPublisher() {
		return publisher;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setPlace(String place) {
		this.place = place;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

}
