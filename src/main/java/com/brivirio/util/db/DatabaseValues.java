/*
 * Maps one SmsData and its book id onto sms_table columns for insertion. smsindex is left out, so
 * SQLite assigns it through autoincrement and each insert gets a new key.
 */
package com.brivirio.util.db;

import android.content.ContentValues;

import com.brivirio.data.SmsData;

public class DatabaseValues {

	public DatabaseValues() {
	}

	public ContentValues getSms(SmsData smsData, String bookID) {
		ContentValues values = new ContentValues();
		values.put(DatabaseMt.DatabaseDefine.SMS_SERVER_INDEX, smsData.serverIndex);
		values.put(DatabaseMt.DatabaseDefine.SMS_SENDER, smsData.nSender);
		values.put(DatabaseMt.DatabaseDefine.SMS_DATE, smsData.strDate);
		values.put(DatabaseMt.DatabaseDefine.SMS_TEXT, smsData.strText);
		values.put(DatabaseMt.DatabaseDefine.SMS_BOOKID, bookID);
		return values;
	}

}
