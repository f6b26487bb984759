/*
 * Holds one book's catalogue entry, filled from server JSON by setData and passed between Android
 * components as a Parcelable. writeToParcel and readFromParcel must list the same fields in the
 * same order and with the same types, since a Parcel carries no field names. A field added to one
 * method and not the other shifts every later value. isUse and strNextDate are never written, so a
 * copy read from a Parcel has isUse false and strNextDate null. nEventStartEp and nEventEndEp
 * bound the 1-based chapter rows that ChapterListAdapter treats as event rows.
 */
package com.brivirio.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.fentevia.util.UJson;

import org.json.JSONObject;

public class BookInfoData implements Parcelable {

	public int nRes_Version;
	public int nBooksCount;
	public String strGenreCode, strGenreName, strTitle, strStartChapterID, strNextDate, strThumb, strCterImg, strSound, strGallery, strAuthorNotice;
	public String strBookID, strCterName, strCterAge, strSex, strJob, strText, strVoice, strGraphic, strAuthor, strSingleApp, strTstoreCode, strSms;
	public String strEnding, strNew, strUp, strJP, strUS, strCN;
	public boolean isUse;

	/**
	 * With start_ep and end_ep both defaulting to 0, no row number from 1 up falls inside the
	 * range. A book without event data therefore shows no event icons.
	 */
	public String strEventType, strEventStartDate, strEventEndDate;
	public int nEventStartEp, nEventEndEp;
	
	public BookInfoData(){}

	public BookInfoData(Parcel in){
    	readFromParcel(in);
	}
	
	public static final Creator CREATOR = new Creator() {
        @Override
        public BookInfoData createFromParcel(Parcel in) {
            return new BookInfoData(in);
        }

        @Override
        public BookInfoData[] newArray(int size) {
            return new BookInfoData[size];
        }
    };

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(nRes_Version);
		dest.writeString(strGenreCode);
		dest.writeString(strGenreName);
		dest.writeString(strBookID);
		dest.writeString(strStartChapterID);
		dest.writeString(strThumb);
		dest.writeString(strCterImg);
		dest.writeString(strSound);
		dest.writeString(strGallery);
		dest.writeString(strCterName);
		dest.writeString(strCterAge);
		dest.writeString(strSex);
		dest.writeString(strJob);
		dest.writeString(strText);
		dest.writeString(strVoice);
		dest.writeString(strGraphic);
		dest.writeString(strAuthor);
		dest.writeString(strSingleApp);
		dest.writeString(strTstoreCode);
		dest.writeString(strEnding);
		dest.writeString(strSms);
		dest.writeString(strNew);
		dest.writeString(strUp);
		dest.writeString(strTitle);
		dest.writeString(strUS);
		dest.writeString(strJP);
		dest.writeString(strCN);
		dest.writeString(strAuthorNotice);

