/*
 * Parses a paged book search reply into page counters, the query keyword and a list of book
 * records. parse unwraps ipacMobileResponse and fills pageSize, maxRows, currentRow and
 * queryString from pagesize, total, currentrow and keyword. It then builds a DouBanBookInfo from
 * bookitem. Counters missing from the reply stay 0 and strings stay null.
 */
package com.garvolix.reader.bean;

import com.garvolix.reader.AppException;
import com.garvolix.reader.util.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/** 豆瓣获取图书信息 */

public class DouBanBookInfoResult {

	/**
	 * Package-private, unlike the other fields; parse appends to it through getDouBanBookInfos,
	 * while setDouBanBookInfos replaces the list object itself.
	 */
	List<DouBanBookInfo> douBanBookInfos = new ArrayList<DouBanBookInfo>();
	
	private int			pageSize;//每页条数
	
	private int			maxRows;//结果总数

	/**
	 * Set from the reply's currentrow key.
	 */
	private int			currentRow;

	private String		queryString;

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getMaxRows() {
		return maxRows;
	}

	public void setMaxRows(int maxRows) {
		this.maxRows = maxRows;
	}

	public int getCurrentRow() {
		return currentRow;
	}

	public void setCurrentRow(int currentRow) {
		this.currentRow = currentRow;
	}

	public String getQueryString() {
		return queryString;
	}

	public void setQueryString(String queryString) {
		this.queryString = queryString;
	}

	public List<DouBanBookInfo> getDouBanBookInfos() {
		return douBanBookInfos;
	}

	public void setDouBanBookInfos(List<DouBanBookInfo> douBanBookInfos) {
		this.douBanBookInfos = douBanBookInfos;
	}
	
	public static DouBanBookInfoResult parse(String jsonString) throws IOException, AppException {
		DouBanBookInfoResult douBanBookInfoResult = null;
		
		// Empty input or the text "null" returns null; otherwise a result exists even when the
		// ipacMobileResponse key is missing.
		if (!StringUtils.isEmpty(jsonString) && !"null".equalsIgnoreCase(jsonString)) {
			douBanBookInfoResult = new DouBanBookInfoResult();
			
			try {
				JSONObject jsonObject = new JSONObject(jsonString);
				if (!jsonObject.isNull("ipacMobileResponse")) {
					JSONObject ipacMobileResponseObject = jsonObject.getJSONObject("ipacMobileResponse");
					if (!ipacMobileResponseObject.isNull("pagesize")) {
						douBanBookInfoResult.setPageSize(ipacMobileResponseObject.getInt("pagesize"));
					}
					// total has to be stored before the bookitem check below, because that check
					// reads it back through getMaxRows.
					if (!ipacMobileResponseObject.isNull("total")) {
						douBanBookInfoResult.setMaxRows(ipacMobileResponseObject.getInt("total"));
					}
					if (!ipacMobileResponseObject.isNull("currentrow")) {
						douBanBookInfoResult.setCurrentRow(ipacMobileResponseObject.getInt("currentrow"));
					}
					if (!ipacMobileResponseObject.isNull("keyword")) {
						douBanBookInfoResult.setQueryString(ipacMobileResponseObject.getString("keyword"));
					}
					
					if (!ipacMobileResponseObject.isNull("bookitem")) {
						// bookitem is parsed as a single object, and only when total is 1; e.g.
						// total 1 adds one DouBanBookInfo, while total 0 or 5 leaves the list
						// empty even though bookitem is present.
						if (douBanBookInfoResult.getMaxRows() == 1) {
							JSONObject bookitemItem = ipacMobileResponseObject.getJSONObject("bookitem");
							DouBanBookInfo douBanBookInfo = new DouBanBookInfo();//豆瓣图书信息
							if (!bookitemItem.isNull("id")) {
								douBanBookInfo.setId(bookitemItem.getString("id"));
							}
							if (!bookitemItem.isNull("title")) {
								douBanBookInfo.setTitle(bookitemItem.getString("title"));
							}
							if (!bookitemItem.isNull("callno")) {
								douBanBookInfo.setCallno(bookitemItem.getString("callno"));
							}
							if (!bookitemItem.isNull("category")) {
								douBanBookInfo.setCategory(bookitemItem.getString("category"));
							}
							if (!bookitemItem.isNull("content")) {
								douBanBookInfo.setContent(bookitemItem.getString("content"));
							}
							// The lower-case isbn key feeds setISBN.
							if (!bookitemItem.isNull("isbn")) {
								douBanBookInfo.setISBN(bookitemItem.getString("isbn"));
							}
							if (!bookitemItem.isNull("publisher")) {
								douBanBookInfo.setPublisher(bookitemItem.getString("publisher"));
							}
							if (!bookitemItem.isNull("author")) {
								douBanBookInfo.setAuthor(bookitemItem.getString("author"));
							}
							if (!bookitemItem.isNull("place")) {
								douBanBookInfo.setPlace(bookitemItem.getString("place"));
							}
							if (!bookitemItem.isNull("date")) {
								douBanBookInfo.setDate(bookitemItem.getString("date"));
							}
							if (!bookitemItem.isNull("cover")) {
								douBanBookInfo.setCover(bookitemItem.getString("cover"));
							}
							douBanBookInfoResult.getDouBanBookInfos().add(douBanBookInfo);
						} 
					}
				}
			} catch (Exception e) {
				// Any JSON error, such as a non-integer total or a bookitem that is not an object,
				// is rethrown through AppException.xml.
				throw AppException.xml(e);
			}
		}

		return douBanBookInfoResult;
	}
	
}
