/*
 * Parses one reply line from JSON into background, character, text, event index, sound and
 * vibration. An empty bg or cter inherits the value in UDefine's SAVE_BG or SAVE_CTER, and each
 * call stores its result there for the next parse, sharing that state with page parsing.
 */
package com.brivirio.data;

import android.text.TextUtils;

import com.brivirio.util.UDefine;
import com.fentevia.util.UJson;

import org.json.JSONObject;

//리플 데이터
public class ReplyData {
	public String strBg;
	public String strCter; 
	public String strSound;
	public int nVib;
	public String strScript;
	public int nIndex;
	public boolean isBgFadeIn;//이미지 페이드 인 구분을 위해 사용된다
	
	public ReplyData(){}	
	
	public ReplyData(JSONObject json){
		setData(json);
	}
	
	public void setData(JSONObject json){
		strBg = UJson.getString(json, "bg", "");
		if(TextUtils.isEmpty(strBg)){
			if(!TextUtils.isEmpty(UDefine.SAVE_BG)){
				strBg = UDefine.SAVE_BG;
			}
		}
		// Unlike page parsing, a value without a dot is kept as it is, and the character is saved
		// to the normal page slot rather than the reply slot.
		UDefine.SAVE_BG = strBg;
		
		strCter = UJson.getString(json, "cter", "");
		if(TextUtils.isEmpty(strCter)){
			if(!TextUtils.isEmpty(UDefine.SAVE_CTER)){
				strCter = UDefine.SAVE_CTER;
			}
		}
		UDefine.SAVE_CTER = strCter;
		
		strScript = UJson.getString(json, "txt", "");		
		nIndex = UJson.getInt(json, "event", 0);		
		strSound = UJson.getString(json, "snd", "");
		nVib = UJson.getInt(json, "vib", 0);
	}
	
	@Override
	public String toString() {
		StringBuffer strBug = new StringBuffer();
		strBug.append(" strCter : "+strCter);
		strBug.append("\n strScript : "+strScript);
		
		return strBug.toString();
	}
}