		// The event fields and nBooksCount are written last, and readFromParcel reads them back in
		// the same positions.
		dest.writeString(strEventType);
		dest.writeString(strEventStartDate);
		dest.writeString(strEventEndDate);
		dest.writeInt(nEventStartEp);
		dest.writeInt(nEventEndEp);
		dest.writeInt(nBooksCount);
	}

	private void readFromParcel(Parcel in) {
		nRes_Version = in.readInt();
		strGenreCode = in.readString();
		strGenreName = in.readString();
        strBookID = in.readString();
        strStartChapterID = in.readString();
        strThumb = in.readString();
        strCterImg = in.readString();
        strSound = in.readString();
        strGallery = in.readString();
        strCterName = in.readString();
        strCterAge = in.readString();
        strSex = in.readString();
        strJob = in.readString();
        strText = in.readString();
        strVoice = in.readString();
        strGraphic = in.readString();
        strAuthor = in.readString();
        strSingleApp = in.readString();
        strTstoreCode = in.readString();
        strEnding = in.readString();
        strSms = in.readString();
        strNew = in.readString();
        strUp = in.readString();
        strTitle = in.readString();
        strUS = in.readString();
        strJP = in.readString();
        strCN = in.readString();     
        strAuthorNotice = in.readString();

        strEventType = in.readString();
        strEventStartDate = in.readString();
        strEventEndDate = in.readString();
        nEventStartEp = in.readInt();
        nEventEndEp = in.readInt();
        nBooksCount = in.readInt();
	}
	
	public void setData(JSONObject json){
		// Only the exact string Y counts as in use. A missing status defaults to Y, while N or a
		// lowercase y gives false.
		isUse = UJson.getString(json, "status", "Y").equals("Y");
		nRes_Version = UJson.getInt(json, "res_ver", 0);	
		strGenreCode = UJson.getString(json, "gcode", "");
		strGenreName = UJson.getString(json, "gname", "");
		strBookID = UJson.getString(json, "bid", "");
		strStartChapterID = UJson.getString(json, "cid", "");
		strCterName = UJson.getString(json, "hrname", "");
		strCterAge = UJson.getString(json, "hrage", "");
		strSex = UJson.getString(json, "hrsex", "");
		strJob = UJson.getString(json, "hrjob", "");
		strText = UJson.getString(json, "bookhelp", "");
		strVoice = UJson.getString(json, "voice", "");
		strGraphic = UJson.getString(json, "graphic", "");
		strAuthor = UJson.getString(json, "author", "");
		strSingleApp = UJson.getString(json, "single_app", "");
		strTstoreCode = UJson.getString(json, "tstore_code", "");
		// The key endding is read exactly as spelled. When absent, endding, newbook and upbook
		// default to Y, and sms, us, jp and cn default to N.
		strEnding = UJson.getString(json, "endding", "Y");
		strSms = UJson.getString(json, "sms", "N");
		strNew = UJson.getString(json, "newbook", "Y");
		strUp = UJson.getString(json, "upbook", "Y");
		strTitle= UJson.getString(json, "title", "");
		// Spaces are stripped from update before it is appended to the image URLs below.
		String strUpdate = UJson.getString(json, "update", "").replaceAll(" ", "");
		strThumb = UJson.getString(json, "thumb", "");
		strCterImg = UJson.getString(json, "cimg", "");	
		strSound = UJson.getString(json, "snd", "");
		strGallery = UJson.getString(json, "gallery", "");
		strUS = UJson.getString(json, "us", "N");
		strJP = UJson.getString(json, "jp", "N");
 		strCN = UJson.getString(json, "cn", "N");
		strAuthorNotice = UJson.getString(json, "notice", "");
		
		// Example: thumb a.png with update v 3 becomes a.png?d=v3. An empty update still appends
		// ?d=, while an empty thumb or cimg is left empty.
		if(!TextUtils.isEmpty(strThumb)) {
			strThumb = strThumb + "?d=" + strUpdate;
		}

		if(!TextUtils.isEmpty(strCterImg)) {
			strCterImg = strCterImg + "?d=" + strUpdate;
		}

		strEventType = UJson.getString(json, "e_type", "");
		strEventStartDate = UJson.getString(json, "start_date", "");
		strEventEndDate = UJson.getString(json, "end_date", "");
		nEventStartEp = UJson.getInt(json, "start_ep", 0);
		nEventEndEp = UJson.getInt(json, "end_ep", 0);
		nBooksCount = UJson.getInt(json, "books_cnt", 0);
	}
	
	/**
	 * When strData is not valid JSON, the JSONObject constructor throws before any field is
	 * touched. The object keeps its old values, the error is logged and false is returned.
	 */
	public boolean setData(String strData) {
		boolean bRet = false;
		try {
			JSONObject json = new JSONObject(strData);
			setData(json);
			bRet = true;
		}catch(Exception e) {
			System.err.println(e + " BookInfoData_JsonError : "  + strData);
		}
		
		return bRet;
	}
	
	/**
	 * This is a debug dump, and it does not print strSound or strGallery.
	 */
	public String toString() {
		StringBuffer strBug = new StringBuffer();
		strBug.append(" bookID : " + strBookID);
		strBug.append("\n strGenreCode : " + strGenreCode);
		strBug.append("\n strGenreName : " + strGenreName);
		strBug.append("\n isUse : " + isUse);
		strBug.append("\n nRes_Version : " + nRes_Version);
		strBug.append("\n strStartChapterID : " + strStartChapterID);
		strBug.append("\n strThumb : " + strThumb);
		strBug.append("\n strCterImg : " + strCterImg);
		strBug.append("\n strCterName : " + strCterName);
		strBug.append("\n strCterAge : " + strCterAge);
		strBug.append("\n strSex : " + strSex);
		strBug.append("\n strJob : " + strJob);
		strBug.append("\n strText : " + strText);
		strBug.append("\n strVoice : " + strVoice);
		strBug.append("\n strGraphic: " + strGraphic);
		strBug.append("\n strAuthor : " + strAuthor);
		strBug.append("\n strSingleApp : " + strSingleApp);
		strBug.append("\n strTstoreCode : " + strTstoreCode);
		strBug.append("\n strEnding : " + strEnding);
		strBug.append("\n strSms : " + strSms);
		strBug.append("\n strNew : " + strNew);
		strBug.append("\n strUp : " + strUp);
		strBug.append("\n strTitle : " + strTitle);
		strBug.append("\n strUS : " + strUS);
		strBug.append("\n strJP : " + strJP);
		strBug.append("\n strCN : " + strCN);
		strBug.append("\n strAuthorNotice : " + strAuthorNotice);
		strBug.append("\n strEventType : " + strEventType);
		strBug.append("\n strEventStartDate : " + strEventStartDate);
		strBug.append("\n strEventEndDate : " + strEventEndDate);
		strBug.append("\n nEventStartEp : " + nEventStartEp);
		strBug.append("\n nEventEndEp : " + nEventEndEp);
		strBug.append("\n nBooksCount : " + nBooksCount);
		
		
		return strBug.toString();
	}

}
