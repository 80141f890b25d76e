/*
 * Holds the table and column names for the four cache tables that DBHelper creates, one nested
 * class per table. The strings must match DBHelper's CREATE TABLE statements exactly, because the
 * cache classes build their queries and ContentValues from these constants. Each group implements
 * SyncStateContract.Columns, which supplies the _ID name for the integer primary key.
 * PdzxInfoColumns extends EBookInfoColumns, so both book tables share one set of column names.
 */
package com.garvolix.reader.db;

import android.provider.SyncStateContract;

public class DBConstant {

	public class AccountColumns implements SyncStateContract.Columns {

		public static final String TABLE_NAME = "Account";
		public static final String ID = "id";
		public static final String CARD_NO = "cardno";
		public static final String USERNAME = "username";
		public static final String PASSWORD = "password";
		public static final String CARD_CANRENEW = "card_canrenew";
		public static final String CARD_STATUS = "card_status";
		public static final String CARD_FUNCTION = "card_function";
		public static final String CARD_FUNCTION_DUE_TIME = "card_function_duetime";

	}

	public class EBookInfoColumns implements SyncStateContract.Columns {

		public static final String TABLE_NAME = "EBook";
		public static final String EBOOK_ID = "ebook_id";
		public static final String EBOOK_TITLE = "ebook_title";
		public static final String EBOOK_AUTHOR = "ebook_author";
		public static final String EBOOK_RESID = "ebook_resid";
		public static final String EBOOK_ISBN = "ebook_isbn";
		public static final String EBOOK_PUBLISHER = "ebook_publisher";
		public static final String EBOOK_PLACE = "ebook_place";
		public static final String EBOOK_CLASSA = "ebook_classa";
		public static final String EBOOK_CLASSC = "ebook_classc";
		public static final String EBOOK_DATE = "ebook_date";
		public static final String EBOOK_COVER = "ebook_cover";
		/**
		 * This names the card_id column, while the Account table stores its card number as cardno,
		 * so the two CARD_NO constants cannot be swapped.
		 */
		public static final String CARD_NO = "card_id";

	}

	public class PdzxInfoColumns extends EBookInfoColumns {

		/**
		 * This hides the inherited TABLE_NAME, so PdzxInfoColumns.TABLE_NAME resolves to PdzxBook
		 * while every other column name comes from EBookInfoColumns.
		 */
		public static final String TABLE_NAME = "PdzxBook";

		public static final String PATH_URL = "path_url";

	}

	public class EBookImgPathColumns implements SyncStateContract.Columns {

		public static final String TABLE_NAME = "EBook_Img_Path";
		public static final String CARD_NO = "card_id";
		public static final String EBOOK_ISBN = "ebook_isbn";
		public static final String EBOOK_PATH = "ebook_path";

	}

}
