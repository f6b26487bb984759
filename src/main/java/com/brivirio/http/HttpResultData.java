/*
 * Holds one call's result: setData(String) stores raw JSON and reads rcode and rmsg, keeping the
 * previous values if parsing throws, while setData(code, msg) sets both directly and leaves the
 * stored JSON untouched.
 */
package com.brivirio.http;

import com.fentevia.util.UJson;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpResultData {
	private String rcode = "0";
	private String rmsg = "client error";
	private String strData;

	public void setData(String strJson) {
		strData = strJson;
		try {
			JSONObject job = new JSONObject(strJson);
			rcode = UJson.getString(job, "rcode", "0");
			rmsg = UJson.getString(job, "rmsg", "no data");
		} catch (JSONException e) {}
	}

	public void setData(String strCode, String strMsg) {
		rcode = strCode;
		rmsg = strMsg;
	}

	public String getData() {
		return strData;
	}

	public String getCode() {
		return rcode;
	}

	public String getMsg() {
		return rmsg;
	}

}
