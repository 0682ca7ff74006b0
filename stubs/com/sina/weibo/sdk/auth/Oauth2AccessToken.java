// Stand-in for the Weibo SDK's access token: holds the values it is given or parses them from a Bundle.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class Oauth2AccessToken {
	private String uid = "", token = "", refreshToken = "";
	private long expiresTime;

	public Oauth2AccessToken() {
	}

	public static Oauth2AccessToken parseAccessToken(Bundle bundle) {
		if (bundle == null) return null;
		Oauth2AccessToken t = new Oauth2AccessToken();
		t.setUid(bundle.getString("uid", ""));
		t.setToken(bundle.getString("access_token", ""));
		t.setRefreshToken(bundle.getString("refresh_token", ""));
		t.setExpiresIn(bundle.getString("expires_in"));
		return t;
	}

	public boolean isSessionValid() {
		return !TextUtils.isEmpty(token) && (expiresTime == 0 || System.currentTimeMillis() < expiresTime);
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	public void setRefreshToken(String refreshToken) {
		this.refreshToken = refreshToken;
	}

	public long getExpiresTime() {
		return expiresTime;
	}

	public void setExpiresTime(long expiresTime) {
		this.expiresTime = expiresTime;
	}

	public void setExpiresIn(String expiresIn) {
		if (!TextUtils.isEmpty(expiresIn) && !"0".equals(expiresIn))
			expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L;
	}
}
