/*
 * Thin static wrappers that open a named private SharedPreferences file on each call and read or
 * write one typed value under a key. Writers use commit, which saves synchronously on the calling
 * thread, and its success flag is discarded. Readers return a default when the key is absent: 0
 * for long, null for String, and the caller's value for int and boolean.
 */
package com.pelmetro.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesUtils {

	public static long getLongPref(Context context, String prefsName,
			String prefsKey) {
		// Reading a key stored under a different type throws ClassCastException, so each key must
		// use the same type for writing and reading.
		SharedPreferences pref = context.getSharedPreferences(prefsName,
				Context.MODE_PRIVATE);
		return pref.getLong(prefsKey, 0);
	}
	
	public static void putIntPref(Context context, String prefsName,
			String prefsKey, int value) {
		SharedPreferences pref = context.getSharedPreferences(prefsName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(prefsKey, value);
		// commit blocks until the write is saved, unlike apply.
		editor.commit();
	}
	
	public static void putLongPref(Context context, String prefsName,
			String prefsKey, long value) {
		SharedPreferences pref = context.getSharedPreferences(prefsName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putLong(prefsKey, value);
		editor.commit();
	}

	/**
	 * 保存字符串
	 * @param context
	 * @param prefsName 配置名称
	 * @param prefsKey
	 * @param value
	 */
	public static void putStringPref(Context context, String prefsName,
			String prefsKey, String value) {
		SharedPreferences pref = context.getSharedPreferences(prefsName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(prefsKey, value);
		editor.commit();
	}
	
	/**
	 * 保存布尔值
	 * @param context
	 * @param prefsName 配置名称
	 * @param prefsKey
	 * @param value
	 */
	public static void putBooleanPref(Context context, String prefsName,
			String prefsKey, boolean value) {
		SharedPreferences pref = context.getSharedPreferences(prefsName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(prefsKey, value);
		editor.commit();
	}

	public static int getIntPref(Context context, String prefsName,	String prefsKey, int defVal) {
		SharedPreferences pref = context.getSharedPreferences(prefsName,
				Context.MODE_PRIVATE);
		return pref.getInt(prefsKey, defVal);
	}
	
	/**
	 * 获取字符串
	 * @param context
	 * @param prefsName  保存的配置名称
	 * @param prefsKey   
	 * @return
	 */
	public static String getStringPref(Context context, String prefsName,	String prefsKey) {
		SharedPreferences pref = context.getSharedPreferences(prefsName,
				Context.MODE_PRIVATE);
		// Returns null when the key is absent, so callers must check for it.
		return pref.getString(prefsKey, null);
	}
	/**
	 * 获取布尔值
	 * @param context
	 * @param prefsName  保存的配置名称
	 * @param prefsKey   
	 * @param defaultVal 默认值
	 * @return
	 */
	public static boolean getBooleanPref(Context context, String prefsName,	String prefsKey, boolean defaultVal) {
		SharedPreferences pref = context.getSharedPreferences(prefsName,
				Context.MODE_PRIVATE);
		return pref.getBoolean(prefsKey, defaultVal);
	}
}
