/*
 * Serializable holder for one e-book record with string fields only, so it can travel between
 * screens as an Intent or Bundle extra.
 */
package com.garvolix.reader.bean;

import java.io.Serializable;

/**
 * 电子书信息
 */
public class EBookInfo implements Serializable {

	/**
	 * Fixed serial version, so serialized copies stay readable while the fields keep their shape.
	 * Change it if the fields change incompatibly.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String title;
	private String author;
	private String resid;
	private String isbn;
	private String publisher;
	private String place;
	private String classa;
	private String classc;
	private String date;
	private String cover;
	private String cardId;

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

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getResid() {
		return resid;
	}

	public void setResid(String resid) {
		this.resid = resid;
	}

	public String getIsbn() {
		return isbn;
	}

	public void setIsbn(String isbn) {
		this.isbn = isbn;
	}

	public String getPublisher() {
		return publisher;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	public String getPlace() {
		return place;
	}

	public void setPlace(String place) {
		this.place = place;
	}

	public String getClassa() {
		return classa;
	}

	public void setClassa(String classa) {
		this.classa = classa;
	}

	public String getClassc() {
		return classc;
	}

	public void setClassc(String classc) {
		this.classc = classc;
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

	/**
	 * cardId has only a setter, so it can be written but not read through this class.
	 */
	public void setCardId(String cardId) {
		this.cardId = cardId;
	}

}
