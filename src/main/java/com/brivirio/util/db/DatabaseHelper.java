/*
 * Opens the app's SQLite database through one shared static helper and connection. It forwards
 * queries, inserts, updates, deletes and raw SQL to that connection, and builds or rebuilds the
 * schema from MtDatabaseCreator. getInstance must run before any query method. close clears the
 * shared state, so the next getInstance opens the database again.
 */
package com.brivirio.util.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
	private final String TAG = DatabaseHelper.class.getSimpleName();
	/**
	 * Shared by every caller. All the instance methods below use this static connection, not one
	 * tied to the helper they are called on.
	 */
	private static DatabaseHelper instance;
	private static SQLiteDatabase db;

	public DatabaseHelper(Context context) {
		super(context, DatabaseCreator.DB_NAME, null, DatabaseCreator.DB_VERSION);
	}

	public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version){
		super(context, name, factory, version);
	}

	public static final DatabaseHelper getInstance(Context context) {
		if (instance == null) {
			instance = new DatabaseHelper(context);
			db = instance.getWritableDatabase();
		}
		return instance;
	}

	/**
	 * Closes the shared connection for every user, not just the caller. Call getInstance again
	 * before any further query.
	 */
	@Override
	public void close() {
		if (instance != null)
			db.close();

		instance = null;
	}

	public Cursor get(String table, String[] columns) {
		return db.query(table, columns, null, null, null, null, null);
	}

	public Cursor get(String selectQuery) {
		Cursor result = db.rawQuery(selectQuery, null);
		return result;
	}

	public long insert(String table, ContentValues values) {
		long result = db.insert(table, null, values);
		return result;
	}

	public int update(String table, ContentValues values, String where) {
		int result = db.update(table, values, where, null);
		return result;
	}

	public int delete(String table, String where) {
		int result = db.delete(table, where, null);
		return result;
	}
	
	public void exec(final String query) {
		db.execSQL(query);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		DatabaseCreator mDatabaseCreator = new MtDatabaseCreator();
		String[] strTableCreateStmt = mDatabaseCreator.getCreateTablesStmt();

		if (strTableCreateStmt == null || strTableCreateStmt.length <= 0) {
			return;
		}

		for (int i = 0; i < strTableCreateStmt.length; i++) {
			db.execSQL(strTableCreateStmt[i]);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops sms_table and recreates it, so stored messages are lost on
		// upgrade.
		db.execSQL("DROP TABLE IF EXISTS sms_table");
		onCreate(db);
	}

}
