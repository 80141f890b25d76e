/*
 * Parses a renewal reply into a BookRenewResult by copying CardNo and Info from its
 * BookRenewResponse object; missing or null keys leave those fields null. Empty or literal null
 * input returns null, and any parse error is rethrown through AppException.xml.
 */
package com.garvolix.reader.bean;

import com.garvolix.reader.AppException;
import com.garvolix.reader.util.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 图书馆续借的结果封装
 * 
 */
public class BookRenewResult {

	private String cardNo;
	private String info;
	/**
	 * parse never fills this list, so after parse it stays empty unless a caller sets it or adds
	 * entries.
	 */
	private List<BorrowedBookInfo> bookInfos = new ArrayList<BorrowedBookInfo>();

	public String getCardNo() {
		return cardNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public List<BorrowedBookInfo> getBookInfos() {
		return bookInfos;
	}

	public void setBookInfos(List<BorrowedBookInfo> bookInfos) {
		this.bookInfos = bookInfos;
	}

	public static BookRenewResult parse(String jsonString) throws IOException, AppException {
		BookRenewResult bookRenewResult = null;
		if (!StringUtils.isEmpty(jsonString) && !"null".equalsIgnoreCase(jsonString)) {
			bookRenewResult = new BookRenewResult();
			try {
				JSONObject jsonObject = new JSONObject(jsonString);

				// A reply without BookRenewResponse still returns a non-null result whose fields
				// are all null.
				if (!jsonObject.isNull("BookRenewResponse")) {
					JSONObject renewObject = jsonObject.getJSONObject("BookRenewResponse");

					if (!renewObject.isNull("CardNo")) {
						bookRenewResult.setCardNo(renewObject.getString("CardNo"));
					}

					if (!renewObject.isNull("Info")) {
						bookRenewResult.setInfo(renewObject.getString("Info"));
					}

				}
			} catch (Exception e) {
				throw AppException.xml(e);
			}
		}
		return bookRenewResult;
	}

}
