/*
 * Turns the JSON text of a saved-books response into a FavoritesResult with paging numbers and a
 * list of EBookInfo objects. parse returns null for empty or literal "null" text. Otherwise it
 * reads the GetMyBooksResponse object and copies each field only when its key is present and
 * non-null. Like the events parser, it reads bookItem as one object when total is 1 and as an
 * array for any other total. Parse errors are rethrown through AppException.xml.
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
 * eBookInfos has package access and starts as an empty list, so parse can append to it directly.
 * seteBookInfos swaps in the caller's list.
 */
public class FavoritesResult {
	// 每页记录数
	private int pageSize;
	// 总记录数
	private int total;
	// 开始记录
	private int startrow;
	List<EBookInfo> eBookInfos = new ArrayList<EBookInfo>();

	// get、set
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

	public int getStartrow() {
		return startrow;
	}

	public void setStartrow(int startrow) {
		this.startrow = startrow;
	}

	public List<EBookInfo> geteBookInfos() {
		return eBookInfos;
	}

	public void seteBookInfos(List<EBookInfo> eBookInfos) {
		this.eBookInfos = eBookInfos;
	}

	/**
	 * Each call returns a new result, or null when the text is empty or reads "null" in any
	 * casing.
	 */
	public static FavoritesResult parse(String jsonString)
			throws IOException, AppException {
		FavoritesResult favResult = null;

		if (!StringUtils.isEmpty(jsonString)
				&& !"null".equalsIgnoreCase(jsonString)) {
			favResult = new FavoritesResult();
			try {
				// Malformed JSON throws here and is turned into an AppException by the catch
				// below.
				JSONObject jsonObject = new JSONObject(jsonString);

				// Without GetMyBooksResponse the caller still gets a result, with pageSize, total
				// and startrow at 0 and an empty list.
				if (!jsonObject.isNull("GetMyBooksResponse")) {

					JSONObject favoritesObject = jsonObject
							.getJSONObject("GetMyBooksResponse");

					// pagesize and startrow are stored as sent, with no range check, and are not
					// used anywhere in the parse.
					if (!favoritesObject.isNull("pagesize")) {
						favResult.setPageSize(favoritesObject
								.getInt("pagesize"));
					}

					if (!favoritesObject.isNull("total")) {
						favResult.setTotal(favoritesObject.getInt("total"));
					}

					if (!favoritesObject.isNull("startrow")) {
						favResult.setStartrow(favoritesObject
								.getInt("startrow"));
					}

					// total decides the form of bookItem. With 1 it is read as a single object, so
					// {"total":1,"bookItem":{"id":"7"}} yields one EBookInfo with id "7". With 0,
					// any larger count or a missing total, it is read as an array. If the form
					// does not match the count, the getter throws.
					if (favResult.getTotal() == 1) {
						if (!favoritesObject.isNull("bookItem")) {
							JSONObject eBookItemObject = favoritesObject
									.getJSONObject("bookItem");
							EBookInfo eBookInfo = new EBookInfo();
							if (!eBookItemObject.isNull("id")) {
								eBookInfo.setId(eBookItemObject.getString("id"));
							}
							if (!eBookItemObject.isNull("title")) {
								eBookInfo.setTitle(eBookItemObject
										.getString("title"));
							}
							if (!eBookItemObject.isNull("author")) {
								eBookInfo.setAuthor(eBookItemObject
										.getString("author"));
							}
							if (!eBookItemObject.isNull("resid")) {
								eBookInfo.setResid(eBookItemObject
										.getString("resid"));
							}
							if (!eBookItemObject.isNull("isbn")) {
								eBookInfo.setIsbn(eBookItemObject
										.getString("isbn"));
							}
							if (!eBookItemObject.isNull("publisher")) {
								eBookInfo.setPublisher(eBookItemObject
										.getString("publisher"));
							}
							if (!eBookItemObject.isNull("place")) {
								eBookInfo.setPlace(eBookItemObject
										.getString("place"));
							}
							if (!eBookItemObject.isNull("classc")) {
								eBookInfo.setClassc(eBookItemObject
										.getString("classc"));
							}
							if (!eBookItemObject.isNull("date")) {
								eBookInfo.setDate(eBookItemObject
										.getString("date"));
							}
							if (!eBookItemObject.isNull("cover")) {
								eBookInfo.setCover(eBookItemObject
										.getString("cover"));
							}
							// 将对象添加到集合
							favResult.geteBookInfos().add(eBookInfo);
						}
					} else {
						// A missing bookItem leaves the list empty even when total is above zero.
						if (!favoritesObject.isNull("bookItem")) {
							JSONArray itemsArray = favoritesObject
									.getJSONArray("bookItem");
							// The list keeps the server's order, and an empty array gives an empty
							// list.
							for (int i = 0; i < itemsArray.length(); i++) {
								JSONObject jsonObj = itemsArray.getJSONObject(i);
								EBookInfo eBookInfo = new EBookInfo();
								if (!jsonObj.isNull("id")) {
									eBookInfo.setId(jsonObj.getString("id"));
								}
								if (!jsonObj.isNull("title")) {
									eBookInfo.setTitle(jsonObj
											.getString("title"));
								}
								if (!jsonObj.isNull("author")) {
									eBookInfo.setAuthor(jsonObj
											.getString("author"));
								}
								if (!jsonObj.isNull("resid")) {
									eBookInfo.setResid(jsonObj
											.getString("resid"));
								}
								if (!jsonObj.isNull("isbn")) {
									eBookInfo.setIsbn(jsonObj.getString("isbn"));
								}
								if (!jsonObj.isNull("publisher")) {
									eBookInfo.setPublisher(jsonObj
											.getString("publisher"));
								}
								if (!jsonObj.isNull("place")) {
									eBookInfo
											.setPlace(jsonObj.getString("place"));
								}
								if (!jsonObj.isNull("classc")) {
									eBookInfo.setClassc(jsonObj
											.getString("classc"));
								}
								if (!jsonObj.isNull("date")) {
									eBookInfo.setDate(jsonObj.getString("date"));
								}
								if (!jsonObj.isNull("cover")) {
									eBookInfo.setCover(jsonObj
											.getString("cover"));
								}
								// 将对象添加到集合
								favResult.geteBookInfos().add(eBookInfo);
							}
						}
					}
				}

			} catch (Exception e) {
				// Any exception in the block, of whatever type, is passed to AppException.xml and
				// the returned exception is thrown.
				throw AppException.xml(e);
			}

		}

		return favResult;
	}
}
