// A stand-in for the magazine SDK's CommonUtil: where the SDK keeps its files.
package com.bratevel.common.util;

import com.bratevel.common.base.BratevelMagSdk;

import java.io.File;

public class CommonUtil {

	static File root() {
		return BratevelMagSdk.context.getExternalFilesDir("bratevel");
	}

	public static String getSearchHistoryPath() {
		return new File(root(), "search_history.json").getPath();
	}

	public static String getShareImagePath() {
		return new File(root(), "share.png").getPath();
	}

	public static String getPageFilePath(String magId, String fileName) {
		return new File(root(), "pages/" + magId + "/" + fileName).getPath();
	}

	/** the local file of a downloaded magazine (id with "tw" for the picture-and-text edition) */
	public static String getMagFilePath(String id, boolean isArticle) {
		return new File(root(), "mags/" + id + (isArticle ? ".html" : ".pdf")).getPath();
	}

	/** the stand-in page renderer checks no password: the seed is passed on as it is */
	public static String makePassword(String seed) {
		return seed;
	}
}
