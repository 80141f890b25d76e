/*
 * Caches the list of image paths for a book in the EBook_Img_Path table, keyed by reader card and
 * ISBN. insert packs the array into one string joined by "@@", and getEBookImgPaths splits it back
 * on the same separator. The two methods must agree on that separator.
 */
package com.garvolix.reader.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garvolix.reader.db.DBConstant.EBookImgPathColumns;
import com.garvolix.reader.util.StringUtils;

import java.util.Arrays;

public class EBookImgPathCacheDB {

	public SQLiteDatabase dbInstance;

	public EBookImgPathCacheDB(SQLiteDatabase dbInstance) {
		this.dbInstance = dbInstance;
	}

	/**
	 * 插入一条图片路径缓存，多个路径以"@@"连接保存
	 * 
	 * @param cardNo
	 * @param isbn
	 * @param paths
	 * @return 新行的id，出错时为0，路径为空时为-1
	 */
	public long insert(String cardNo, String isbn, String[] paths) {
		long id = -1;
		// paths must not be null, because this check sits outside the try. An empty array skips
		// the database and returns -1.
		if (paths.length > 0) {
			// Arrays.toString turns {a, b} into "[a, b]"; removing the brackets and turning ", "
			// into "@@" gives "a@@b". Brackets or ", " that appear inside a path are rewritten as
			// well.
			String pathStr = Arrays.toString(paths).replace("[", "")
					.replace("]", "").replace(", ", "@@");
			try {
				ContentValues values = new ContentValues();
				values.put(EBookImgPathColumns.EBOOK_ISBN, isbn);
				values.put(EBookImgPathColumns.CARD_NO, cardNo);
				values.put(EBookImgPathColumns.EBOOK_PATH, pathStr);
				id = dbInstance.insert(EBookImgPathColumns.TABLE_NAME, null,
						values);
			} catch (Exception e) {
				e.printStackTrace();
				id = 0;
			}
		}

		return id;
	}

	public void delete(String cardNo, String ebookIsbn) {
		try {
			dbInstance.delete(EBookImgPathColumns.TABLE_NAME,
					EBookImgPathColumns.CARD_NO + "=? and "
							+ EBookImgPathColumns.EBOOK_ISBN + "=? ",
					new String[] { cardNo, ebookIsbn });
		} catch (Exception e) {
		}

	}

	public void delete(String cardId) {
		try {
			dbInstance.delete(EBookImgPathColumns.TABLE_NAME,
					EBookImgPathColumns.CARD_NO + "=?", new String[] { cardId });
		} catch (Exception e) {
		}
	}

	/**
	 * A null where clause deletes every row for every card.
	 */
	public void delete() {
		try {
			dbInstance.delete(EBookImgPathColumns.TABLE_NAME, null, null);
		} catch (Exception e) {
		}
	}

	/**
	 * 获取缓存数据
	 * 
	 * @return
	 */
	public String[] getEBookImgPaths(String cardNo, String isbn) {
		Cursor cursor = null;
		String[] paths = null;
		try {
			cursor = dbInstance.query(EBookImgPathColumns.TABLE_NAME, null,
					EBookImgPathColumns.CARD_NO + " = ? and "
							+ EBookImgPathColumns.EBOOK_ISBN + "=? ",
					new String[] { cardNo,isbn}, null, null, null);
			// Only the first matching row is read, so if the same card and ISBN were inserted
			// twice, the later rows are ignored. The method returns null when no row matches, when
			// StringUtils.isEmpty rejects the stored string, or when an exception occurs.
			if (cursor != null && cursor.moveToNext()) {
				String pathStr = cursor.getString(cursor
						.getColumnIndex(EBookImgPathColumns.EBOOK_PATH));
				if (!StringUtils.isEmpty(pathStr)) {
					paths = pathStr.split("@@");
				}
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return paths;
	}
}
