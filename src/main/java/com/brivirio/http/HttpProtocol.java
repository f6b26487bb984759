/*
 * Builds the form parameter lists for this app's HTTP API calls: each public method creates and
 * returns a new Vector of name/value pairs for a caller to send, so the methods share no mutable
 * state and can be called in any order. Most lists include a device_enc entry made by
 * getEncryptDeviceID, which runs the UUID from UUtil.getDevicesUUID through Util.getByteEncrypt
 * and then Base64. The same routine also encodes the colon-joined strings of getCoinChargeTstore
 * and getLeave. The only outside state read is the cheat flag of the MyApplication singleton.
 */
package com.brivirio.http;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.brivirio.single_free.sheusurp.MyApplication;
import com.brivirio.util.Util;
import com.fentevia.net.http.HttpDefProtocol;
import com.fentevia.util.UUtil;

import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class HttpProtocol implements HttpDefProtocol {

	/**
	 * Sent as app_code by getVersion, setPushId and setAgreementChild, and joined into the encoded
	 * data string of getLeave.
	 */
	public static final String APP_CODE			= "bp_secret_love";
	/**
	 * Result code strings; APP_NODATA equals the "0" that HttpResultData keeps as rcode by
	 * default.
	 */
	public static final String APP_SUCCESS   	= "200";
	public static final String APP_NODATA		= "0";

	// http관련 api
	public static final int API_BOOKINFO              = 1;		// 도서 정보
	/**
	 * Request ids are declared out of numeric order and 12, 24, 25 and 32 are unused, so a new id
	 * must be checked against every value in this block to stay distinct.
	 */
	public static final int API_ERROR                 = 2;		// erro 내용 전송
	public static final int API_LOG					  = 3;		// log 내용 전송
	public static final int API_CHAPTER               = 4;		// 회차 정보
	public static final int API_PUSH                  = 5;		// push id 전송
	public static final int API_VERSION               = 6;		// 버전 정보
	public static final int API_SMS_SEND              = 7;		// sms sand data
	public static final int API_TEXT                  = 8;		// sms text
	public static final int API_COIN                  = 9;		// coin
	public static final int API_PAYMENT_LIST          = 10;		// api payment list
	public static final int API_COIN_CHARGE           = 11;		// api coin charge
	public static final int API_HISTORY				  = 20;		// API HISTORY
	public static final int API_BOOKINFO_DETAIL       = 17;		// 책 상세정보
	public static final int API_COIN_CHARGE_LIST      = 18;		// api coin charge list
	public static final int API_COIN_USE_LIST         = 19;		// api coin use list
	public static final int API_AUTHOR_SMS            = 22;     // author sms
	public static final int API_INIT_APP              = 21;		// init app call
	public static final int API_ZONE_GENRE            = 23;		// genre list
	public static final int API_TEXT_LIST             = 14;		// 메뉴 리스트
	public static final int API_SMS_LIST              = 16;		// 체크된 sms list
	public static final int API_ROOM_LIST             = 15;		// sms room list
	public static final int API_CHAPTER_LIST          = 13;		// 사이트 회차 정보
	public static final int API_NICKNAME_EDIT		  = 27;		// api nickname
	public static final int API_RECOMMEND             = 28;		// recommend
	public static final int API_ZONE_DATA             = 29;		// zone data
	public static final int API_LINK_LOG              = 26;		// link log
	public static final int API_GACHA_LIST            = 30;		// gacha list
	public static final int API_GACHA_PULL            = 31;		// gacha pull
	public static final int API_SMS_DOWN			  = 33;		// sms down
	public static final int API_THUMBNAIL             = 34;		// thumbnail
	public static final int API_AGREEMENT_CHILD       = 35;     // agreement child
	public static final int API_AGREEMENT             = 36;		// agreement
	public static final int API_MEMBER_LEAVE          = 37; 	// 탈퇴
	public static final int API_INIT                  = 38;

	/**
	 * Holds only fixed values and no device id, so it can be built before anything about the
	 * device is known; market is the literal "1".
	 */
	public Vector<NameValuePair> getVersion() {
		Vector<NameValuePair> arrResult = new Vector<NameValuePair>();
		arrResult.add(new BasicNameValuePair("app_code", APP_CODE));
		arrResult.add(new BasicNameValuePair("market", "1"));
		return arrResult;
	}

	/**
	 * Page becomes a decimal string and count is fixed at 20. genre_code, search and author are
	 * added only when TextUtils.isEmpty is false (not null and not ""), while zcode is always
	 * added, even when null. Example: page 2, strCode null, strSearch "abc", strAuthor "" gives
	 * device_enc, cheat, mode, page "2", count "20", search "abc", zcode.
	 */
	public Vector<NameValuePair> getBookInfoList(Context c, String strMode, String strCode, String strZcode, int page, String strSearch, String strAuthor) {
		Vector<NameValuePair> arrResult = new Vector<NameValuePair>();
		arrResult.add(new BasicNameValuePair("device_enc", getEncryptDeviceID(UUtil.getDevicesUUID(c))));
		// isCheatMode is read again on every call, so a change to it shows up in the next request
		// built.
		arrResult.add(new BasicNameValuePair("cheat", (MyApplication.getInstance().isCheatMode?"Y":"N")));
		arrResult.add(new BasicNameValuePair("mode", strMode));
		arrResult.add(new BasicNameValuePair("page", page+""));
		arrResult.add(new BasicNameValuePair("count", "20"));
		if( !TextUtils.isEmpty(strCode) )
			arrResult.add(new BasicNameValuePair("genre_code", strCode));
		if( !TextUtils.isEmpty(strSearch) )
			arrResult.add(new BasicNameValuePair("search", strSearch));
		if( !TextUtils.isEmpty(strAuthor) )
			arrResult.add(new BasicNameValuePair("author", strAuthor));
		arrResult.add(new BasicNameValuePair("zcode", strZcode));
		
		return arrResult;
	}

	public Vector<NameValuePair> getBookInfoDetail(Context c, String strBookID) {
		Vector<NameValuePair> arrResult = new Vector<NameValuePair>();
		arrResult.add(new BasicNameValuePair("device_enc", getEncryptDeviceID(UUtil.getDevicesUUID(c))));
		arrResult.add(new BasicNameValuePair("bid", strBookID));
		arrResult.add(new BasicNameValuePair("cheat", (MyApplication.getInstance().isCheatMode?"Y":"N")));
		return arrResult;
	}

	/**
	 * Unlike getChapter, locale is added unconditionally here, even when empty or null.
	 */
	public Vector<NameValuePair> getChapterList(Context c, String strBookID, String strLocale) {
		Vector<NameValuePair> arrResult = new Vector<NameValuePair>();
		arrResult.add(new BasicNameValuePair("device_enc", getEncryptDeviceID(UUtil.getDevicesUUID(c))));
		arrResult.add(new BasicNameValuePair("bid", strBookID));
		arrResult.add(new BasicNameValuePair("locale", strLocale));
		arrResult.add(new BasicNameValuePair("cheat", (MyApplication.getInstance().isCheatMode?"Y":"N")));
		return arrResult;
	}

	/**
	 * String.getBytes() uses the platform default charset, and Base64.DEFAULT wraps output at 76
	 * characters and ends it with a newline. Any exception, including a null input, is caught and
	 * ignored, and the input string is then returned unchanged, so the caller cannot tell encoded
	 * from plain output.
	 */
	public String getEncryptDeviceID(String strDeviceID) {
		try {
			byte[] basedata = Base64.encode(Util.getByteEncrypt(strDeviceID.getBytes()), Base64.DEFAULT);
			// Base64 output is ASCII, so decoding it with the default charset gives the same
			// characters.
			strDeviceID = new String(basedata);
		}catch (Exception e) {
		} 
		return strDeviceID;
	}

	/**
	 * The chapter id goes out under uid rather than cid, locale is optional, and no cheat flag is
	 * sent, unlike getChapterList.
	 */
	public Vector<NameValuePair> getChapter(Context c, String strChapterID, String strLocale) {
		Vector<NameValuePair> arrResult = new Vector<NameValuePair>();
		arrResult.add(new BasicNameValuePair("device_enc", getEncryptDeviceID(UUtil.getDevicesUUID(c))));
		if( !TextUtils.isEmpty(strLocale) )
			arrResult.add(new BasicNameValuePair("locale", strLocale));
		arrResult.add(new BasicNameValuePair("uid", strChapterID));
		return arrResult;
	}

	/**
	 * sender and longmms are fixed at "1"; no value is checked for null or emptiness before being
	 * added.
	 */
	public Vector<NameValuePair> getSendSMS(Context c, String strBookID, String strChapterID, String strCurPage, String strType, String strText) {
		Vector<NameValuePair> arrResult = new Vector<NameValuePair>();
		arrResult.add(new BasicNameValuePair("bid", strBookID));
		arrResult.add(new BasicNameValuePair("cid", strChapterID));
		arrResult.add(new BasicNameValuePair("mid", strCurPage));
		arrResult.add(new BasicNameValuePair("device_enc", getEncryptDeviceID(UUtil.getDevicesUUID(c))));
		arrResult.add(new BasicNameValuePair("type", strType));
		arrResult.add(new BasicNameValuePair("sender", "1"));
		arrResult.add(new BasicNameValuePair("txt", strText));
		arrResult.add(new BasicNameValuePair("longmms", "1"));
		return arrResult;
	}

	/**
	 * appver here is the version name string, whereas getPaymentList sends the numeric version
	 * code.
	 */
	public Vector<NameValuePair> getInitData(Context c, String strZcode) {
		Vector<NameValuePair> arrResult = new Vector<NameValuePair>();
		arrResult.add(new BasicNameValuePair("device_enc", getEncryptDeviceID(UUtil.getDevicesUUID(c))));
		arrResult.add(new BasicNameValuePair("zcode", strZcode));
		arrResult.add(new BasicNameValuePair("market", "1"));
		arrResult.add(new BasicNameValuePair("appver", UUtil.getVersionName(c)));
		return arrResult;
	}

	/**
	 * mode=payment is appended only when isCheck is false; nLips is sent as a decimal string, for
	 * example 3 becomes "3".
	 */
	public Vector<NameValuePair> getSmsDown(Context c, String strBookID, String strFname, int nLips, boolean isCheck) {
		Vector<NameValuePair> arrResult = new Vector<NameValuePair>();
		arrResult.add(new BasicNameValuePair("device_enc", getEncryptDeviceID(UUtil.getDevicesUUID(c))));
		arrResult.add(new BasicNameValuePair("bid", strBookID));
		arrResult.add(new BasicNameValuePair("lips", nLips+""));
		arrResult.add(new BasicNameValuePair("fname", strFname));
		if( !isCheck )
			arrResult.add(new BasicNameValuePair("mode", "payment"));
		return arrResult;
	}

	/**
	 * ver_new is fixed at "1" on every call.
	 */
	public Vector<NameValuePair> getSmsList(Context c, String strBookID, String strSmsIndex) {
		Vector<NameValuePair> arrResult = new Vector<NameValuePair>();
		arrResult.add(new BasicNameValuePair("device_enc", getEncryptDeviceID(UUtil.getDevicesUUID(c))));
		arrResult.add(new BasicNameValuePair("bid", strBookID));
		arrResult.add(new BasicNameValuePair("sms_index", strSmsIndex));
		arrResult.add(new BasicNameValuePair("ver_new", "1"));
		return arrResult;
	}

	public Vector<NameValuePair> setPushId(Context c, String strPush, String strID) {
		Vector<NameValuePair> arrResult = new Vector<NameValuePair>();
		arrResult.add(new BasicNameValuePair("app_code", APP_CODE));
		arrResult.add(new BasicNameValuePair("device_enc", getEncryptDeviceID(UUtil.getDevicesUUID(c))));
		arrResult.add(new BasicNameValuePair("push_id", strPush));
		return arrResult;
	}

	/**
	 * Sends only the uid, with no device id.
	 */
	public Vector<NameValuePair> getText(String uid) {
		Vector<NameValuePair> arrResult = new Vector<NameValuePair>();
		arrResult.add(new BasicNameValuePair("uid", uid));
		return arrResult;
	}

	/**
	 * The app code comes from the caller here rather than from APP_CODE.
	 */
	public Vector<NameValuePair> getTextList(String code) {
		Vector<NameValuePair> arrResult = new Vector<NameValuePair>();
		arrResult.add(new BasicNameValuePair("app_code", code));
		return arrResult;
	}

	public Vector<NameValuePair> getPaymentList(Context c) {
		Vector<NameValuePair> arrResult = new Vector<NameValuePair>();
		arrResult.add(new BasicNameValuePair("device_enc", getEncryptDeviceID(UUtil.getDevicesUUID(c))));
		arrResult.add(new BasicNameValuePair("market", "1"));
		// The int version code is turned into a string by concatenation with "".
		arrResult.add(new BasicNameValuePair("appver", UUtil.getVersionCode(c)+""));
		return arrResult;
	}

	/**
	 * The page id is sent under the key nid.
	 */
	public Vector<NameValuePair> getCoinConsume(Context c, String bookID, String chapterID, String pageID, String type) {
		Vector<NameValuePair> arrResult = new Vector<NameValuePair>();
		arrResult.add(new BasicNameValuePair("device_enc", getEncryptDeviceID(UUtil.getDevicesUUID(c))));
		arrResult.add(new BasicNameValuePair("bid", bookID));
		arrResult.add(new BasicNameValuePair("cid", chapterID));
		arrResult.add(new BasicNameValuePair("nid", pageID));
		arrResult.add(new BasicNameValuePair("type", type));
		return arrResult;
	}

	public Vector<NameValuePair> getNickNameEdit(Context c, String nickName) {
		Vector<NameValuePair> arrResult = new Vector<NameValuePair>();
		arrResult.add( new BasicNameValuePair("device_enc", getEncryptDeviceID(UUtil.getDevicesUUID(c))) );
		arrResult.add( new BasicNameValuePair("nickname", nickName) );
		return arrResult;
	}

	public Vector<NameValuePair> getZoneData(Context c, String strZcode) {
		Vector<NameValuePair> arrResult = new Vector<NameValuePair>();
		arrResult.add(new BasicNameValuePair("device_enc", getEncryptDeviceID(UUtil.getDevicesUUID(c))));
		arrResult.add(new BasicNameValuePair("zcode", strZcode));
		arrResult.add(new BasicNameValuePair("market", "1"));
		return arrResult;
	}

	public Vector<NameValuePair> getLinkLog(Context c, String lid) {
		Vector<NameValuePair> arrResult = new Vector<NameValuePair>();
		arrResult.add(new BasicNameValuePair("device_enc", getEncryptDeviceID(UUtil.getDevicesUUID(c))));
		arrResult.add(new BasicNameValuePair("lid", lid));
		return arrResult;
	}

	/**
	 * Purchase fields are passed through as given, with the date under reg_date.
	 */
	public Vector<NameValuePair> getCoinCharge(Context c, String uid, String signed_data, String signature, String orderId, String date) {
		Vector<NameValuePair> arrResult = new Vector<NameValuePair>();
		arrResult.add(new BasicNameValuePair("device_enc", getEncryptDeviceID(UUtil.getDevicesUUID(c))));
		arrResult.add(new BasicNameValuePair("uid", uid));
		arrResult.add(new BasicNameValuePair("signed_data", signed_data));
		arrResult.add(new BasicNameValuePair("signature", signature));
		arrResult.add(new BasicNameValuePair("orderid", orderId));
		arrResult.add(new BasicNameValuePair("reg_date", date));
		return arrResult;
	}

	/**
	 * The device UUID, uid, txID and date are joined with ":" and encoded as one value, so this
	 * list has no separate device_enc. Example: uid "5", txID "T1", date "D" gives "<uuid>:5:T1:D"
	 * before encoding.
	 */
	public Vector<NameValuePair> getCoinChargeTstore(Context c, String uid, String txID, String date) {
		String strData = UUtil.getDevicesUUID(c)+":"+uid+":"+txID+":"+date;
		Vector<NameValuePair> arrResult = new Vector<NameValuePair>();
		arrResult.add(new BasicNameValuePair("data", getEncryptDeviceID(strData)));
		return arrResult;
	}

	/**
	 * count is fixed at 50, and bid is added only when bookID is non-empty.
	 */
	public Vector<NameValuePair> getUserDataList(Context c, int page, String bookID) {
		Vector<NameValuePair> arrResult = new Vector<NameValuePair>();
		arrResult.add(new BasicNameValuePair("device_enc", getEncryptDeviceID(UUtil.getDevicesUUID(c))));
		arrResult.add(new BasicNameValuePair("count", "50"));
		arrResult.add(new BasicNameValuePair("page", page+""));
		if( !TextUtils.isEmpty(bookID) )
			arrResult.add(new BasicNameValuePair("bid", bookID));
		return arrResult;
	}

	/**
	 * cid is always "0", and the gallery id goes out under uid.
	 */
	public Vector<NameValuePair> getGalleryCharge(Context c, String bookID, String galleryID) {
		Vector<NameValuePair> arrResult  = new Vector<NameValuePair>();
		arrResult.add(new BasicNameValuePair("device_enc", getEncryptDeviceID(UUtil.getDevicesUUID(c))));
		arrResult.add(new BasicNameValuePair("bid", bookID));
		arrResult.add(new BasicNameValuePair("cid", "0"));
		arrResult.add(new BasicNameValuePair("uid", galleryID));
		return arrResult;
	}

	public Vector<NameValuePair> getGalleryList(Context c, String bookID) {
		Vector<NameValuePair> arrResult  = new Vector<NameValuePair>();
		arrResult.add(new BasicNameValuePair("device_enc", getEncryptDeviceID(UUtil.getDevicesUUID(c))));
		arrResult.add(new BasicNameValuePair("bid", bookID));
		return arrResult;
	}

	/**
	 * count is turned into a string by concatenation, for example 10 becomes "10".
	 */
	public Vector<NameValuePair> getGachaPull(Context c, String bookID, int count) {
		Vector<NameValuePair> arrResult  = new Vector<NameValuePair>();
		arrResult.add(new BasicNameValuePair("device_enc", getEncryptDeviceID(UUtil.getDevicesUUID(c))));
		arrResult.add(new BasicNameValuePair("bid", bookID));
		arrResult.add(new BasicNameValuePair("count", ""+count));
		return arrResult;
	}

	/**
	 * The log text is sent under the key error.
	 */
	public Vector<NameValuePair> setLog(Context c, String strLog) {
		Vector<NameValuePair> arrResult  = new Vector<NameValuePair>();
		arrResult.add(new BasicNameValuePair("device_enc", getEncryptDeviceID(UUtil.getDevicesUUID(c))));
		arrResult.add(new BasicNameValuePair("error", strLog));
		return arrResult;
	}

	public Vector<NameValuePair> getDeviceId(Context c) {
		Vector<NameValuePair> arrResult  = new Vector<NameValuePair>();
		arrResult.add(new BasicNameValuePair("device_enc", getEncryptDeviceID(UUtil.getDevicesUUID(c))));
		return arrResult;
	}

	/**
	 * Carries only the path, under the key mms, with no device id.
	 */
	public Vector<NameValuePair> getMMSImage(String strPath) {
		Vector<NameValuePair> arrResult  = new Vector<NameValuePair>();
		arrResult.add(new BasicNameValuePair("mms", strPath));
		return arrResult;
	}

	/**
	 * The device UUID, ntype, APP_CODE and the literal "39" are joined with ":" and encoded as the
	 * single data field. Example: ntype 1 gives "<uuid>:1:bp_secret_love:39" before encoding.
	 */
	public Vector<NameValuePair> getLeave(Context c, int ntype) {
		String strData = UUtil.getDevicesUUID(c)+":"+ntype+":"+APP_CODE+":"+"39";
		Vector<NameValuePair> arrResult = new Vector<NameValuePair>();
		arrResult.add(new BasicNameValuePair("data", getEncryptDeviceID(strData)));
		return arrResult;
	}

	/**
	 * bid is the literal "39", the same literal that getLeave puts at the end of its data string.
	 */
	public Vector<NameValuePair> setAgreementChild(Context c) {
		Vector<NameValuePair> arrResult = new Vector<NameValuePair>();
		arrResult.add(new BasicNameValuePair("app_code", APP_CODE));
		arrResult.add(new BasicNameValuePair("device_enc", getEncryptDeviceID(UUtil.getDevicesUUID(c))));
		arrResult.add(new BasicNameValuePair("bid", "39"));
		return arrResult;
	}

}
