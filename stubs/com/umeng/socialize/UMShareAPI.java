// Stand-in for the Umeng share SDK's UMShareAPI: no platform app here, so sign-in and profile requests end in onError on the main thread.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {
	private static UMShareAPI instance;

	private UMShareAPI() {
	}

	public static synchronized UMShareAPI get(Context context) {
		if (instance == null) instance = new UMShareAPI();
		return instance;
	}

	public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
		fail(platform, 0, listener, "sign-in");
	}

	public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
		fail(platform, 2, listener, "user info");
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	private static void fail(final SHARE_MEDIA platform, final int action, final UMAuthListener l, final String what) {
		if (l == null) return;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				l.onError(platform, action, new Throwable(platform + " " + what + " not available"));
			}
		});
	}
}
