/*
 * Supplies the single CREATE TABLE statement for sms_table. DatabaseHelper runs it when the
 * database is first created and again after an upgrade drops the table.
 */
package com.brivirio.util.db;

public class MtDatabaseCreator implements DatabaseCreator {
	private final String CREATE_TABLE = "CREATE TABLE ";

	 
	/**
	 * smsindex autoincrements as the primary key and sets the storage order the queries sort by.
	 * serverindex must be non-null on every insert.
	 */
	private final String TABLE_CREATE_SMS = CREATE_TABLE
			+ DatabaseMt.DatabaseDefine.TABLE_SMS + " ( "
			+ DatabaseMt.DatabaseDefine.SMS_INDEX + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT"
			+ ", " + DatabaseMt.DatabaseDefine.SMS_SENDER + " INT" + ", " + DatabaseMt.DatabaseDefine.SMS_BOOKID + " VARCHAR(10)"
			+ ", " + DatabaseMt.DatabaseDefine.SMS_DATE + " VARCHAR(20)" + ", " + DatabaseMt.DatabaseDefine.SMS_TEXT + " VARCHAR(255)"
			+ ", " + DatabaseMt.DatabaseDefine.SMS_SERVER_INDEX + " INTEGER NOT NULL"
			+ " );";

	public MtDatabaseCreator() {
	}

	@Override
	public String[] getCreateTablesStmt() {
		String[] result = { TABLE_CREATE_SMS };

		return result;
	}
}
