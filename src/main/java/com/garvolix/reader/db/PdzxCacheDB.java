/*
 * Mirrors the e-book cache for the PdzxBook table, which has the same book columns plus path_url.
 * Rows are scoped by card_id, so insert, delete and isCached each act on one card's books.
 * getEBookInfos reads a card's books back as PdzxInfo objects through parseCursor and closes the
 * cursor itself. The table has no uniqueness constraint, so isCached is the only guard against
 * storing one book twice. Every method hides exceptions behind its return value.
 */
package com.garvolix.reader.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garvolix.reader.bean.PdzxInfo;
import com.garvolix.reader.db.DBConstant.PdzxInfoColumns;

import java.util.ArrayList;
import java.util.List;

public class PdzxCacheDB {

	public SQLiteDatabase dbInstance;

	public PdzxCacheDB(SQLiteDatabase dbInstance) {
		this.dbInstance = dbInstance;
	}

	/**
	 * 插入一条电子书缓存
	 * 
	 * @param ebook
	 * @param cardNo
	 * @return 新行的id，出错时为0
	 */
	public long insert(PdzxInfo ebook, String cardNo) {
		// This survives as 0 only when an exception is thrown, such as from a null ebook. A failed
		// insert inside SQLiteDatabase returns -1 instead.
		long id = 0;
		try {
			ContentValues values = new ContentValues();
			values.put(PdzxInfoColumns.EBOOK_ID, ebook.getId());
			values.put(PdzxInfoColumns.EBOOK_TITLE, ebook.getTitle());
			values.put(PdzxInfoColumns.EBOOK_AUTHOR, ebook.getAuthor());
			values.put(PdzxInfoColumns.EBOOK_RESID, ebook.getResid());
			values.put(PdzxInfoColumns.EBOOK_ISBN, ebook.getIsbn());
			values.put(PdzxInfoColumns.EBOOK_PUBLISHER, ebook.getPublisher());
			values.put(PdzxInfoColumns.EBOOK_PLACE, ebook.getPlace());
			values.put(PdzxInfoColumns.EBOOK_CLASSA, ebook.getClassa());
			values.put(PdzxInfoColumns.EBOOK_CLASSC, ebook.getClassc());
			values.put(PdzxInfoColumns.EBOOK_DATE, ebook.getDate());
			values.put(PdzxInfoColumns.EBOOK_COVER, ebook.getCover());
			values.put(PdzxInfoColumns.CARD_NO, cardNo);
			// path_url is the one column this table adds over EBook, and parseCursor reads it back
			// into setPathUrl.
			values.put(PdzxInfoColumns.PATH_URL, ebook.getPathUrl());
			id = dbInstance.insert(PdzxInfoColumns.TABLE_NAME, null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return id;
	}

	public void delete(String ebookId, String cardNo) {
		try {
			// Rows are deleted by card and book id together. The argument array lists cardNo
			// before ebookId to match the placeholders, and any error is dropped.
			dbInstance
					.delete(PdzxInfoColumns.TABLE_NAME,
							PdzxInfoColumns.CARD_NO + "=? and "
									+ PdzxInfoColumns.EBOOK_ID + "=? ",
							new String[] { cardNo, ebookId });
		} catch (Exception e) {
		}

	}

	public void delete(String cardId) {
		try {
			// Clears all PdzxBook rows for the given card and leaves other cards untouched.
			dbInstance.delete(PdzxInfoColumns.TABLE_NAME,
					PdzxInfoColumns.CARD_NO + "=?", new String[] { cardId });
		} catch (Exception e) {
		}
	}

	public boolean isCached(String ebookId, String cardId) {
		Cursor cursor = null;
		boolean result = false;
		try {
			cursor = dbInstance.rawQuery(
					"select * from " + PdzxInfoColumns.TABLE_NAME + " where "
							+ PdzxInfoColumns.CARD_NO + "=? and "
							+ PdzxInfoColumns.EBOOK_ID + "=? ", new String[] {
							cardId, ebookId });

			// A count above zero means at least one row, so duplicates still give true. On an
			// exception the method answers false.
			if (cursor != null && cursor.getCount() > 0) {
				result = true;
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return result;
	}

	/**
	 * 获取缓存数据
	 * 
	 * @return
	 */
	public List<PdzxInfo> getEBookInfos(String cardNo) {
		Cursor cursor = null;
		try {
			cursor = dbInstance.query(PdzxInfoColumns.TABLE_NAME, null,
					PdzxInfoColumns.CARD_NO + " = ?",
					new String[] { cardNo }, null, null, null);
			// An empty list means the card has nothing cached, while null signals that the query
			// threw.
			if (cursor != null) {
				List<PdzxInfo> list = parseCursor(cursor);
				return list;
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return null;
	}

	public List<PdzxInfo> parseCursor(Cursor cursor) {
		List<PdzxInfo> list = new ArrayList<PdzxInfo>();
		try {
			// If a column named in PdzxInfoColumns were missing from the cursor, getColumnIndex
			// would return -1 and the read would throw. The catch then returns the books parsed so
			// far.
			while (cursor.moveToNext()) {
				PdzxInfo ebook = new PdzxInfo();
				ebook.setId(cursor.getString(cursor
						.getColumnIndex(PdzxInfoColumns.EBOOK_ID)));
				ebook.setTitle(cursor.getString(cursor
						.getColumnIndex(PdzxInfoColumns.EBOOK_TITLE)));
				ebook.setAuthor(cursor.getString(cursor
						.getColumnIndex(PdzxInfoColumns.EBOOK_AUTHOR)));
				ebook.setResid(cursor.getString(cursor
						.getColumnIndex(PdzxInfoColumns.EBOOK_RESID)));
				ebook.setIsbn(cursor.getString(cursor
						.getColumnIndex(PdzxInfoColumns.EBOOK_ISBN)));
				ebook.setPublisher(cursor.getString(cursor
						.getColumnIndex(PdzxInfoColumns.EBOOK_PUBLISHER)));
				ebook.setPlace(cursor.getString(cursor
						.getColumnIndex(PdzxInfoColumns.EBOOK_PLACE)));
				ebook.setClassa(cursor.getString(cursor
						.getColumnIndex(PdzxInfoColumns.EBOOK_CLASSA)));
				ebook.setClassc(cursor.getString(cursor
						.getColumnIndex(PdzxInfoColumns.EBOOK_CLASSC)));
				ebook.setDate(cursor.getString(cursor
						.getColumnIndex(PdzxInfoColumns.EBOOK_DATE)));
				ebook.setCover(cursor.getString(cursor
						.getColumnIndex(PdzxInfoColumns.EBOOK_COVER)));
				ebook.setCardId(cursor.getString(cursor
						.getColumnIndex(PdzxInfoColumns.CARD_NO)));
				// This column is read last, and the throw would happen before list.add, so a
				// cursor without path_url would still lose this row.
				ebook.setPathUrl(cursor.getString(cursor
						.getColumnIndex(PdzxInfoColumns.PATH_URL)));
				list.add(ebook);
			}
		} catch (Exception e) {
		}
		return list;
	}

}
