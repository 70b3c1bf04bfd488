/*
 * Wraps one SQLite table of post details in static methods. Every column is text, and id is the
 * primary key. init must run before any other call, because open reads the shared DataBaseHelper;
 * getValuesForKey is the only method that calls init itself. Writes go through
 * addPostDetailsToTable, which replaces any row with the same id. Reads go through
 * getValuesForKey, which selects the distinct values of one column, filtered by equality on other
 * columns. Raising DATABASE_VERSION drops and recreates the table, which loses every stored row.
 */
package com.zalnolin.persistance;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class DBAdapter {

	public static final String LOG_TAG = "DBAdapter";

	// DATABASE NAME
	public static final String DATABASE_NAME = "DB_sqllite";

	// TABLES
	public static final String POST_DETAILS_TABLE = "post_details";

	// COLUMNS
	public static final String COLUMN_ID = "id";
	public static final String COLUMN_CATEGORY = "category";
	public static final String COLUMN_BRAND = "brand";
	public static final String COLUMN_MODEL = "model";
	public static final String COLUMN_VARIANT = "variant";
	public static final String COLUMN_PRICE = "price";
	public static final String COLUMN_HDD = "hdd";
	public static final String COLUMN_RAM = "ram";
	public static final String COLUMN_PROCESSOR = "processor";

	// DATABASE VERSION
	public static final int DATABASE_VERSION = 1;

	private static final String[] ALL_TABLES = { POST_DETAILS_TABLE };

	/**
	 * Shared by all callers. init sets it once, and nothing in this class resets it.
	 */
	private static DataBaseHelper DBHelper = null;

	protected DBAdapter() {

	}

	/**
	 * Only the first call's Context is used; later calls do nothing while the helper exists.
	 */
	public static void init(Context context) {
		// Create The Helper
		if (DBHelper == null) {
			DBHelper = new DataBaseHelper(context);
		}
	}

	/**
	 * Gets the database through open, which may open it first, and then closes it. Does nothing if
	 * init never ran.
	 */
	public static void close() {
		if (DBHelper != null) {
			SQLiteDatabase db = open();
			db.close();
		}
	}

	/**
	 * Open Writable Database
	 * 
	 * @throws SQLException
	 */
	private synchronized static SQLiteDatabase open() throws SQLException {
		// Static synchronized, so it locks the class while fetching the database. It throws a
		// NullPointerException if init has not run.
		return DBHelper.getWritableDatabase();
	}

	private static String sqlEscapeString(String aString) {
		String aReturn = "";

		if (null != aString) {
			aReturn = DatabaseUtils.sqlEscapeString(aString);
			// DatabaseUtils wraps the text in single quotes and doubles any inner quote, so O'Neil
			// becomes 'O''Neil'. Stripping the outer pair leaves O''Neil for the caller to quote
			// itself. A null input returns the empty string.
			aReturn = aReturn.substring(1, aReturn.length() - 1);
		}

		return aReturn;
	}

	/**
	 * Clear Old data
	 */
	public static void clearOldData() {
		// Removes every row but keeps the table and its schema.
		SQLiteDatabase db = open();
		db.execSQL("DELETE FROM  " + POST_DETAILS_TABLE);
	}

	public static void printSqlLiteDbTable() {
		SQLiteDatabase db = open();
		Cursor cursor = db.rawQuery("SELECT * FROM " + POST_DETAILS_TABLE, null);

		try {
			// On an empty table moveToFirst returns false, so the loop never runs; the finally
			// block still closes the cursor.
			if (cursor != null && cursor.moveToFirst()) {
				do {

				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Every column, including price, ram and hdd, is text, so filters compare strings. IF NOT
	 * EXISTS lets this run again without error.
	 */
	private static final String CREATE_POST_DETAILS_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ POST_DETAILS_TABLE
			+ "("
			+ COLUMN_ID
			+ " text PRIMARY KEY, "
			+ COLUMN_CATEGORY
			+ " text, "
			+ COLUMN_BRAND
			+ " text, "
			+ COLUMN_MODEL
			+ " text, "
			+ COLUMN_VARIANT
			+ " text, "
			+ COLUMN_PRICE
			+ " text, "
			+ COLUMN_HDD
			+ " text, "
			+ COLUMN_RAM
			+ " text, " + COLUMN_PROCESSOR + " text);";

	private static class DataBaseHelper extends SQLiteOpenHelper {

		DataBaseHelper(Context context) {
			// The helper calls onUpgrade when the stored version is lower than DATABASE_VERSION.
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {

			try {
				db.execSQL(CREATE_POST_DETAILS_TABLE);
			} catch (Exception e) {
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// No migration takes place. Each table in ALL_TABLES is dropped, with its rows, and
			// then rebuilt through onCreate.
			for (String table : ALL_TABLES) {
				db.execSQL("DROP TABLE IF EXISTS " + table);
			}
			this.onCreate(db);
		}
	}

	/**
	 * Add/Insert post details
	 * 
	 * @param vals
	 */
	public static void addPostDetailsToTable(Map<String, String> vals) {
		try {
			ContentValues cVal = new ContentValues();

			// Map keys must be column names. Entries with a null value are left out, so under
			// REPLACE those columns become NULL in the new row. For example, with an existing row
			// id=7, price=100, the map {id:7, brand:X, price:null} leaves price NULL.
			for (Iterator<Entry<String, String>> itr = vals.entrySet()
					.iterator(); itr.hasNext();) {
				Entry<String, String> entry = itr.next();
				if (entry.getValue() != null) {
					String key = entry.getKey();
					String value = entry.getValue();
					cVal.put(key, value);
				}
			}

			// An empty map, or one with only null values, returns without opening the database.
			if (cVal.size() == 0)
				return;

			SQLiteDatabase db = open();
			// CONFLICT_REPLACE deletes any row with the same id and inserts this one.
			db.insertWithOnConflict(POST_DETAILS_TABLE, null, cVal,
					SQLiteDatabase.CONFLICT_REPLACE);

		} catch (Exception e) {
			// Exceptions are printed and swallowed, so the caller gets no sign of failure.
			e.printStackTrace();
		}
	}

	/**
	 * get all values for the column with a condition defined by selection key.
	 * 
	 * @param selectionCol
	 * @param selectionKeysValues
	 */
	public static ArrayList<String> getValuesForKey(Context context,
			String selectionCol, Map<String, String> selectionKeysValues) {
		if (DBHelper == null) {
			init(context);
		}

		StringBuilder query = new StringBuilder();
		query.append("SELECT ");
		query.append("distinct ");
		query.append(selectionCol);
		query.append(" FROM ");
		query.append(POST_DETAILS_TABLE);
		// WHERE 1 is always true, so every filter can start with AND. An empty map returns all
		// distinct values. Example: brand with {category: laptop} gives SELECT distinct brand FROM
		// post_details WHERE 1 AND category='laptop'.
		query.append(" WHERE 1");

		for (Iterator<Entry<String, String>> itr = selectionKeysValues
				.entrySet().iterator(); itr.hasNext();) {
			Entry<String, String> entry = itr.next();
			// A null value drops that filter; it does not match NULL rows.
			if (entry.getValue() != null) {
				String key = entry.getKey();
				String value = sqlEscapeString(entry.getValue());
				// Only the value is escaped; the key and selectionCol are appended as given, so
				// both must be column names.
				query.append(" AND ").append(key);
				query.append("=").append("'").append(value).append("'");
			}
		}

		ArrayList<String> result = new ArrayList<String>();
		SQLiteDatabase db = open();
		Cursor cursor = db.rawQuery(query.toString(), null);
		try {
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						String resultVal = cursor.getString(cursor
								.getColumnIndex(selectionCol));
						result.add(resultVal);
					} while (cursor.moveToNext());
				}
			}

		} catch (Exception e) {
			// A read error is printed, and the values collected so far are still returned.
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	public static void deleteUserData() {
		SQLiteDatabase db = open();
		// Same effect as clearOldData, through the delete API instead of raw SQL.
		db.delete(POST_DETAILS_TABLE, null, null);
	}
}
