/*
 * Parses an e-book search reply into paging counters, a keyword, a search type and a list of
 * EBookInfo records. The public parse unwraps EBookSearchResponse, stores the counters and type,
 * then reads searchitem in one of two ways chosen by type. Both ways copy the same keys into an
 * EBookInfo, the non-resid way through the private parse overload. All JSON errors leave through
 * AppException.xml.
 */
package com.garvolix.reader.bean;

import com.garvolix.reader.AppException;
import com.garvolix.reader.util.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 电子图书信息 */

public class EBookInfoResult {

	/**
	 * Package-private list that parse appends to through geteBookInfos; it starts empty, so a
	 * reply without searchitem yields an empty list rather than null.
	 */
	List<EBookInfo> eBookInfos = new ArrayList<EBookInfo>();
	
	private int		pageSize;//每页条数
	
	private int		maxRows;//结果总数

	/**
	 * Filled from the reply's startrow key.
	 */
	private int		currentRow;

	private String	queryString;

	/**
	 * Holds the reply's type value; parse compares it with "resid" to pick how searchitem is read.
	 */
	private String	type;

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
	
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public List<EBookInfo> geteBookInfos() {
		return eBookInfos;
	}

	public void seteBookInfos(List<EBookInfo> eBookInfos) {
		this.eBookInfos = eBookInfos;
	}

	public static EBookInfoResult parse(String jsonString) throws IOException, AppException {
		EBookInfoResult eBookInfoResult = null;
		
		// Empty input or the text "null" returns null; any other input returns a result or throws.
		if (!StringUtils.isEmpty(jsonString) && !"null".equalsIgnoreCase(jsonString)) {
			eBookInfoResult = new EBookInfoResult();
			
			try {
				JSONObject jsonObject = new JSONObject(jsonString);
				if (!jsonObject.isNull("EBookSearchResponse")) {
					JSONObject ebookSearchResponse = jsonObject.getJSONObject("EBookSearchResponse");
					if (!ebookSearchResponse.isNull("pagesize")) {
						eBookInfoResult.setPageSize(ebookSearchResponse.getInt("pagesize"));
					}
					if (!ebookSearchResponse.isNull("total")) {
						eBookInfoResult.setMaxRows(ebookSearchResponse.getInt("total"));
					}
					// Each counter keeps its default 0 when its key is absent or null.
					if (!ebookSearchResponse.isNull("startrow")) {
						eBookInfoResult.setCurrentRow(ebookSearchResponse.getInt("startrow"));
					}
					if (!ebookSearchResponse.isNull("keyword")) {
						eBookInfoResult.setQueryString(ebookSearchResponse.getString("keyword"));
					}
					// type must be set before the searchitem branch below, since it decides how
					// searchitem is read.
					if (!ebookSearchResponse.isNull("type")) {
						eBookInfoResult.setType(ebookSearchResponse.getString("type"));
					}
										
					// With type "resid", searchitem must be a single object; an array there makes
					// getJSONObject throw, and the whole parse fails through AppException.xml. A
					// missing type leaves getType null, which falls to the else branch.
					if ("resid".equals(eBookInfoResult.getType())) {
						if (!ebookSearchResponse.isNull("searchitem")) {
							JSONObject searchitemItem = ebookSearchResponse.getJSONObject("searchitem");
							EBookInfo eBookInfo = new EBookInfo();//图书信息
							if (!searchitemItem.isNull("id")) {
								eBookInfo.setId(searchitemItem.getString("id"));
							}
							if (!searchitemItem.isNull("title")) {
								eBookInfo.setTitle(searchitemItem.getString("title"));
							}
							if (!searchitemItem.isNull("author")) {
								eBookInfo.setAuthor(searchitemItem.getString("author"));
							}
							if (!searchitemItem.isNull("resid")) {
								eBookInfo.setResid(searchitemItem.getString("resid"));
							}
							if (!searchitemItem.isNull("isbn")) {
								eBookInfo.setIsbn(searchitemItem.getString("isbn"));
							}
							if (!searchitemItem.isNull("publisher")) {
								eBookInfo.setPublisher(searchitemItem.getString("publisher"));
							}
							if (!searchitemItem.isNull("place")) {
								eBookInfo.setPlace(searchitemItem.getString("place"));
							}
							// classa keeps only the text after the first colon: "A:B" becomes "B",
							// "A:B:C" becomes "B", and a value with no colon is kept whole.
							if (!searchitemItem.isNull("classa")) {
								String classa = searchitemItem.getString("classa");
								if (!StringUtils.isEmpty(classa)) {
									String[] arr = classa.split(":");
									// split drops trailing empty strings, so "A:" gives one
									// element and stays "A:", while ":B" gives two and becomes
									// "B".
									if (arr.length > 1) {
										classa = arr[1];
									}
								}
								eBookInfo.setClassa(classa);
							}
							if (!searchitemItem.isNull("classc")) {
								eBookInfo.setClassc(searchitemItem.getString("classc"));
							}
							if (!searchitemItem.isNull("date")) {
								eBookInfo.setDate(searchitemItem.getString("date"));
							}
							if (!searchitemItem.isNull("cover")) {
								eBookInfo.setCover(searchitemItem.getString("cover"));
							}
							eBookInfoResult.geteBookInfos().add(eBookInfo);
						}
					} else {
						// The shape of searchitem is tested with optJSONObject, which returns null
						// instead of throwing for an array, so the matching getter is picked
						// before either is called.
						if (!ebookSearchResponse.isNull("searchitem")) {
							// a single hit on the page comes as an object, several as an array
							if (ebookSearchResponse.optJSONObject("searchitem") != null) {
								JSONObject searchitemItem = ebookSearchResponse.getJSONObject("searchitem");
								EBookInfo eBookInfo = parse(searchitemItem);
								eBookInfoResult.geteBookInfos().add(eBookInfo);
							} else {
								JSONArray searchitemItems = ebookSearchResponse.getJSONArray("searchitem");
								// Elements are added in array order; a non-object element makes
								// getJSONObject throw and aborts the whole parse.
								for (int i = 0; i < searchitemItems.length(); i++) {
									JSONObject searchitemItem = searchitemItems.getJSONObject(i);
									EBookInfo eBookInfo = parse(searchitemItem);
									eBookInfoResult.geteBookInfos().add(eBookInfo);
								}
							}
						} 
					}
				}
			} catch (Exception e) {
				// Any exception inside the try is rethrown through AppException.xml, so the caller
				// gets no partly built result.
				throw AppException.xml(e);
			}
		}

		return eBookInfoResult;
	}
	
