// A stand-in for the magazine SDK's DataManager: fetches magazine data from the magazine server
// (through URLs.local) and parses it with gson; every call blocks and returns null on failure.
package com.bratevel.common.data;

import android.content.Context;

import com.bratevel.common.bean.ArticleItem;
import com.bratevel.common.bean.ListPage;
import com.bratevel.common.bean.MagDetailResult;
import com.bratevel.common.bean.OnlineMag;
import com.garvolix.reader.net.URLs;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

public class DataManager {

	/** the magazine server */
	private static final String HOST = "http://203.0.113.10";

	private static DataManager instance;

	public static synchronized DataManager getInstance(Context context) {
		if (instance == null) {
			instance = new DataManager();
		}
		return instance;
	}

	public MagDetailResult getMagDetail(String magId) {
		return get("/mag/detail?id=" + encode(magId), MagDetailResult.class);
	}

	public OnlineMag getOnlineMag(String magId) {
		return get("/mag/online?id=" + encode(magId), OnlineMag.class);
	}

	/** type: recommend, rank, category (id = category), series (id = series or next cursor), search (id = keyword) */
	public ListPage getMagList(String type, String id) {
		return get("/mag/list?type=" + type + "&id=" + encode(id), ListPage.class);
	}

	/** the articles of a magazine, of all magazines when magId is empty */
	public List<ArticleItem> getArticles(String magId) {
		Articles result = get("/mag/articles?id=" + encode(magId), Articles.class);
		return result == null ? null : result.data;
	}

	/** one article with its content */
	public ArticleItem getArticle(String articleId) {
		Article result = get("/mag/article?id=" + encode(articleId), Article.class);
		return result == null ? null : result.data;
	}

	/** saves the file at path (on the magazine server) to target */
	public static boolean download(String path, File target) {
		try {
			target.getParentFile().mkdirs();
			HttpURLConnection conn = open(path);
			try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(target)) {
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
				}
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			target.delete();
			return false;
		}
	}

	private <T> T get(String path, Type type) {
		try {
			HttpURLConnection conn = open(path);
			try (InputStreamReader reader = new InputStreamReader(conn.getInputStream(), "UTF-8")) {
				return new Gson().fromJson(reader, type);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static HttpURLConnection open(String path) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(URLs.local(HOST + path)).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		return conn;
	}

	private static String encode(String value) {
		try {
			return value == null ? "" : URLEncoder.encode(value, "UTF-8");
		} catch (Exception e) {
			return value;
		}
	}

	static class Articles {
		List<ArticleItem> data;
	}

	static class Article {
		ArticleItem data;
	}
}
