/*
 * Writes the uid, access token, refresh token and expiry time of a Weibo OAuth2 token into a
 * private SharedPreferences file, so they can be read back after the app restarts.
 */
package com.pelmetro.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * Keeps the Weibo access token in the preferences file "weibo_token".
 */
public class WeiboTokenKeeper {

	private static final String PREFS_NAME = "weibo_token";

	public static void saveAccessToken(Context context, Oauth2AccessToken token) {
		// A null context or null token returns at once and leaves any stored values unchanged.
		if (context == null || token == null) {
			return;
		}
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
		editor.putString("uid", token.getUid());
		editor.putString("access_token", token.getToken());
		editor.putString("refresh_token", token.getRefreshToken());
		editor.putLong("expires_in", token.getExpiresTime());
		// commit writes to disk before returning.
		editor.commit();
	}
}
