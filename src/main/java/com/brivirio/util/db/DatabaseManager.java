/*
 * Reads and writes SMS rows per book id through the shared DatabaseHelper. It finds the newest
 * stored server index, loads up to 2000 messages oldest first, and inserts incoming messages only
 * when they are newer or have server index 0.
 */
package com.brivirio.util.db;

import android.content.Context;
import android.database.Cursor;

import com.brivirio.data.SmsData;

import java.util.ArrayList;
import java.util.List;

public class DatabaseManager {
	private final String TAG = DatabaseManager.class.getSimpleName();
	private final int LIMITCOUNT = 40;
	private DatabaseHelper db;
	private Context mContext;
	

	public DatabaseManager(Context context) {
		mContext = context;
		db = DatabaseHelper.getInstance(context);
	}

	/**
	 * Closes the shared helper, which also cuts off every other DatabaseManager still using it.
	 */
	public void destroy() {
		if (db != null) {
			db.close();
			db = null;
		}
	}
	
	/**
	 *  가장 최근 인덱스를 불러옴
	 * @param bookID
	 * @return
	 */
	public long getLastIndex(String bookID){
		// Returns the serverIndex of the row with the highest smsindex among rows whose
		// serverindex is above 0. Returns 0 when there is no such row or the query fails. Single
		// quotes in bookID are doubled so the value stays inside the SQL string literal.
		long nResult = 0;
		String OrderBy = " ORDER BY smsindex DESC limit 1";
		Cursor c = null;
		ArrayList<SmsData> mList = new ArrayList<SmsData>();
 		String sql = "SELECT * FROM " + DatabaseMt.DatabaseDefine.TABLE_SMS + " WHERE "
				+ DatabaseMt.DatabaseDefine.SMS_BOOKID + "='" + String.valueOf(bookID).replace("'", "''")
				+ "' and " + DatabaseMt.DatabaseDefine.SMS_SERVER_INDEX + " > 0 " + OrderBy;
		try {
			
 			c = db.get(sql);
			if (c.moveToFirst()) {
				if (c.getCount() > 0) {
					mList = getSmsData(c);
				}
			}
		} catch (Exception e) {
			mList = null;
		} finally {
			if (c != null) {
				if (!c.isClosed()) {
					c.close();
				}
			}
		}
		
		if(mList != null && mList.size() > 0){
			nResult = mList.get(0).serverIndex;
		}
		return nResult;
	}

	public List<SmsData> getSmsData(String bookID) {
		/**
		 * sms 최대 개수 2000개
		 */
		String OrderBy = " ORDER BY smsindex DESC limit 2000";
		Cursor c = null;
		ArrayList<SmsData> result = new ArrayList<SmsData>();
		String sql = "SELECT * FROM " + DatabaseMt.DatabaseDefine.TABLE_SMS + " WHERE "
				+ DatabaseMt.DatabaseDefine.SMS_BOOKID + "='" + String.valueOf(bookID).replace("'", "''")
				+ "' " + OrderBy;
		try {
			c = db.get(sql);
			if (c.moveToFirst()) {
				if (c.getCount() > 0) {
					result = getSmsData(c);
				}
			}
		} catch (Exception e) {
			// A query failure returns null, while no matching rows returns an empty list.
			return null;
		} finally {
			if (c != null) {
				if (!c.isClosed()) {
					c.close();
				}
			}
		}
		return result;
	}

	/**
	 * Walks every row from the cursor's first and inserts each at the front of the list. This
	 * reverses the query's DESC order, so the list runs from oldest to newest.
	 */
	protected ArrayList<SmsData> getSmsData(Cursor c) {
		ArrayList<SmsData> result = new ArrayList<SmsData>();
		int numrows = c.getCount();
		c.moveToFirst();

		for (int i = 0; i < numrows; ++i) {
			SmsData mSmsData = new SmsData();
			mSmsData.setData(c);
			result.add(0,mSmsData);
			c.moveToNext();
		}
		return result;
	}

	public void smsInsert(SmsData smsData, String bookID) {

		if (db == null) {
			return;
		}
		long nLastIndex = getLastIndex(bookID);
		// Example: if the last stored index is 15, an incoming 16 is inserted and an incoming 12
		// is dropped.
		if(nLastIndex < smsData.serverIndex){
			db.insert(DatabaseMt.DatabaseDefine.TABLE_SMS, new DatabaseValues().getSms(smsData, bookID));
		}
		else{
			// A server index of 0 is always inserted, even though getLastIndex ignores such rows.
			if(smsData.serverIndex == 0){
				db.insert(DatabaseMt.DatabaseDefine.TABLE_SMS, new DatabaseValues().getSms(smsData, bookID));
			}
		}
	}
	
	

}
