/*
 * Holds the SMS table name and its column names, which the schema, the queries and the insert
 * values all share. The nested class cannot be instantiated.
 */
package com.brivirio.util.db;

public final class DatabaseMt {

	public static final class DatabaseDefine {
		public static final String TABLE_SMS = "sms_table";
		
		public static final String SMS_INDEX = "smsindex";
		public static final String SMS_SENDER = "smssender"; 
		public static final String SMS_BOOKID = "bid";
		public static final String SMS_DATE = "smsdate";
		public static final String SMS_TEXT = "smstext";
		public static final String SMS_SERVER_INDEX = "serverindex";
		
		private DatabaseDefine() {
		}
	}
}
