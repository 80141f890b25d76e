/*
 * Builds a list of categories from a JSON reply: parse unwraps EbookClassResponse, walks the
 * classtype array in order and adds one Category per element, copying classname into its class
 * type.
 */
package com.garvolix.reader.bean;

import com.garvolix.reader.AppException;
import com.garvolix.reader.util.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** 电子图书分类 */

public class CategoryResult {

	private List<Category> categories = new ArrayList<Category>();

	public List<Category> getCategories() {
		return categories;
	}

	public void setCategories(List<Category> categories) {
		this.categories = categories;
	}

	public static CategoryResult parse(String jsonString) throws IOException, AppException {
		CategoryResult categoryResult = null;

		if (!StringUtils.isEmpty(jsonString) && !"null".equalsIgnoreCase(jsonString)) {
			categoryResult = new CategoryResult();

			try {
				JSONObject jsonObject = new JSONObject(jsonString);
				if (!jsonObject.isNull("EbookClassResponse")) {
					JSONObject ebookClassResponseObject = jsonObject.getJSONObject("EbookClassResponse");
					// classtype must be an array here; an object or other value makes getJSONArray
					// throw, and the catch below wraps that.
					if (!ebookClassResponseObject.isNull("classtype")) {
						JSONArray classtypeItem = ebookClassResponseObject.getJSONArray("classtype");
						for (int i = 0; i < classtypeItem.length(); i++) {
							JSONObject categoryItemObject = classtypeItem.getJSONObject(i);
							// A Category is added even when classname is missing, so the list
							// length equals the array length; e.g. three elements give three
							// entries.
							Category category = new Category();
							if (!categoryItemObject.isNull("classname")) {
								category.setClassType(categoryItemObject.getString("classname"));
							}
							categoryResult.getCategories().add(category);
						}
					}
				}
			} catch (Exception e) {
				throw AppException.xml(e);
			}
		}

		return categoryResult;
	}

}
