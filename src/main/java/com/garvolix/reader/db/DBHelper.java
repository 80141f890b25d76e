/*
 * Creates and versions the SQLite file cache.db that backs the cache classes in this package.
 * SQLiteOpenHelper calls onCreate once, when the file has no tables yet. It calls onUpgrade when
 * the stored version is lower than SYSTEMCONFIG_DATABASE_VERSION. An upgrade drops and rebuilds
 * every table, so all cached accounts, books and image paths are lost.
 */
package com.garvolix.reader.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBHelper extends SQLiteOpenHelper {

	private static final String TAG = DBHelper.class.getSimpleName();

	public static final String DATABASE_NAME = "cache.db";
	/**
	 * Raising this number makes onUpgrade run on existing installs, which wipes all four tables.
	 */
	public static final int SYSTEMCONFIG_DATABASE_VERSION = 4;

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, SYSTEMCONFIG_DATABASE_VERSION);

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.i(TAG, "-----------add two table ------");
		// Each _id INTEGER PRIMARY KEY aliases SQLite's rowid, so the id that
		// SQLiteDatabase.insert returns in the cache classes is this column's value.
		db.execSQL("CREATE TABLE Account (_id INTEGER PRIMARY KEY,cardno TEXT,username TEXT,password TEXT,card_canrenew TEXT,card_status INTEGER,card_function TEXT,card_function_duetime TEXT);");
		db.execSQL("CREATE TABLE EBook (_id INTEGER PRIMARY KEY,ebook_id TEXT,ebook_title TEXT,ebook_author TEXT,ebook_resid TEXT,ebook_isbn TEXT,ebook_publisher TEXT,ebook_place TEXT,ebook_classa TEXT,ebook_classc TEXT,ebook_date TEXT,ebook_cover TEXT,card_id TEXT);");
		db.execSQL("CREATE TABLE PdzxBook (_id INTEGER PRIMARY KEY,ebook_id TEXT,ebook_title TEXT,ebook_author TEXT,ebook_resid TEXT,ebook_isbn TEXT,ebook_publisher TEXT,ebook_place TEXT,ebook_classa TEXT,ebook_classc TEXT,ebook_date TEXT,ebook_cover TEXT,card_id TEXT,path_url TEXT);");
		db.execSQL("CREATE TABLE EBook_Img_Path (_id INTEGER PRIMARY KEY,ebook_isbn TEXT,card_id TEXT,ebook_path TEXT);");
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
				+ newVersion + ", which will destroy all old data");

		db.execSQL("DROP TABLE IF EXISTS Account");
		db.execSQL("DROP TABLE IF EXISTS EBook");
		db.execSQL("DROP TABLE IF EXISTS PdzxBook");
		db.execSQL("DROP TABLE IF EXISTS EBook_Img_Path");
		// The drops run first because onCreate's CREATE TABLE statements have no IF NOT EXISTS and
		// would fail on tables that still exist.
		onCreate(db);
	}

}
