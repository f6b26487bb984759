/*
 * Holds one gallery item: ids, download and model file names, file size, coin price, and charge
 * and use flags. setData fills it from JSON, and it travels between Android components as a
 * Parcelable whose write and read order must match field for field.
 */
package com.brivirio.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.fentevia.util.UJson;

import org.json.JSONObject;

//갤러리
public class GalleryData implements Parcelable{
	public String strUID;
	public String strBookID;
	public String strDownLoad;
	public int nCoin;
	public String strTitle;
	public String strModelUrl;
	public long nSize;
	public String strCharge;
	public String strUse;
	
	public GalleryData(){}
	
	public GalleryData(Parcel in){
		readFromParcel(in);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(strUID);
		dest.writeString(strBookID);
		dest.writeString(strDownLoad);
		dest.writeInt(nCoin);
		dest.writeString(strTitle);
		dest.writeString(strModelUrl);
		dest.writeLong(nSize);
		dest.writeString(strCharge);
		dest.writeString(strUse);
	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator(){
		public GalleryData createFromParcel(Parcel in){
			return new GalleryData(in);
		}
		
		public GalleryData[] newArray(int size){
			return new GalleryData[size];
		}
	};
	
	/**
	 * Must read the same order and types that writeToParcel used, including readLong for nSize
	 * between strModelUrl and strCharge.
	 */
	private void readFromParcel(Parcel in){
		strUID = in.readString();
		strBookID = in.readString();
		strDownLoad = in.readString();
		nCoin = in.readInt();
		strTitle = in.readString();
		strModelUrl = in.readString();
		nSize = in.readLong();
		strCharge = in.readString();
		strUse = in.readString();
	}
	
	public void setData(JSONObject json){
		// The ids default to "0" rather than to an empty string when uid or bid is missing.
		strUID = UJson.getString(json, "uid", "0");
		strBookID = UJson.getString(json, "bid", "0");
		strDownLoad = UJson.getString(json, "download", "");
		nCoin = UJson.getInt(json, "coin", 0);
		strTitle = UJson.getString(json, "title", "");
		// strCharge comes from is_charge, defaulting to "N", only for items that cost coins. An
		// item with nCoin of 0 or less always gets "Y": coin 0 with is_charge "N" still gives "Y".
		if(nCoin>0)
			strCharge = UJson.getString(json, "is_charge", "N");
		else
			strCharge = "Y";
		strUse = UJson.getString(json, "is_use", "Y");
		strModelUrl = UJson.getString(json, "file_name", "");
		nSize = UJson.getLong(json, "file_size", 0L);
	}
	
	@Override
	public String toString() {
		StringBuffer strBug = new StringBuffer();
		strBug.append(" strUID : "+strUID);
		strBug.append("\n strBookID : "+strBookID);
		strBug.append("\n strDownLoad : "+strDownLoad);
		strBug.append("\n nCoin : "+nCoin);
		strBug.append("\n strTitle : "+strTitle);
		strBug.append("\n strModelUrl : "+strModelUrl);
		strBug.append("\n strCharge : "+strCharge);
		strBug.append("\n strUse : "+strUse);
		return strBug.toString();
	}
}
