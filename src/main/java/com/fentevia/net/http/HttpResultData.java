/*
 * Holds a server reply: the raw text, plus a code and message read from its "result" object, which
 * start as "error" and "client error".
 */
package com.fentevia.net.http;

import com.fentevia.util.UDebug;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <br>
 * 
 * <ul>
 * <li>HttpResultData</li>
 * <li>json message 가공 클래스</li>
 * </ul>
 */
public class HttpResultData {
	private final String TAG = HttpResultData.class.getSimpleName();

	private String rcode;		// 응답코드
	private String rmsg;		// 응답메시지
	private String strData;		// original json message
	
	public HttpResultData(){
		rcode = "error";
		rmsg = "client error";
	}
	
	public void setData(String $str){
		UDebug.displayLog( UDebug.LOG_LEVEL_INFO, TAG, $str );
		
		strData = $str;
		
		try{
			// If the text is not JSON or lacks a "result" object, code and message keep their
			// earlier values. A missing key falls back to the same defaults, so
			// {"result":{"code":"0"}} gives code "0" and message "client error".
			JSONObject job = new JSONObject( $str );
			JSONObject jobResult = job.optJSONObject( "result" );
			
			if( jobResult != null ){
				rcode = jobResult.optString( "code", "error" );
				rmsg = jobResult.optString( "message", "client error" );
			}
		}catch( JSONException e ){
		}
	}
	
	public void setData( String $rcode, String $rmsg){
		rcode = $rcode;
		rmsg = $rmsg;
	}
	
	public String getData(){
		return strData;
	}
	
	public String getCode(){
		return rcode;
	}
	
	public String getMsg(){
		return rmsg;
	}
}
