// Stand-in for the Umeng share SDK's UMShareAPI: no platform app here, so it stands for one account per platform on this
// device: sign-in succeeds and the profile is that account (an openid made once and kept in the app's preferences, a
// nickname from the platform's name, no avatar), answered on the main thread.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class UMShareAPI {
	private static UMShareAPI instance;

	private UMShareAPI() {
	}

	public static synchronized UMShareAPI get(Context context) {
		if (instance == null) instance = new UMShareAPI();
		return instance;
	}

	public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
		answer(platform, 0, listener, account(activity, platform));
	}

	public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
		answer(platform, 2, listener, account(activity, platform));
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	private static Map<String, String> account(Context context, SHARE_MEDIA platform) {
		SharedPreferences prefs = context.getSharedPreferences("signin_stand_in", Context.MODE_PRIVATE);
		String openId = prefs.getString(platform.name(), null);
		if (openId == null) {
			openId = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString(platform.name(), openId).apply();
		}
		Map<String, String> data = new HashMap<String, String>();
		data.put("openid", openId);
		data.put("screen_name", platform.name() + "用户" + openId.substring(0, 4));
		data.put("profile_image_url", "");
		return data;
	}

	private static void answer(final SHARE_MEDIA platform, final int action, final UMAuthListener l, final Map<String, String> data) {
		if (l == null) return;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				l.onComplete(platform, action, data);
			}
		});
	}
}
