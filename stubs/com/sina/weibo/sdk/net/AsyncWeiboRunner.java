// Stand-in for the Weibo SDK's request runner: no Weibo service here, so requestAsync ends in onWeiboException on the main thread.
package com.sina.weibo.sdk.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.exception.WeiboException;

public class AsyncWeiboRunner {
	public AsyncWeiboRunner(Context context) {
	}

	public void requestAsync(final String url, WeiboParameters params, String httpMethod, final RequestListener listener) {
		if (listener == null) return;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onWeiboException(new WeiboException("Weibo service not available: " + url));
			}
		});
	}
}
