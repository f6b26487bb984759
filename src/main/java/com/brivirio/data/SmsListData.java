/*
 * Holds one row of a message list: book id, sender name, image, last text, update date, last
 * message index and an sms setting, all filled from JSON. setNew then compares the stored last
 * index with an index passed in by the caller to mark the row as new.
 */
package com.brivirio.data;

import android.content.Context;

import com.brivirio.single_free.sheusurp.R;
import com.brivirio.util.UDefine;
import com.fentevia.util.UJson;

import org.apache.http.util.TextUtils;
import org.json.JSONObject;

public class SmsListData {
	public final static int SENDER_ME = 0;
	public final static int SENDER_YOU = 1;
	
	public String strImage = "";
	public String strBookID = "";
	public String strName = "";
	public String strDate = "";
	public String strText = "";
	public String strLastIndex = "";
	public String strSms = "";//SMS 잠금, 설정 값
	public boolean isNew;
	
	public void setData(Context c, JSONObject json){
		strImage = UJson.getString(json, "image", "");
		strBookID = UJson.getString(json, "bid", "");
		strName = UJson.getString(json, "name", "");
		strDate = UJson.getString(json, "update_date", "");
		strText = UJson.getString(json, "last_txt", "");
		// A last message that is an image is shown as a localized placeholder string instead of
		// its raw text.
		if(strText.indexOf(UDefine.SMS_IMAGE)==0) 
			strText = c.getString(R.string.sms_image);

		strLastIndex = UJson.getString(json, "sms_index", "");
		strSms = UJson.getString(json, "sms", "N");
	}
	
	/**
	 * isNew is true only when the stored index is greater than lastindex. An empty index counts as
	 * 0, so it gives false for any lastindex of 0 or more. A stored "12" with a lastindex of 10
	 * gives true.
	 */
	public void setNew(long lastindex){
		long newIndex = 0;
		if(!TextUtils.isEmpty(strLastIndex)){
			newIndex = Long.parseLong(strLastIndex);
		}
		isNew = (lastindex < newIndex)?true:false;
	}
	
	
	@Override
	public String toString() {
		StringBuffer strBug = new StringBuffer();
		strBug.append(" strImage : "+strImage);
		strBug.append(" strBookID : "+strBookID);
		strBug.append(" strDate : "+strDate);
		strBug.append(" strText : "+strText);
		strBug.append(" strLastIndex : "+strLastIndex);
		strBug.append(" isNew : "+isNew);
		
		return strBug.toString();
	}
}
