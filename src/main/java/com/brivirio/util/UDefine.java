/*
 * Collects constants and mutable global state shared across the app. It holds storage path
 * builders for books, shared resources and gacha files, activity and payment request codes, event
 * and market identifiers, notification ids and a static gallery list. Every path method returns a
 * string ending in "/", so callers can append file names directly. The SAVE_ fields, zone fields
 * and GALLERY_DATA are plain statics that any class can read and overwrite.
 */
package com.brivirio.util;

import android.content.Context;
import android.os.Environment;

import com.brivirio.data.GalleryData;

import java.util.ArrayList;
import java.util.List;

public class UDefine {

    public static String 	SAVE_BGM = "";
    public static String 	SAVE_BG = "";
    public static String 	SAVE_CTER = "";
    public static String 	SAVE_REPLY_CTER = "";
    public static String 	SAVE_EFFECT = "";
    public static String 	SAVE_REPLY_EFFECT = "";
    /**
     * Unlike the SAVE_ strings, which start empty, this stays null until assigned.
     */
    public static String 	SMS_BOOK_ID;

    public static int ZONE_UID = 0;
    public static String ZONE_CODE = "";

    /** 파일패스 **/
    public static String SMS_IMAGE = "smsimage:";

    /** 장치구분 : 0.Vega, 1.Samsung, 2.LG  **/
    public static final int DEVICE_VEGA = 0;
    public static final int DEVICE_SAMSUNG = 1;
    public static final int DEVICE_LG = 2;

    /**
     * Built from the public external storage root. For example, "/storage/emulated/0" gives
     * "/storage/emulated/0/download/".
     */
    public static String SD_PATH(Context c) {

        String strDef_Path = Environment.getExternalStorageDirectory().toString();

        String SDCARD_PATH = strDef_Path + "/download/";

        return SDCARD_PATH;
    }

    /**
     * Uses the app's own external files folder. For example, bookID "39" gives "<that
     * folder>/39/". getExternalFilesDir(null) returns null when storage is unavailable, and
     * getPath then throws.
     */
    public static String BASE_PATH(Context c, String bookID) {

        String strDef_Path = c.getExternalFilesDir(null).getPath();

        String SDCARD_PATH = strDef_Path + "/"+ bookID +"/";

        return SDCARD_PATH;
    }

    public static String RES_PATH(Context c, String bookID) {
        // For example, "<folder>/39/res/". MyApplication.getDirectorySize sums the files listed
        // here.
        return BASE_PATH(c, bookID)  + "res/";
    }

    public static String SHARED_PATH(Context c) {

        String strDef_Path = c.getExternalFilesDir(null).getPath();
        String SDCARD_PATH = strDef_Path + "/shared/";

        return SDCARD_PATH;
    }

    public static String GACHA_PATH(Context c) {

        String strDef_Path = c.getExternalFilesDir(null).getPath();
        String SDCARD_PATH = strDef_Path + "/gacha/";

        return SDCARD_PATH;
    }

    /**
     * For example, "7" gives "jsonData_7.json". This is a bare file name, so callers join it to a
     * path.
     */
    public static String FILE_JSON(String strChapterID) {
        return "jsonData_" + strChapterID +".json";
    }

    // 공유 리소스 파일 여부 ("ee", "gg" 로 시작)
    public static boolean isSharedFile(String strFile) {
        // indexOf(...) == 0 is a case-sensitive prefix test. "ee01.png" is true, "Ee01.png" is
        // false and "free.png" is false. A null argument throws.
        return strFile.indexOf("ee") == 0 || strFile.indexOf("gg") == 0;
    }

    public static final String BOOK_ID = "39";
    public static final int BOOK_MAX = 40;                            //최대 본수 [MAX : 40개]
    public static final int BOOK_LIMIT = 20;                      //검색 페이지 [MAX : 20 즉 한번의 요청으로 20개의 개수 검색]
    public static final int SEARCH_LIMIT = 50;
    public static final int SDCARD_MAX = 300;                    //최대 용량 [MAX : 300MB]

    public static boolean AGREEMENT_ACTIVITY;
    public static final boolean INAPP_CHARGE = true;

    public static final int EVENT_EMPTY = 0;
    public static final int EVENT_FREE = 1;
    public static final int EVENT_HALF = 2;

    /** Result Code **/
    public static final int ACTIVITY_RESULT_APP_AUTH		  = 1200;
    /**
     * MainActivity passes ACTIVITY_RESULT_APP_AUTH to startActivityForResult and matches it in
     * onActivityResult. These result codes only need to differ from one another within one caller.
     */
    public static final int ACTIVITY_RESULT_AGREEMENT	  = 1300;
    public static final int ACTIVITY_RESULT_MYINFO		  = 1400;

    public static final int ACTIVITY_RESULT_SMS_SEND      = 100;
    public static final int ACTIVITY_RESULT_SMS_SEND_REPLY = 200;
    public static final int ACTIVITY_RESULT_SMS_RECEIVE   = 300;
    public static final int ACTIVITY_RESULT_TEL_SEND      = 400;
    public static final int ACTIVITY_RESULT_TEL_CALL      = 500;
    public static final int ACTIVITY_RESULT_DOWNLOAD      = 800;
    public static final int ACTIVITY_RESULT_EMPTY         = 9999;

    /** Market Const **/
    public static final String TSTORE_APPID = "OA00000000";

    public static final int GOOGLE = 1;
    public static final int TSTORE = 2;
    /**
     * MARKET picks one of GOOGLE and TSTORE; here it is GOOGLE.
     */
    public static final int MARKET = GOOGLE;

    /** Notification 설정 **/
    public static final int NOTI_OVERLAP = 888;

    public static final int NOTI_ALARM   = 999;
    public static final int NOTI_EPISODE = 8000000;
    public static final int NOTI_SMS     = 7000000;

    /** 결제 요청 **/
    public static final int ACTIVITY_PAYMENT_REQUEST = 10001;

    /**
     * A single list for the whole process. ArrayList is not synchronized, so use from several
     * threads needs outside locking.
     */
    public static List<GalleryData> GALLERY_DATA = new ArrayList<GalleryData>();
}
