/*
 * Persists reader-card accounts in the Account table and looks them up by the cardno column.
 * insert adds a row, modify(Account) rewrites every column of the rows with the same card number,
 * and modify(String) only resets the status. getAccounts reads every account through parseCursor.
 * update never inserts and insert never checks for an existing row, so isCached is what tells the
 * two cases apart.
 */
package com.garvolix.reader.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garvolix.reader.bean.Account;
import com.garvolix.reader.db.DBConstant.AccountColumns;

import java.util.ArrayList;
import java.util.List;

public class ReaderCardDB {

	public SQLiteDatabase dbInstance;

	public ReaderCardDB(SQLiteDatabase dbInstance) {
		this.dbInstance = dbInstance;
	}

	/**
	 * 插入一条读者证信息
	 * 
	 * @param account
	 * @return 新行的id，出错时为0
	 */
	public long insert(Account account) {
		// This remains 0 only when an exception is thrown; SQLiteDatabase.insert signals its own
		// failure with -1.
		long id = 0;
		try {
			ContentValues values = new ContentValues();
			values.put(AccountColumns.CARD_NO, account.getCardNo());
			values.put(AccountColumns.USERNAME, account.getUsername());
			values.put(AccountColumns.PASSWORD, account.getPassword());
			values.put(AccountColumns.CARD_CANRENEW, account.getCardCanRenew());
			values.put(AccountColumns.CARD_FUNCTION, account.getCardFunction());
			values.put(AccountColumns.CARD_FUNCTION_DUE_TIME,
					account.getCardFunctionDuetime());
			// card_status is an INTEGER column, unlike the other TEXT columns, and parseCursor
			// reads it back with getInt.
			values.put(AccountColumns.CARD_STATUS, account.getStatus());
			id = dbInstance.insert(AccountColumns.TABLE_NAME, null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return id;
	}

	public void modify(Account account) {
		try {
			ContentValues values = new ContentValues();
			values.put(AccountColumns.CARD_NO, account.getCardNo());
			values.put(AccountColumns.USERNAME, account.getUsername());
			values.put(AccountColumns.PASSWORD, account.getPassword());
			values.put(AccountColumns.CARD_CANRENEW, account.getCardCanRenew());
			values.put(AccountColumns.CARD_FUNCTION, account.getCardFunction());
			values.put(AccountColumns.CARD_FUNCTION_DUE_TIME,
					account.getCardFunctionDuetime());
			values.put(AccountColumns.CARD_STATUS, account.getStatus());
			// The match uses the card number from the same account, so this cannot change a card
			// number. If no row matches, nothing is written.
			dbInstance.update(AccountColumns.TABLE_NAME, values,
					AccountColumns.CARD_NO + "=?",
					new String[] { account.getCardNo() });
		} catch (Exception e) {
		}
	}

	/**
	 * Resets only card_status to 0 for the matching card and leaves the credentials and other
	 * columns unchanged. A card with no row is a no-op.
	 */
	public void modify(String cardId) {
		try {
			ContentValues values = new ContentValues();
			values.put(AccountColumns.CARD_STATUS, 0);
			dbInstance.update(AccountColumns.TABLE_NAME, values,
					AccountColumns.CARD_NO + "=?", new String[] { cardId });
		} catch (Exception e) {
		}
	}

	public void delete(String cardId) {
		try {
			dbInstance.delete(AccountColumns.TABLE_NAME,
					AccountColumns.CARD_NO + "=?", new String[] { cardId });
		} catch (Exception e) {
		}

	}

	public boolean isCached(String cardNo) {
		Cursor cursor = null;
		boolean result = false;
		try {
			cursor = dbInstance.rawQuery("select * from "
					+ AccountColumns.TABLE_NAME + " where "
					+ AccountColumns.CARD_NO + "=?",
					new String[] { cardNo });
			// True when at least one row holds this card number. Exceptions and an empty result
			// both give false.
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
	public List<Account> getAccounts() {
		Cursor cursor = null;
		try {
			// No selection or order is given, so all accounts come back in whatever order SQLite
			// returns. The result is null only after an exception and an empty list when the table
			// is empty.
			cursor = dbInstance.query(AccountColumns.TABLE_NAME, null, null,
					null, null, null, null);
			if (cursor != null) {
				List<Account> list = parseCursor(cursor);
				return list;
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return null;
	}

	public List<Account> parseCursor(Cursor cursor) {
		List<Account> list = new ArrayList<Account>();
		try {
			while (cursor.moveToNext()) {
				Account account = new Account();
				// AccountColumns._ID is the _id name from BaseColumns, reached through
				// SyncStateContract.Columns. It matches the table's INTEGER PRIMARY KEY, so each
				// Account gets its row id.
				account.setId(cursor.getInt(cursor
						.getColumnIndex(AccountColumns._ID)));
				account.setCardNo(cursor.getString(cursor
						.getColumnIndex(AccountColumns.CARD_NO)));
				account.setUsername(cursor.getString(cursor
						.getColumnIndex(AccountColumns.USERNAME)));
				account.setPassword(cursor.getString(cursor
						.getColumnIndex(AccountColumns.PASSWORD)));
				account.setCardCanRenew(cursor.getString(cursor
						.getColumnIndex(AccountColumns.CARD_CANRENEW)));
				account.setStatus(cursor.getInt(cursor
						.getColumnIndex(AccountColumns.CARD_STATUS)));
				account.setCardFunction((cursor.getString(cursor
						.getColumnIndex(AccountColumns.CARD_FUNCTION))));
				account.setCardFunctionDuetime((cursor.getString(cursor
						.getColumnIndex(AccountColumns.CARD_FUNCTION_DUE_TIME))));
				list.add(account);
			}
		} catch (Exception e) {
		}
		return list;
	}

}
