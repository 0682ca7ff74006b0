// Stand-in for the Weibo SDK's request parameters: holds the app key and the values put.
package com.sina.weibo.sdk.net;

import java.util.LinkedHashMap;
import java.util.Map;

public class WeiboParameters {
	private final String appKey;
	private final Map<String, String> params = new LinkedHashMap<String, String>();

	public WeiboParameters(String appKey) {
		this.appKey = appKey;
	}

	public void put(String key, String value) {
		params.put(key, value);
	}

	public String get(String key) {
		return params.get(key);
	}
}
