/*
 * Builds one text message from a database cursor row. The message is marked as an image when its
 * text starts with UDefine.SMS_IMAGE, and for received images a lips price is read from a "?lips="
 * suffix.
 */
package com.brivirio.data;

import android.database.Cursor;

import com.brivirio.util.UDefine;
import com.fentevia.util.UUtil;

public class SmsData {
	public final static int SENDER_ME = 0;
	public final static int SENDER_YOU = 1;
	
	public int nIndex = 0;
	public int nSender = 0; //0 : 나, 1 : 너
	public String strDate = "";
	public String strText = "";
	public String strImage = "";
	public boolean isImage = false;
	public boolean isPaid = false;//유료 구분
	public int nLips = 0;
	
	public long serverIndex;
	
	
	public void setData(Cursor c){
		nIndex = c.getInt(c.getColumnIndex("smsindex"));	
		nSender = (c.getInt(c.getColumnIndex("smssender")));
		strDate = (c.getString(c.getColumnIndex("smsdate")));
		strText = (c.getString(c.getColumnIndex("smstext")));
		serverIndex = c.getLong(c.getColumnIndex("serverindex"));
		
		if(strText.indexOf(UDefine.SMS_IMAGE)==0){
			strImage = strText.replaceAll(UDefine.SMS_IMAGE, "");
			isImage = true;
		}
		
		// Only images from the other side can be paid. Text made of SMS_IMAGE followed by
		// "a.jpg?lips=5" gives strImage "a.jpg", isPaid true and nLips 5.
		if(nSender==SENDER_YOU && isImage){
			String strPaid = "?lips=";
			if(strText.indexOf(strPaid)>0){
				isPaid = true;
				String strLips = strText.substring(strText.lastIndexOf(strPaid)+strPaid.length(), strText.length());
				nLips = UUtil.getInteger(strLips);				
				strImage = strImage.substring(0, strImage.lastIndexOf(strPaid));
			}
		}
	}
}
