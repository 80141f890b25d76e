// A stand-in for the magazine SDK's DBHanlderDao: the local shelf of downloaded / downloading magazines in SQLite.
package com.bratevel.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bratevel.common.bean.OffMagazine;

import java.util.ArrayList;
import java.util.List;

public class DBHanlderDao extends SQLiteOpenHelper {

	private static DBHanlderDao instance;

	private DBHanlderDao(Context context) {
		super(context, "bratevel_mag.db", null, 1);
	}

	public static synchronized DBHanlderDao getInstance(Context context) {
		if (instance == null) {
			instance = new DBHanlderDao(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE off_magazine (magazine_id TEXT PRIMARY KEY, magazine_name TEXT, cover_path TEXT, "
				+ "file_path TEXT, download_state INTEGER, add_time INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public OffMagazine getOffmagzineById(String id) {
		List<OffMagazine> list = query("magazine_id = ?", new String[] { id });
		return list.isEmpty() ? null : list.get(0);
	}

	/** newest first */
	public List<OffMagazine> getAll() {
		return query(null, null);
	}

	public void add(OffMagazine mag) {
		ContentValues values = new ContentValues();
		values.put("magazine_id", mag.getMagazineId());
		values.put("magazine_name", mag.getMagazineName());
		values.put("cover_path", mag.getCoverPath());
		values.put("file_path", mag.getFilePath());
		values.put("download_state", mag.getDownloadState());
		values.put("add_time", System.currentTimeMillis());
		getWritableDatabase().replace("off_magazine", null, values);
	}

	public void setDownloadState(String id, int state) {
		ContentValues values = new ContentValues();
		values.put("download_state", state);
		getWritableDatabase().update("off_magazine", values, "magazine_id = ?", new String[] { id });
	}

	public void delete(String id) {
		getWritableDatabase().delete("off_magazine", "magazine_id = ?", new String[] { id });
	}

	private List<OffMagazine> query(String where, String[] args) {
		List<OffMagazine> list = new ArrayList<OffMagazine>();
		Cursor c = getReadableDatabase().query("off_magazine", null, where, args, null, null, "add_time DESC");
		while (c.moveToNext()) {
			list.add(new OffMagazine(c.getString(c.getColumnIndex("magazine_id")), c.getString(c.getColumnIndex("magazine_name")),
					c.getString(c.getColumnIndex("cover_path")), c.getString(c.getColumnIndex("file_path")),
					c.getInt(c.getColumnIndex("download_state"))));
		}
		c.close();
		return list;
	}
}
