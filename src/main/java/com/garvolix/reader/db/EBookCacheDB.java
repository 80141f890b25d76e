/*
 * Stores and reads cached e-book metadata in the EBook table, one row per book per reader card.
 * Every query is scoped by the card_id column, so each card sees only its own books. getEBookInfos
 * passes its cursor to parseCursor and closes the cursor afterwards. The table has no uniqueness
 * constraint, so insert adds duplicates, and isCached is the way to check for a book first. Every
 * method catches exceptions and reports failure only through its return value.
 */
package com.garvolix.reader.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garvolix.reader.bean.EBookInfo;
import com.garvolix.reader.db.DBConstant.EBookInfoColumns;

import java.util.ArrayList;
import java.util.List;

public class EBookCacheDB {

	/**
	 * The caller supplies the database and keeps ownership of it; this class never opens or closes
	 * it.
	 */
	public SQLiteDatabase dbInstance;

	public EBookCacheDB(SQLiteDatabase dbInstance) {
		this.dbInstance = dbInstance;
	}

	/**
	 * 插入一条电子书缓存
	 * 
	 * @param ebook
	 * @param cardNo
	 * @return 新行的id，出错时为0
	 */
	public long insert(EBookInfo ebook, String cardNo) {
		// This stays 0 only when an exception is thrown, for example from a null ebook.
		// SQLiteDatabase.insert itself reports a rejected row as -1.
		long id = 0;
		try {
			ContentValues values = new ContentValues();
			values.put(EBookInfoColumns.EBOOK_ID, ebook.getId());
			values.put(EBookInfoColumns.EBOOK_TITLE, ebook.getTitle());
			values.put(EBookInfoColumns.EBOOK_AUTHOR, ebook.getAuthor());
			values.put(EBookInfoColumns.EBOOK_RESID, ebook.getResid());
			values.put(EBookInfoColumns.EBOOK_ISBN, ebook.getIsbn());
			values.put(EBookInfoColumns.EBOOK_PUBLISHER, ebook.getPublisher());
			values.put(EBookInfoColumns.EBOOK_PLACE, ebook.getPlace());
			values.put(EBookInfoColumns.EBOOK_CLASSA, ebook.getClassa());
			values.put(EBookInfoColumns.EBOOK_CLASSC, ebook.getClassc());
			values.put(EBookInfoColumns.EBOOK_DATE, ebook.getDate());
			values.put(EBookInfoColumns.EBOOK_COVER, ebook.getCover());
			// The card number comes from the argument, not from the ebook object, so the same book
			// can be stored under several cards.
			values.put(EBookInfoColumns.CARD_NO, cardNo);
			id = dbInstance.insert(EBookInfoColumns.TABLE_NAME, null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return id;
	}

	public void delete(String ebookId, String cardNo) {
		try {
			// The selection arguments bind in placeholder order, card first and then book id,
			// which is the reverse of the parameter order. Any failure is silently ignored.
			dbInstance
					.delete(EBookInfoColumns.TABLE_NAME,
							EBookInfoColumns.CARD_NO + "=? and "
									+ EBookInfoColumns.EBOOK_ID + "=? ",
							new String[] { cardNo, ebookId });
		} catch (Exception e) {
		}

	}

	public void delete(String cardId) {
		try {
			dbInstance.delete(EBookInfoColumns.TABLE_NAME,
					EBookInfoColumns.CARD_NO + "=?", new String[] { cardId });
		} catch (Exception e) {
		}
	}

	public boolean isCached(String ebookId, String cardId) {
		Cursor cursor = null;
		boolean result = false;
		try {
			cursor = dbInstance.rawQuery(
					"select * from " + EBookInfoColumns.TABLE_NAME + " where "
							+ EBookInfoColumns.CARD_NO + "=? and "
							+ EBookInfoColumns.EBOOK_ID + "=? ", new String[] {
							cardId, ebookId });

			// Any matching row counts, so duplicates from repeated inserts still give true. An
			// exception leaves result false.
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
	public List<EBookInfo> getEBookInfos(String cardNo) {
		Cursor cursor = null;
		try {
			cursor = dbInstance
					.query(EBookInfoColumns.TABLE_NAME, null,
							EBookInfoColumns.CARD_NO + " = ?",
							new String[] { cardNo }, null, null, null);
			// Whenever the query succeeds, this returns a list, which is empty when the card has
			// no books; null comes back only after an exception. The finally block closes the
			// cursor after parseCursor has already built the list.
			if (cursor != null) {
				List<EBookInfo> list = parseCursor(cursor);
				return list;
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return null;
	}

	public List<EBookInfo> parseCursor(Cursor cursor) {
		List<EBookInfo> list = new ArrayList<EBookInfo>();
		try {
			// The loop starts from the cursor's current position, so a fresh cursor yields every
			// row. If a column lookup or read throws, the rows parsed so far are returned.
			while (cursor.moveToNext()) {
				EBookInfo ebook = new EBookInfo();
				// The book id comes from the ebook_id column; the table's _id key is never read
				// back.
				ebook.setId(cursor.getString(cursor
						.getColumnIndex(EBookInfoColumns.EBOOK_ID)));
				ebook.setTitle(cursor.getString(cursor
						.getColumnIndex(EBookInfoColumns.EBOOK_TITLE)));
				ebook.setAuthor(cursor.getString(cursor
						.getColumnIndex(EBookInfoColumns.EBOOK_AUTHOR)));
				ebook.setResid(cursor.getString(cursor
						.getColumnIndex(EBookInfoColumns.EBOOK_RESID)));
				ebook.setIsbn(cursor.getString(cursor
						.getColumnIndex(EBookInfoColumns.EBOOK_ISBN)));
				ebook.setPublisher(cursor.getString(cursor
						.getColumnIndex(EBookInfoColumns.EBOOK_PUBLISHER)));
				ebook.setPlace(cursor.getString(cursor
						.getColumnIndex(EBookInfoColumns.EBOOK_PLACE)));
				ebook.setClassa(cursor.getString(cursor
						.getColumnIndex(EBookInfoColumns.EBOOK_CLASSA)));
				ebook.setClassc(cursor.getString(cursor
						.getColumnIndex(EBookInfoColumns.EBOOK_CLASSC)));
				ebook.setDate(cursor.getString(cursor
						.getColumnIndex(EBookInfoColumns.EBOOK_DATE)));
				ebook.setCover(cursor.getString(cursor
						.getColumnIndex(EBookInfoColumns.EBOOK_COVER)));
				ebook.setCardId(cursor.getString(cursor
						.getColumnIndex(EBookInfoColumns.CARD_NO)));
				list.add(ebook);
			}
		} catch (Exception e) {
		}
		return list;
	}

}
