/*
 * Parses one chapter's JSON into scalar fields, a list of PageData pages, gift texts and sound
 * names. setData empties all three lists first, so a reused object never mixes two chapters. It
 * returns false only when an exception escapes, after logging the raw string; fields already read
 * before the failure stay set. The next chapter ID comes from the caller, not from the JSON.
 */
package com.brivirio.data;

import android.text.TextUtils;

import com.brivirio.util.UDefine;
import com.fentevia.util.UJson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookData {
	public String strBookID, strChapterID, strTitle, strNextChapterID, strDownUrl, strSharedUrl;
	public int nCoin, nNextCoin, nCoinMode, nNextCoinMode;
	
	public ArrayList<String> arrGiftList = new ArrayList<String>();
	public ArrayList<String> arrSoundList = new ArrayList<String>();
	public ArrayList<PageData> mPageDataList = new ArrayList<PageData>();
	
	public boolean setData(String strNID, String strData) {

		arrGiftList.clear();
		arrSoundList.clear();
		mPageDataList.clear();
		
		boolean bRet = false;
		try {
			JSONObject json = new JSONObject(strData);
			strBookID = UJson.getString(json, "bid", "");
			strChapterID = UJson.getString(json, "cid", "");
			strNextChapterID = strNID;
			
			strTitle = UJson.getString(json, "title", "");
			strDownUrl = UJson.getString(json, "down_url", "");
			strSharedUrl = UJson.getString(json, "shared_url", "");
			nCoin = UJson.getInt(json, "coin", 0);
			nNextCoin = UJson.getInt(json, "ncoin", 0);
			nCoinMode = UJson.getInt(json, "coinmode", 0);
			nNextCoinMode = UJson.getInt(json, "ncoinmode", 0);
			setPageData(json);
			setGift(UJson.getJSONArray(json, "giftnames"));
			setSound(UJson.getJSONArray(json, "telsounds"));
			bRet = true;
		} catch(Exception e) {
			System.err.println(e + " BookData_JsonError : "  + strData);
		}
		
		return bRet;
	}
	
	/**
	 * Collects each element's snd value and skips empty or missing ones, so
	 * [{"snd":"a"},{},{"snd":"b"}] gives a and b. An exception ends the loop silently and keeps
	 * whatever was already added.
	 */
	public void setSound(JSONArray jarr) {
		try {
			if(jarr != null && jarr.length() > 0) {
				String strSnd = "";
				for(int i = 0; i < jarr.length(); i++) {
					strSnd = UJson.getString(jarr.getJSONObject(i), "snd", "");
					if(!TextUtils.isEmpty(strSnd)) {
						arrSoundList.add(strSnd);
					}
				}
			}
		}catch(Exception e) {}
	}
	
	/**
	 * Works like setSound but reads txt, so the same skipping and partial-result rules apply.
	 */
	public void setGift(JSONArray jarr) {
		try {
			if(jarr != null && jarr.length() > 0) {
				String strGift = "";
				for(int i = 0; i < jarr.length(); i++) {
					strGift = UJson.getString(jarr.getJSONObject(i), "txt", "");
					if(!TextUtils.isEmpty(strGift)) {
						arrGiftList.add(strGift);
					}
				}
			}
		}catch(Exception e) {}
	}
	
	/**
	 * A page that throws while being built is skipped, so list indices can fall behind the indices
	 * of the JSON page array.
	 */
	public void setPageData(JSONObject json) {
		JSONArray jarr = UJson.getJSONArray(json, "page");
		if(jarr != null) {
			for(int i = 0; i < jarr.length(); i++) {

				PageData pageData = null;

				try {
					JSONObject json_Page = jarr.getJSONObject(i);

					JSONObject json_Reply = null;
					String strEvent = UJson.getString(json_Page, "event", "");
					// The event name is a key into the whole chapter object, not into the page: a
					// page with "event":"ev1" gets json["ev1"] as its reply. Each such page also
					// writes the shared static UDefine.SAVE_REPLY_CTER.
					if(!TextUtils.isEmpty(strEvent)) {
						UDefine.SAVE_REPLY_CTER = UDefine.SAVE_CTER;
						json_Reply = UJson.getJSONObject(json, strEvent);
					}

					pageData = new PageData(json_Page, json_Reply, false);
				} catch (Exception e) {
					System.err.println("e : " + e);
				}
			
				if (pageData != null) {
					mPageDataList.add(pageData);
				}
			}
		}
	}
	
	public String toString() {
		StringBuffer strBug = new StringBuffer();
		
		strBug.append(" bookID : " + strBookID);
		strBug.append("\n chapterID : " + strChapterID);
		strBug.append("\n nextChapterID : " + strNextChapterID);
		strBug.append("\n strTitle : " + strTitle);
		strBug.append("\n strDownUrl : " + strDownUrl);
		
		for(int i = 0; i < mPageDataList.size(); i++) {
			strBug.append("\n mPageDataList[" + i + "] : " + mPageDataList.get(i).toString());
		}
		
		return strBug.toString();
	}
}