	/**
	 * Reads the same keys as the resid branch of the string parse, with the same classa trimming,
	 * and returns a new EBookInfo whose absent keys stay null. Its JSONException reaches the
	 * caller's catch and is wrapped there.
	 */
	private static EBookInfo parse(JSONObject searchitemItem) throws JSONException {
		EBookInfo eBookInfo = new EBookInfo();//图书信息
		if (!searchitemItem.isNull("id")) {
			eBookInfo.setId(searchitemItem.getString("id"));
		}
		if (!searchitemItem.isNull("title")) {
			eBookInfo.setTitle(searchitemItem.getString("title"));
		}
		if (!searchitemItem.isNull("author")) {
			eBookInfo.setAuthor(searchitemItem.getString("author"));
		}
		if (!searchitemItem.isNull("resid")) {
			eBookInfo.setResid(searchitemItem.getString("resid"));
		}
		if (!searchitemItem.isNull("isbn")) {
			eBookInfo.setIsbn(searchitemItem.getString("isbn"));
		}
		if (!searchitemItem.isNull("publisher")) {
			eBookInfo.setPublisher(searchitemItem.getString("publisher"));
		}
		if (!searchitemItem.isNull("place")) {
			eBookInfo.setPlace(searchitemItem.getString("place"));
		}
		if (!searchitemItem.isNull("classa")) {
			String classa = searchitemItem.getString("classa");
			if (!StringUtils.isEmpty(classa)) {
				String[] arr = classa.split(":");
				if (arr.length > 1) {
					classa = arr[1];
				}
			}
			eBookInfo.setClassa(classa);
		}
		if (!searchitemItem.isNull("classc")) {
			eBookInfo.setClassc(searchitemItem.getString("classc"));
		}
		if (!searchitemItem.isNull("date")) {
			eBookInfo.setDate(searchitemItem.getString("date"));
		}
		if (!searchitemItem.isNull("cover")) {
			eBookInfo.setCover(searchitemItem.getString("cover"));
		}
		return eBookInfo;
	}
	
}
