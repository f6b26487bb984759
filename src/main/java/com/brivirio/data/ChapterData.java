/*
 * Holds one chapter's id, title, coin values, use flag and rating, filled from JSON by setData and
 * passed between Android components as a Parcelable. The parcel is read back by position, so
 * writeToParcel and readFromParcel must keep the same field order and types.
 */
package com.brivirio.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.fentevia.util.UJson;

import org.json.JSONObject;

public class ChapterData implements Parcelable{
	public int nChapterID;
	public String strTitle;
	public int nCoin;
	public int nCoinMode;
	public int nUse;
	public int nRating;
	
	public ChapterData(){}
	
	public ChapterData(Parcel in){
		readFromParcel(in);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(nChapterID);
		dest.writeString(strTitle);
		dest.writeInt(nCoin);
		dest.writeInt(nCoinMode);
		dest.writeInt(nUse);
		dest.writeInt(nRating);
	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator(){
		public ChapterData createFromParcel(Parcel in){
			return new ChapterData(in);
		}
		
		public ChapterData[] newArray(int size){
			return new ChapterData[size];
		}
	};
	
	/**
	 * Reads in exactly the order writeToParcel wrote, so adding a field means changing both
	 * methods the same way.
	 */
	private void readFromParcel(Parcel in){
		nChapterID = in.readInt();
		strTitle = in.readString();
		nCoin = in.readInt();
		nCoinMode = in.readInt();
		nUse = in.readInt();
		nRating = in.readInt();
	}
	
	/**
	 * Missing keys fall back to UJson defaults, 0 for numbers and an empty title. Returns false
	 * only when an exception is thrown, and fields set before the failure keep their new values.
	 */
	public boolean setData(JSONObject json){
		try{
			nChapterID = UJson.getInt(json, "cid", 0);
			strTitle = UJson.getString(json, "title", "");
			nCoin = UJson.getInt(json, "coin", 0);
			nCoinMode = UJson.getInt(json, "coinmode", 0);
			// nUse is 1 only when is_use is exactly "Y", which is also the default when the key is
			// absent; "N" or "y" gives 0.
			nUse = UJson.getString(json, "is_use", "Y").equals("Y")?1:0;
			nRating = UJson.getInt(json, "rating", 0);
		}catch (Exception e) {
			System.err.println(e+" Chapter_ JsonError : "+json.toString());
			return false;
		}
		return true;
	}
	
	@Override
	public String toString() {
		StringBuffer strBug = new StringBuffer();
		strBug.append(" chapterID : "+nChapterID);
		strBug.append("\n strTitle : "+strTitle);
		strBug.append("\n nCoin : "+nCoin);
		strBug.append("\n nCoinMode : "+nCoinMode);
		strBug.append("\n nUse : "+nUse);
		strBug.append("\n nRating : "+nRating);
		return strBug.toString();
	}
}
