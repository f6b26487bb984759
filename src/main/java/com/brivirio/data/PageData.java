/*
 * Parses one script page from JSON: background, music, character image, effect, speaker name,
 * text, heart points and event index, plus an optional EventData built from a second JSON object.
 * Empty asset fields inherit the last value kept in the shared UDefine SAVE_ fields, and each
 * parse writes its result back there, so pages must be parsed in display order for this carry-over
 * to hold. Reply pages and normal pages keep separate saved character and effect values, while
 * background and music are shared by both.
 */
package com.brivirio.data;

import android.text.TextUtils;

import com.brivirio.util.UDefine;
import com.fentevia.util.UJson;
import com.fentevia.util.UUtil;

import org.json.JSONObject;

//페이지 데이터
public class PageData {
	public String strBg;
	public String strBgm;
	public String strCter; 
	public String strEff;
	public String strName;
	public String strSound;
	public int nVib;
	public String strScript;
	public int nHeartPoint;
	public int nIndex;
	private boolean isReply;
	public boolean isBgFadeIn;//이미지 페이드 인 구분을 위해 사용된다
	
	public EventData mEventData;
	
	public PageData(){}
	
	public PageData(JSONObject json, boolean isreply){
		setData(json, null, isreply);
	}
	
	public PageData(JSONObject json, JSONObject eventJson, boolean isreply){
		setData(json, eventJson, isreply);
	}
	
	public void setData(JSONObject json, JSONObject eventJson, boolean isreply){
		this.isReply = isreply;
		if(json!=null){
			strBg = UJson.getString(json, "bg", "");
			if(TextUtils.isEmpty(strBg)){
				if(!TextUtils.isEmpty(UDefine.SAVE_BG)){
					strBg = UDefine.SAVE_BG;
				}
			}else{
				// A non-empty value without a dot is cleared, and that empty value is then saved,
				// so the next page will not inherit the old background either.
				if(strBg.indexOf(".")<0)strBg = "";				
			}
			UDefine.SAVE_BG = strBg;
			
			strCter = UJson.getString(json, "cter", "");
			if(TextUtils.isEmpty(strCter)){
				if(isReply){
					if(!TextUtils.isEmpty(UDefine.SAVE_REPLY_CTER)){
						strCter = UDefine.SAVE_REPLY_CTER;	
					}	
				}else{
					if(!TextUtils.isEmpty(UDefine.SAVE_CTER)){
						strCter = UDefine.SAVE_CTER;	
					}	
				}
			}else{
				if(strCter.indexOf(".")<0) strCter = "";				
			}
			
			strEff = UJson.getString(json, "effect", "");
			if(TextUtils.isEmpty(strEff)){
				if(isReply){
					if(!TextUtils.isEmpty(UDefine.SAVE_REPLY_EFFECT)){
						strEff = UDefine.SAVE_REPLY_EFFECT;	
					}	
				}else{
					if(!TextUtils.isEmpty(UDefine.SAVE_EFFECT)){
						strEff = UDefine.SAVE_EFFECT;	
					}	
				}
			}else{
				if(strEff.indexOf(".")<0) strEff = "";				
			}
			
			// The values are saved after the fallback, so a page with an empty field passes the
			// previous value on to the next page of the same kind.
			if(isReply){
				UDefine.SAVE_REPLY_CTER = strCter;
				UDefine.SAVE_REPLY_EFFECT = strEff;	
			}else{
				UDefine.SAVE_CTER = strCter;
				UDefine.SAVE_EFFECT = strEff;
			}
			
			strBgm = UJson.getString(json, "bgm", "");
			if(TextUtils.isEmpty(strBgm)){
				if(!TextUtils.isEmpty(UDefine.SAVE_BGM)){
					strBgm = UDefine.SAVE_BGM;
				}
			}else{
				if(strBgm.indexOf(".")<0)strBgm = "";				
			}
			UDefine.SAVE_BGM = strBgm;
			
			strSound = UJson.getString(json, "snd", "");
			nVib = UJson.getInt(json, "vib", 0);
			
			String script = UJson.getString(json, "txt", "");
			// A leading bracket holds the speaker name: "[Guide]Hello" gives strName "Guide" and
			// script "Hello". If the text starts with "[" but has no "]", strName is left as it
			// was and the text is kept whole.
			if(script.indexOf("[")==0){
				if(script.indexOf("]")>0){
					strName = script.substring(1, script.indexOf("]"));
					script = script.substring(script.indexOf("]")+1,script.length());
				}
			}else{
				strName = "";
			}
			
			
			// A later bracket holds heart points, read from after the first "[" up to the last
			// character, which is dropped as the expected "]": "Hello[3]" gives 3 and strScript
			// "Hello".
			if(script.lastIndexOf("[")>0){
				nHeartPoint = UUtil.getInteger(script.substring(script.indexOf("[")+1, script.length()-1));
				strScript = script.substring(0, script.indexOf("["));
			}else{
				strScript = script;
			}
			
			// Zero heart points, including text with no bracket, become 1, so a parsed page never
			// has 0.
			if(nHeartPoint==0)nHeartPoint=1;
			
			nIndex = UJson.getInt(json, "event", 0);
			
			if(eventJson!=null){
				mEventData = new EventData(eventJson);
				// The saved reply character is cleared after the event and its replies are built,
				// so the next group of replies starts with no inherited character.
				UDefine.SAVE_REPLY_CTER = "";//이벤트 생성 후 리플 캐릭터 초기화
			}
		}
	}
	
	
	@Override
	public String toString() {
		StringBuffer strBug = new StringBuffer();
		strBug.append(" strBg : "+strBg);
		strBug.append("\n strBgm : "+strBgm);
		strBug.append("\n strCter : "+strCter);
		strBug.append("\n strSound : "+strSound);
		strBug.append("\n strName : "+strName);
		strBug.append("\n nVib : "+nVib);
		strBug.append("\n strScript : "+strScript);
		if(mEventData!=null){
			strBug.append("\n mEventData : "+mEventData.toString());
		}
		
		return strBug.toString();
	}
}
