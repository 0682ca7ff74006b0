// Stand-in for the Weibo SDK's request runner and Weibo's service: users/show answers the profile of the uid asked for
// (the one account the sign-in stand-in has: a nickname from its uid, no avatar); any other request ends in
// onWeiboException. Answers come on the main thread.
package com.sina.weibo.sdk.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.sina.weibo.sdk.exception.WeiboException;

public class AsyncWeiboRunner {
	public AsyncWeiboRunner(Context context) {
	}

	public void requestAsync(final String url, final WeiboParameters params, String httpMethod, final RequestListener listener) {
		if (listener == null) return;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				String uid = params.get("uid");
				if (url.endsWith("/users/show.json") && uid != null) {
					JSONObject profile = new JSONObject();
					profile.put("idstr", uid);
					profile.put("name", "微博用户" + uid.substring(uid.length() - 4));
					profile.put("avatar_hd", "");
					listener.onComplete(profile.toJSONString());
				} else {
					listener.onWeiboException(new WeiboException("Weibo service not available: " + url));
				}
			}
		});
	}
}
