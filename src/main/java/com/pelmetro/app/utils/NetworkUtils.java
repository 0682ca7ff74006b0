/*
 * Reports whether the active network is connected or connecting, using the application context; a
 * missing manager or no active network gives false.
 */
package com.pelmetro.app.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pelmetro.app.core.App;

public class NetworkUtils {

	/**
	 * True when the active network is connected (or connecting).
	 */
	public static boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) App.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnectedOrConnecting();
	}
}
