/*
 * Static wrappers over the default SharedPreferences file for single values and string arrays.
 * Each setter commits synchronously and returns commit's result. With a null context the getters
 * return false, "", 0 or null and the setters return false. Arrays are stored as one string joined
 * with a fixed separator.
 */
package com.fentevia.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Arrays;

public class UPreferences {
	/**
	 * Removes every key in the default preferences file; the context must not be null.
	 */
	public static void clear(Context $context) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences($context);
		SharedPreferences.Editor editor = pref.edit();
		editor.clear();
		editor.commit();
	}
	
	public static boolean getBoolean(Context $context, String $Name) {
		return getBoolean($context, $Name, false);
	}
	
	public static boolean getBoolean(Context $context, String $Name, boolean $default) {
		// A null context gives false even when $default is true.
		if($context == null) return false;
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences($context);
		return pref.getBoolean($Name, $default); 
	}
	
	public static boolean setBoolean(Context $context, String $Name, boolean $Value) {
		if($context == null) return false;
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences($context);
		SharedPreferences.Editor edit = pref.edit();
				
		edit.putBoolean($Name, $Value);
		// commit blocks the calling thread until the write finishes and reports whether it
		// succeeded.
		return edit.commit(); 
	} 
	
	public static String getString(Context $context, String $Name) {
		if($context == null) return "";
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences($context);
		// A missing key reads as an empty string, the same as a stored empty string.
		return pref.getString($Name, ""); 
	}
	
	public static boolean setString(Context $context, String $Name, String $Value) {
		if($context == null) return false;
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences($context);
		SharedPreferences.Editor edit = pref.edit();
				
		edit.putString($Name, $Value);
		return edit.commit(); 
	}
	
	
	public static float getFloat(Context $context, String $Name) {
		if($context == null) return 0f;
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences($context);
		// Missing keys read as 0, so they cannot be told apart from a stored zero.
		return pref.getFloat($Name, 0f); 
	}
	
	public static boolean setFloat(Context $context, String $Name, float $Value) {
		if($context == null) return false;
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences($context);
		SharedPreferences.Editor edit = pref.edit();
				
		edit.putFloat($Name, $Value);
		return edit.commit(); 
	}
	
	
	public static int getInt(Context $context, String $Name) {
		if($context == null) return 0;
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences($context);
		return pref.getInt($Name, 0); 
	}
	
	public static boolean setInt(Context $context, String $Name, int $Value) {
		if($context == null) return false;
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences($context);
		SharedPreferences.Editor edit = pref.edit();
				
		edit.putInt($Name, $Value);
		return edit.commit(); 
	}
	
	
	public static long getLong(Context $context, String $Name) {
		if($context == null) return 0;
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences($context);
		return pref.getLong($Name, 0); 
	}
	
	public static boolean setLong(Context $context, String $Name, long $Value) {
		if($context == null) return false;
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences($context);
		SharedPreferences.Editor edit = pref.edit();
				
		edit.putLong($Name, $Value);
		return edit.commit(); 
	}
	
	
	//********************************************* Array
	public static boolean setArray(Context $context, String $Name, String[] $Value) {
		// Elements must not contain the separator, or getArray splits them; for example {"a","b"}
		// is stored as "a|?|?|b|?|?|" and an empty array as "".
		if($context == null) return false;
		String strValue = "";
		for(int loop=0; loop < $Value.length; loop++) {
			strValue += $Value[loop]+"|?|?|";
		}
		
		return setString($context, $Name, strValue);
	}
	
	public static String[] getArray(Context $context, String $Name) {
		if($context == null) return null;
		String array[] = null; 

		String strValue = getString($context, $Name);
		// Every element is followed by the separator, so the part after the last one is always
		// empty and is left out; -1 keeps empty elements, and a missing key gives an empty array.
		// Null is returned only for a null context.
		array = strValue.split("\\|\\?\\|\\?\\|", -1);
		// For example "a|?|?|b|?|?|" splits into a, b and an empty string, and the copy keeps a
		// and b.
		array = Arrays.copyOf(array, array.length - 1);
		
		return array;
	}  
}
