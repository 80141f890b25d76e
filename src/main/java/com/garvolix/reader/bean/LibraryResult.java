/*
 * Turns the JSON text of a library lookup response into a LibraryResult with a total kept as text
 * and a list of Library objects. parse returns null for empty or literal "null" text. Otherwise it
 * reads LibraryIDqueryResponse and copies each item's fields only when their keys are present and
 * non-null. Any failure is rethrown through AppException.xml.
 */
package com.garvolix.reader.bean;

import com.garvolix.reader.AppException;
import com.garvolix.reader.util.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LibraryResult {
	/**
	 * Held as a String and filled with getString. No code here compares it with the size of
	 * libraries.
	 */
	private String total;
	private List<Library> libraries = new ArrayList<Library>();

	// get、set
	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public List<Library> getLibraries() {
		return libraries;
	}

	public void setLibraries(List<Library> libraries) {
		this.libraries = libraries;
	}

	/**
	 * Returns a new result per call, or null when the text is empty or equals "null" in any
	 * casing.
	 */
	public static LibraryResult parse(String jsonString) throws IOException,
			AppException {
		LibraryResult libraryresult = null;

		if (!StringUtils.isEmpty(jsonString)
				&& !"null".equalsIgnoreCase(jsonString)) {
			libraryresult = new LibraryResult();
			try {
				JSONObject jsonObject = new JSONObject(jsonString);
				// Without the wrapper key the result comes back with a null total and an empty
				// list.
				if (!jsonObject.isNull("LibraryIDqueryResponse")) {
					JSONObject libraryObject = jsonObject
							.getJSONObject("LibraryIDqueryResponse");
					if (!libraryObject.isNull("Total")) {
						libraryresult.setTotal(libraryObject.getString("Total"));
					}
					// Unlike the events and favourites parsers, there is no count-based branch:
					// LibItem must always be an array, and an object in its place throws.
					if (!libraryObject.isNull("LibItem")) {
						JSONArray itemArray = libraryObject
								.getJSONArray("LibItem");
						for (int i = 0; i < itemArray.length(); i++) {
							JSONObject jsonObj = itemArray.getJSONObject(i);
							Library library = new Library();
							if (!jsonObj.isNull("LibID")) {
								library.setLibID(jsonObj.getString("LibID"));
							}
							if (!jsonObj.isNull("LibName")) {
								library.setLibName(jsonObj.getString("LibName"));
							}
							if (!jsonObj.isNull("Address")) {
								library.setAddress(jsonObj.getString("Address"));
							}
							// The key is read as "Longtitude" and stored through setLongitude, so
							// the JSON key must match that spelling for the value to be kept.
							if (!jsonObj.isNull("Longtitude")) {
								library.setLongitude(jsonObj
										.getString("Longtitude"));
							}
							if (!jsonObj.isNull("Latitude")) {
								library.setLatitude(jsonObj
										.getString("Latitude"));
							}
							if (!jsonObj.isNull("District")) {
								library.setDistrict(jsonObj
										.getString("District"));
							}
							if (!jsonObj.isNull("Liburl")) {
								library.setLiburl(jsonObj.getString("Liburl"));
							}
							if (!jsonObj.isNull("Libtype")) {
								library.setLibtype(jsonObj.getString("Libtype"));
							}
							if (!jsonObj.isNull("Telephone")) {
								library.setTelephone(jsonObj
										.getString("Telephone"));
							}
							// 将对象添加到集合
							libraryresult.getLibraries().add(library);
						}
					}
				}

			} catch (Exception e) {
				// Every exception from the block is handed to AppException.xml and the result
				// thrown.
				throw AppException.xml(e);
			}

		}

		return libraryresult;
	}

}
