/*
 * Turns a JSON search reply into one page of catalogue hits. parse unwraps the ipacMobileResponse
 * object, copies its paging numbers and keyword into the fields, and builds one SearchInfo per
 * bookitem entry into searchInfos. Each key is copied only when it is present and not JSON null,
 * so absent values keep their defaults of 0, null or an empty list. Any parse or type error is
 * rethrown as AppException.xml.
 */
package com.garvolix.reader.bean;

import com.garvolix.reader.AppException;
import com.garvolix.reader.util.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchResult {

	/**
	 * Copied from pagesize; stays 0 when the reply omits it.
	 */
	private int pageSize;
	/**
	 * Filled from the total key, the overall hit count rather than the number of items on this
	 * page.
	 */
	private int maxRows;
	/**
	 * Copied from currentrow, the reply's position in the whole result list.
	 */
	private int currentRow;
	private String queryString;

	/**
	 * Starts as an empty list that parse appends to through getSearchInfos. setSearchInfos
	 * replaces the list outright, so setting null here makes getSearchInfos return null.
	 */
	List<SearchInfo> searchInfos = new ArrayList<SearchInfo>();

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

	/**
	 * Returns the live list, so changes a caller makes to it show in this object.
	 */
	public List<SearchInfo> getSearchInfos() {
		return searchInfos;
	}

	public void setSearchInfos(List<SearchInfo> searchInfos) {
		this.searchInfos = searchInfos;
	}

	/**
	 * Returns null, not an empty result, when the content is empty or is the text null in any
	 * letter case. Example: {"ipacMobileResponse":{"total":3,"bookitem":{"id":"7"}}} gives maxRows
	 * 3, pageSize 0 and one SearchInfo with only its id set.
	 */
	public static SearchResult parse(String content) throws IOException,
			AppException {
		SearchResult searchResult = null;
		if (StringUtils.isEmpty(content) == false
				&& "null".equalsIgnoreCase(content) == false) {
			searchResult = new SearchResult();
			try {
				JSONObject jb = new JSONObject(content);
				// isNull is true for both a missing key and an explicit JSON null, so either one
				// skips the whole body and leaves all defaults.
				if (jb.isNull("ipacMobileResponse") == false) {
					JSONObject obj = jb.getJSONObject("ipacMobileResponse");
					if (obj.isNull("pagesize") == false) {
						searchResult.setPageSize(obj.getInt("pagesize"));
					}
					if (obj.isNull("total") == false) {
						searchResult.setMaxRows(obj.getInt("total"));
					}
					if (obj.isNull("currentrow") == false) {
						searchResult.setCurrentRow(obj.getInt("currentrow"));
					}
					if (obj.isNull("keyword") == false) {
						searchResult.setQueryString(obj.getString("keyword"));
					}
					if (obj.isNull("bookitem") == false) {
						// a single hit on the page comes as an object, several as an array
						if (obj.optJSONObject("bookitem") != null) {
							JSONObject bookitemObj = obj
									.getJSONObject("bookitem");
							SearchInfo searchInfo = new SearchInfo();
							if (bookitemObj.isNull("id") == false) {
								searchInfo
										.setId(bookitemObj.getString("id"));
							}
							if (bookitemObj.isNull("title") == false) {
								searchInfo
										.setTitle(bookitemObj.getString("title"));
							}
							if (bookitemObj.isNull("callno") == false) {
								searchInfo
										.setCallno(bookitemObj.getString("callno"));
							}
							if (bookitemObj.isNull("category") == false) {
								searchInfo
										.setCategory(bookitemObj.getString("category"));
							}
							if (bookitemObj.isNull("content") == false) {
								searchInfo
										.setContent(bookitemObj.getString("content"));
							}
							if (bookitemObj.isNull("isbn") == false) {
								searchInfo
										.setISBN(bookitemObj.getString("isbn"));
							}
							if (bookitemObj.isNull("publisher") == false) {
								searchInfo
										.setPublisher(bookitemObj.getString("publisher"));
							}
							if (bookitemObj.isNull("author") == false) {
								searchInfo
										.setAuthor(bookitemObj.getString("author"));
							}
							if (bookitemObj.isNull("place") == false) {
								searchInfo
										.setPlace(bookitemObj.getString("place"));
							}
							if (bookitemObj.isNull("date") == false) {
								searchInfo
										.setDate(bookitemObj.getString("date"));
							}
							if (bookitemObj.isNull("cover") == false) {
								searchInfo
										.setCover(bookitemObj.getString("cover"));
							}
							// The single hit gets the same field-by-field copy as each array
							// element below, so both shapes yield the same kind of list.
							searchResult.getSearchInfos().add(searchInfo);
						} else {
							// Reached when bookitem is not an object; a string or number here
							// makes getJSONArray throw, which fails the whole parse.
							JSONArray bookitemsArray = obj
									.getJSONArray("bookitem");
							// A non-object element makes getJSONObject throw and aborts the parse,
							// and the items already added are discarded with the result.
							for (int k = 0; k < bookitemsArray.length(); k++) {
								JSONObject bookitemObj = bookitemsArray
										.getJSONObject(k);
								SearchInfo searchInfo = new SearchInfo();
								if (bookitemObj.isNull("id") == false) {
									searchInfo.setId(bookitemObj
											.getString("id"));
								}
								if (bookitemObj.isNull("title") == false) {
									searchInfo.setTitle(bookitemObj
											.getString("title"));
								}
								if (bookitemObj.isNull("callno") == false) {
									searchInfo.setCallno(bookitemObj
											.getString("callno"));
								}
								if (bookitemObj.isNull("category") == false) {
									searchInfo.setCategory(bookitemObj
											.getString("category"));
								}
								if (bookitemObj.isNull("content") == false) {
									searchInfo.setContent(bookitemObj
											.getString("content"));
								}
								if (bookitemObj.isNull("isbn") == false) {
									searchInfo.setISBN(bookitemObj
											.getString("isbn"));
								}
								if (bookitemObj.isNull("publisher") == false) {
									searchInfo.setPublisher(bookitemObj
											.getString("publisher"));
								}
								if (bookitemObj.isNull("author") == false) {
									searchInfo.setAuthor(bookitemObj
											.getString("author"));
								}
								if (bookitemObj.isNull("place") == false) {
									searchInfo.setPlace(bookitemObj
											.getString("place"));
								}
								if (bookitemObj.isNull("date") == false) {
									searchInfo.setDate(bookitemObj
											.getString("date"));
								}
								if (bookitemObj.isNull("cover") == false) {
									searchInfo.setCover(bookitemObj
											.getString("cover"));
								}
								searchResult.getSearchInfos()
										.add(searchInfo);
							}
						}
					}
				}
			} catch (Exception e) {
				// Catching Exception wraps JSON syntax errors and wrong value types alike, so
				// callers deal with one exception type.
				throw AppException.xml(e);
			}
		}

		return searchResult;
	}
}
