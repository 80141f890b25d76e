/*
 * Parses a JSON reply listing a card's borrowing history into a BookHistoryResult. parse reads the
 * BookHistoryResponse object, copies the card number, time range, paging values, total and info
 * text, then turns each element of its bookinfos array into a BookHistory appended in order.
 * Absent or null keys are skipped and leave defaults; any failure is rethrown through
 * AppException.xml.
 */
package com.garvolix.reader.bean;

import com.garvolix.reader.AppException;
import com.garvolix.reader.util.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 某本图书的借阅历史结果封装
 * 
 */
public class BookHistoryResult {

	private String cardNo;
	private String startTime;
	private String endTime;
	/**
	 * startIndex, pageSize and total stay 0 when their keys are missing, so 0 cannot tell an
	 * absent value from a real zero.
	 */
	private int startIndex;

	private int pageSize;
	private int total;
	private String info;
	/**
	 * Initialised empty so parse can add through getBookHistories, and an empty or missing
	 * bookinfos array gives an empty list, not null.
	 */
	private List<BookHistory> bookHistories = new ArrayList<BookHistory>();

	public String getCardNo() {
		return cardNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public int getStartIndex() {
		return startIndex;
	}

	public void setStartIndex(int startIndex) {
		this.startIndex = startIndex;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public List<BookHistory> getBookHistories() {
		return bookHistories;
	}

	public void setBookHistories(List<BookHistory> bookHistories) {
		this.bookHistories = bookHistories;
	}

	public static BookHistoryResult parse(String jsonString) throws IOException, AppException {
		BookHistoryResult bookHistoryResult = null;
		// Empty input or the text null in any case returns null without building a result.
		if (!StringUtils.isEmpty(jsonString) && !"null".equalsIgnoreCase(jsonString)) {
			bookHistoryResult = new BookHistoryResult();
			try {
				JSONObject jsonObject = new JSONObject(jsonString);

				// Without BookHistoryResponse the method still returns a result, with null
				// strings, zero counts and an empty list.
				if (!jsonObject.isNull("BookHistoryResponse")) {
					JSONObject historyObject = jsonObject.getJSONObject("BookHistoryResponse");
					if (!historyObject.isNull("CardNo")) {
						bookHistoryResult.setCardNo(historyObject.getString("CardNo"));
					}

					if (!historyObject.isNull("StartTime")) {
						bookHistoryResult.setStartTime(historyObject.getString("StartTime"));
					}

					if (!historyObject.isNull("EndTime")) {
						bookHistoryResult.setEndTime(historyObject.getString("EndTime"));
					}

					if (!historyObject.isNull("StartIndex")) {
						// getInt accepts a number or a numeric string; anything else throws and
						// the whole parse fails in the catch below.
						bookHistoryResult.setStartIndex(historyObject.getInt("StartIndex"));
					}

					if (!historyObject.isNull("PageSize")) {
						bookHistoryResult.setPageSize(historyObject.getInt("PageSize"));
					}

					if (!historyObject.isNull("Total")) {
						bookHistoryResult.setTotal(historyObject.getInt("Total"));
					}

					if (!historyObject.isNull("Info")) {
						bookHistoryResult.setInfo(historyObject.getString("Info"));
					}

					// The lowercase key bookinfos must match the reply exactly, because JSONObject
					// lookups are case-sensitive.
					if (!historyObject.isNull("bookinfos")) {
						JSONArray bookHistoryJSONArray = historyObject.getJSONArray("bookinfos");
						for (int i = 0; i < bookHistoryJSONArray.length(); i++) {
							JSONObject bookHistoryObject = bookHistoryJSONArray.getJSONObject(i);
							BookHistory bookHistory = new BookHistory();
							if (!bookHistoryObject.isNull("BookID")) {
								bookHistory.setBookId(bookHistoryObject.getString("BookID"));
								// bookPic is derived here: BookID 12345 becomes the fixed image
								// servlet address with bib=12345 appended; this must follow
								// setBookId because it reads the id back through the getter.
								bookHistory.setBookPic("http://203.0.113.10:8080/Image/servlet/ImageServlet?bib=" + bookHistory.getBookId());
							}

							if (!bookHistoryObject.isNull("BookName")) {
								bookHistory.setBookName(bookHistoryObject.getString("BookName"));
							}

							if (!bookHistoryObject.isNull("ISBN")) {
								bookHistory.setISBN(bookHistoryObject.getString("ISBN"));
							}

							if (!bookHistoryObject.isNull("IPAC_url")) {
								bookHistory.setIPAC_url(bookHistoryObject.getString("IPAC_url"));
							}

							if (!bookHistoryObject.isNull("BorrowLocation")) {
								bookHistory.setBorrowLocation(bookHistoryObject.getString("BorrowLocation"));
							}

							if (!bookHistoryObject.isNull("BorrowDate")) {
								bookHistory.setBorrowDate(bookHistoryObject.getString("BorrowDate"));
							}

							if (!bookHistoryObject.isNull("ReturnLocation")) {
								bookHistory.setReturnLocation(bookHistoryObject.getString("ReturnLocation"));
							}

							if (!bookHistoryObject.isNull("ReturnDate")) {
								bookHistory.setReturnDate(bookHistoryObject.getString("ReturnDate"));
							}
							// Each element is added even when none of its keys are present, giving
							// a BookHistory whose fields are all null.
							bookHistoryResult.getBookHistories().add(bookHistory);
						}

					}

				}

			} catch (Exception e) {
				// Any exception, such as a non-object element in bookinfos, discards the partly
				// built result and surfaces as an AppException.
				throw AppException.xml(e);
			}
		}
		return bookHistoryResult;
	}
}
