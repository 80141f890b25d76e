// A stand-in for the magazine SDK's SearchHistoryStore: reads the saved search keywords (a JSON array of strings).
package com.bratevel.common.storage;

import com.bratevel.common.util.CommonUtil;

import org.json.JSONArray;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

public class SearchHistoryStore {

	/** the saved keywords, oldest first; empty when none were saved */
	public static ArrayList load() {
		ArrayList list = new ArrayList();
		File file = new File(CommonUtil.getSearchHistoryPath());
		if (file.exists()) {
			try {
				JSONArray array = new JSONArray(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
				for (int i = 0; i < array.length(); i++) {
					list.add(array.getString(i));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}
}
