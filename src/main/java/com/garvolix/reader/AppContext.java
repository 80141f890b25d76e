/*
 * Application object that opens the local database once at startup and wraps its four cache
 * tables. It keeps login state and other settings as strings in one private preferences file,
 * through getProperty and setProperty. It also holds in-memory lists and screen metrics shared
 * across the app. onCreate must run before any cache method, since the table wrappers are only
 * created there.
 */
package com.garvolix.reader;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;

import com.garvolix.reader.bean.Account;
import com.garvolix.reader.bean.BookHistory;
import com.garvolix.reader.bean.BorrowedBookInfo;
import com.garvolix.reader.bean.Category;
import com.garvolix.reader.bean.EBookInfo;
import com.garvolix.reader.bean.Library;
import com.garvolix.reader.bean.PdzxInfo;
import com.garvolix.reader.db.DBHelper;
import com.garvolix.reader.db.EBookCacheDB;
import com.garvolix.reader.db.EBookImgPathCacheDB;
import com.garvolix.reader.db.PdzxCacheDB;
import com.garvolix.reader.db.ReaderCardDB;
import com.garvolix.reader.util.BitmapManager;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 全局应用程序类：保存配置、登录状态和本地缓存数据库
 */
public class AppContext extends Application {

	/**
	 * Name of the preferences file that holds every property.
	 */
	private static final String CONFIG = "config";
	private static final String KEY_LOGIN = "login_state";

	public static BitmapManager bitmapManager;
	public static DisplayMetrics metrics = new DisplayMetrics();
	/** 本地页面图片缓存的加密种子，每次安装生成一次 */
	public static String seed;

	/**
	 * The three per-user lists below are cleared by logOut; the category and library lists are
	 * left as they are.
	 */
	public List<EBookInfo> bookShelfInfos = new ArrayList<EBookInfo>();
	public List<BorrowedBookInfo> borrowedBookInfos = new ArrayList<BorrowedBookInfo>();
	public List<BookHistory> borrowedHistoryBookInfos = new ArrayList<BookHistory>();
	public List<List<Category>> categLists = new ArrayList<List<Category>>();
	public List<Library> libraries = new ArrayList<Library>();
	public int ULogin;

	private boolean login;
	private boolean uLogin;
	private ReaderCardDB readerCardDB;
	private EBookCacheDB eBookCacheDB;
	private PdzxCacheDB pdzxCacheDB;
	private EBookImgPathCacheDB eBookImgPathCacheDB;

	@Override
	public void onCreate() {
		super.onCreate();
		// One writable database is shared by all four table wrappers.
		SQLiteDatabase db = new DBHelper(this).getWritableDatabase();
		readerCardDB = new ReaderCardDB(db);
		eBookCacheDB = new EBookCacheDB(db);
		pdzxCacheDB = new PdzxCacheDB(db);
		eBookImgPathCacheDB = new EBookImgPathCacheDB(db);
		bitmapManager = new BitmapManager(this);
		// Login is stored as the string true, so a missing or other value reads as logged out.
		login = "true".equals(getProperty(KEY_LOGIN));
		seed = getProperty("seed");
		// The seed is created only when the preference is absent, then saved and reused on later
		// launches.
		if (seed == null) {
			seed = UUID.randomUUID().toString();
			setProperty("seed", seed);
		}
	}

	public String getProperty(String key) {
		return getSharedPreferences(CONFIG, Context.MODE_PRIVATE).getString(key, null);
	}

	public void setProperty(String key, String value) {
		SharedPreferences.Editor editor = getSharedPreferences(CONFIG, Context.MODE_PRIVATE).edit();
		editor.putString(key, value);
		// commit writes synchronously, so the value is stored by the time this returns.
		editor.commit();
	}

	public boolean isLogin() {
		return login;
	}

	public void loginVerifySuccess() {
		// Set both in memory and in preferences, so the login survives a restart.
		login = true;
		setProperty(KEY_LOGIN, "true");
	}

	/**
	 * 大屏扫码登录成功
	 */
	public void loginUVerifySuccess() {
		// Only the in-memory flag is set; nothing is written to preferences, so it lasts for this
		// process only.
		uLogin = true;
	}

	/**
	 * 退出登录：当前帐号置为非活动，清除该用户的缓存列表
	 */
	public void logOut() {
		login = false;
		setProperty(KEY_LOGIN, "false");
		// The account to update is found by the user name saved under lastcache_loginusername.
		readerCardDB.modify(getProperty("lastcache_loginusername"));
		bookShelfInfos.clear();
		borrowedBookInfos.clear();
		borrowedHistoryBookInfos.clear();
	}

	public boolean isAccountCached(String cardNo) {
		return readerCardDB.isCached(cardNo);
	}

	public void cacheAccount(Account account) {
		readerCardDB.insert(account);
	}

	public void modifyAccount(Account account) {
		readerCardDB.modify(account);
	}

	public void deleteAccount(String cardNo) {
		readerCardDB.delete(cardNo);
	}

	public List<Account> getAccounts() {
		// A null from the table becomes an empty list so callers can iterate without a check; the
		// book getters below do the same.
		List<Account> accounts = readerCardDB.getAccounts();
		return accounts == null ? new ArrayList<Account>() : accounts;
	}

	public List<EBookInfo> getEBookInfos(String cardId) {
		List<EBookInfo> books = eBookCacheDB.getEBookInfos(cardId);
		return books == null ? new ArrayList<EBookInfo>() : books;
	}

	public void cacheEBook(EBookInfo ebook, String cardId) {
		eBookCacheDB.insert(ebook, cardId);
	}

	public void deleteEBooks(String cardId) {
		eBookCacheDB.delete(cardId);
	}

	public List<PdzxInfo> getPdzxBookInfos(String cardId) {
		List<PdzxInfo> books = pdzxCacheDB.getEBookInfos(cardId);
		return books == null ? new ArrayList<PdzxInfo>() : books;
	}

	public void cachePdzxBook(PdzxInfo ebook, String cardId) {
		pdzxCacheDB.insert(ebook, cardId);
	}

	/**
	 * Takes isbn then cardId, but the table method takes cardId then isbn, so the order is swapped
	 * here.
	 */
	public String[] getEBookImgPath(String isbn, String cardId) {
		return eBookImgPathCacheDB.getEBookImgPaths(cardId, isbn);
	}

	public void cacheEBookImgPath(String cardId, String isbn, String[] paths) {
		// A null array is skipped and leaves any existing cached paths untouched.
		if (paths != null) {
			eBookImgPathCacheDB.insert(cardId, isbn, paths);
		}
	}

	public void deleteEBookImgPath(String isbn, String cardId) {
		eBookImgPathCacheDB.delete(cardId, isbn);
	}

	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// A network that is still connecting counts as connected, and no active network gives
		// false.
		return ni != null && ni.isConnectedOrConnecting();
	}
}
