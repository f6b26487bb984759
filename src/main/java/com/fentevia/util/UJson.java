/*
 * Static helpers that build and read org.json values. The getters trim the key, return the
 * caller's default when a key is absent or JSON null, and do not throw on an absent key.
 */
package com.fentevia.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UJson {
	 
	/**
	 * A null $jarr starts a new array; otherwise put appends to and returns the array passed in.
	 */
	public static <T> JSONArray addJArray(JSONArray $jarr, T[] $t) {
		JSONArray jo = $jarr;
		if(jo == null) {
			jo = new JSONArray();
		}
		// Every element of $t is appended after the array's existing elements.
		for(int i=0;i< $t.length;i++) {
			jo = jo.put($t[i]);
		}
		
		return jo;
	}
	
	public static <T> JSONObject addJObject(JSONObject $json, String $name, T $value) throws JSONException {
		JSONObject jo = $json;
		if(jo == null) {
			jo = new JSONObject();
		}
		
		jo = jo.put($name, $value);
		
		return jo;
	}
	
	/**
	 * Returns null when $json is null, the key is missing, or the value is not an array; $str must
	 * not be null.
	 */
	public static JSONArray getJSONArray(JSONObject $json, String $str) {
		String str = $str.trim();
		JSONArray arr = null;
		
		if($json == null) return arr;
		try {
			arr = $json.getJSONArray(str);
		} catch(Exception e) {}
		
		return arr;
	}
	public static JSONObject getJSONObject(JSONObject $json, String $str) {
		String str = $str.trim();
		JSONObject obj = null;
		
		if($json == null) return obj;
		try {
			obj = $json.getJSONObject(str);
		} catch(Exception e) {}
		
		return obj;
	}
	
	/**
	 * A missing or null key returns $def untrimmed, an empty value returns $def trimmed, and any
	 * other value is returned trimmed.
	 */
	public static String getString(JSONObject $json, String $str, String $def) {
		String str = $str.trim();
		String def = $def;
		
		boolean bIsNull = $json.isNull(str);
		if(!bIsNull){
			String out = $json.optString(str, "");
			if(out.length() > 0){
				out = out.trim();
				def = out;
			} else {
				def = def.trim();
			}
		}
		
		return def;
	}
	/**
	 * Compares the string form exactly, so with $true "Y" the value "Y" gives true and "y" gives
	 * false.
	 */
	public static boolean getBoolean(JSONObject $json, String $str, String $true, boolean $def) {
		String str = $str.trim();
		boolean def = $def;
		
		boolean bIsNull = $json.isNull(str);
		if(!bIsNull){
			String out = $json.optString(str, "");
			def = out.equals($true);
		}
		
		return def;
	}
	
	public static boolean getBoolean(JSONObject $json, String $str, boolean $def) {
		String str = $str.trim();
		boolean def = $def;
		
		boolean bIsNull = $json.isNull(str);
		if(!bIsNull){
			def = $json.optBoolean(str, def);
		}
		
		return def;
	}
	
	/**
	 * optInt converts numbers and numeric strings, and any other value falls back to $def.
	 */
	public static int getInt(JSONObject $json, String $str, int $def) {
		String str = $str.trim();
		int def = $def;
		
		boolean bIsNull = $json.isNull(str);
		if(!bIsNull){
			int out = $json.optInt(str, def);
			if(out != def)
				def = out;
		}
		
		return def;
	}
	
	public static long getLong(JSONObject $json, String $str, long $def) {
		String str = $str.trim();
		long def = $def;
		
		boolean bIsNull = $json.isNull(str);
		if(!bIsNull){
			long out = $json.optLong(str, def);
			if(out != def)
				def = out;
		}
		
		return def;
	}
}
