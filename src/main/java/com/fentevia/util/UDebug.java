package com.fentevia.util;

import android.util.Log;

/**
 * 로그 관련 지원을 위한 유틸리티 클래스
 */
public final class UDebug {
	
	public static boolean IS_DEBUG = false;
	
	public static final int LOG_LEVEL_VERBOSE = 0;
	public static final int LOG_LEVEL_DEBUG = 1;
	public static final int LOG_LEVEL_INFO = 2;
	public static final int LOG_LEVEL_WARING = 3;
	public static final int LOG_LEVEL_ERROR = 4;
	
	/** 디버그 모드를 켠다. */
	public static void debugMode() {
		IS_DEBUG = true;
	}
	
	/** 화면에 로그를 출력해준다. */
	public static void displayLog(int logLevel, String tag, String msg) {
		/** 화면에 표시 할 로그 레벨 */
		int LOG_LEVEL = (IS_DEBUG ? LOG_LEVEL_VERBOSE : LOG_LEVEL_INFO);
		// In debug mode every level prints. Otherwise only INFO, WARING and ERROR print.
		if(logLevel >= LOG_LEVEL) {
			switch(logLevel) {
			case LOG_LEVEL_VERBOSE:
				Log.v(tag, msg);
				break;
			case LOG_LEVEL_DEBUG:
				Log.d(tag, msg);
				break;
			case LOG_LEVEL_INFO:
				Log.i(tag, msg);
				break;
			case LOG_LEVEL_WARING:
				Log.w(tag, msg);
				break;
			case LOG_LEVEL_ERROR:
				Log.e(tag, msg);
				break;
			}
		}
	}

	/**
	 * 첫번째 파라매터는 LogCat의 TAG이고, 두번째 파라매터는 LogCat에 표시할 내용이다.
	 * <br/>세번째 파라매터는 해당 로그를 숨기고자 할 때 사용한다.
	 */
	public static void debug(String tag, String msg) {
		debug(tag, msg, !IS_DEBUG);
	}
	/**
	 * Logs at WARING so the message always passes the level filter. The two-argument form hides it
	 * unless IS_DEBUG, e.g. IS_DEBUG false gives isHide true and prints nothing.
	 */
	public static void debug(String tag, String msg, boolean isHide) {
		if(!isHide) displayLog(LOG_LEVEL_WARING, tag, msg);
	}
}
