/*
 * Gates android.util.Log calls behind a static switch and a minimum level. With level 2, which is
 * Log.VERBOSE, debug, info and error messages all pass.
 */
package com.pelmetro.app.utils;

import android.util.Log;

public class LogUtils {
	
	private static int level = 2;
	
	private static boolean enabled = true;
	
	private static boolean errorLogEnabled = true;
	
	/**
	 * Ignores enabled and level and checks only errorLogEnabled. It logs String.valueOf of the
	 * object, so "null" for null, at error priority under a fixed tag.
	 */
	public static void logObject(Object o){
		if (errorLogEnabled) {
			Log.e("wjq",String.valueOf(o));
		}
	}
	
	public static void logDebug(String tag, String msg) {
		if (enabled && Log.DEBUG >= level) {
			Log.d(tag, msg);
		}
	}
	
	public static void logError(String tag, String msg, Throwable e) {
		if (enabled && Log.ERROR >= level) {
			Log.e(tag, msg, e);
		}
	}
	
	public static void logInfo(String tag, String msg) {
		if (enabled && Log.INFO >= level) {
			Log.i(tag, msg);
		}
	}
	
	public static void logErrorText(String tag, String msg) {
		if (enabled && Log.ERROR >= level) {
			Log.e(tag, msg);
		}
	}
	
}
