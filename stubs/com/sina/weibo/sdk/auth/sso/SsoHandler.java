// Stand-in for the Weibo SDK's sign-in handler: no Weibo app here, so it stands for one Weibo account on this device
// (its uid made once and kept in the app's preferences): authorize() hands a fresh token for it to onComplete on the main thread.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.util.Random;
import java.util.UUID;

public class SsoHandler {
	private final Activity activity;

	public SsoHandler(Activity activity, AuthInfo authInfo) {
		this.activity = activity;
	}

	public void authorize(final WeiboAuthListener listener) {
		if (listener == null) return;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				SharedPreferences prefs = activity.getSharedPreferences("signin_stand_in", Context.MODE_PRIVATE);
				String uid = prefs.getString("weibo", null);
				if (uid == null) {
					uid = String.valueOf(1000000000L + new Random().nextInt(1000000000));
					prefs.edit().putString("weibo", uid).apply();
				}
				Bundle values = new Bundle();
				values.putString("uid", uid);
				values.putString("access_token", UUID.randomUUID().toString());
				values.putString("expires_in", "86400");
				listener.onComplete(values);
			}
		});
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
