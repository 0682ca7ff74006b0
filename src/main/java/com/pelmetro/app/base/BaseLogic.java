/*
 * Base for logic classes that ApiService drives: onIntent forwards each intent to handleIntent,
 * requests go out through one shared HttpDispatcher, and results go back to screens as event ids
 * through the static service. Static helpers check responses and read JSON fields.
 */
package com.pelmetro.app.base;

import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.pelmetro.app.api.ApiErrors;
import com.pelmetro.app.api.ApiRequest;
import com.pelmetro.app.api.ApiService;
import com.pelmetro.app.api.HttpDispatcher;
import com.pelmetro.app.core.App;
import com.pelmetro.app.utils.LogUtils;

/**
 * 逻辑类的父类：接收ApiService分发的action，发送请求，把结果以事件号通知界面
 */
public abstract class BaseLogic implements ApiService.ActionListener {

	/** 运行中的ApiService，事件经它广播给界面 */
	private static ApiService service;

	/**
	 * Created lazily by the first sendRequest and then shared by all logic instances.
	 */
	private static HttpDispatcher dispatcher;

	protected ApiService context;

	public BaseLogic(ApiService apiService) {
		context = apiService;
		// Every constructor overwrites the static service, so sendBroadcast goes through the
		// ApiService of the most recently constructed logic.
		service = apiService;
	}

	public ApiService getService() {
		return context;
	}

	public abstract void handleIntent(Intent intent);

	@Override
	public void onIntent(Intent intent) {
		handleIntent(intent);
	}

	/** 发送请求，结果由请求的handler处理 */
	public static synchronized void sendRequest(ApiRequest request) {
		if (dispatcher == null) {
			dispatcher = new HttpDispatcher();
		}
		dispatcher.send(request);
	}

	/** 把事件号和结果广播给登记了该事件号的界面 */
	public static void sendBroadcast(int eventId, Bundle data) {
		// Before any logic has been constructed there is no service, and the event is dropped.
		if (service != null) {
			service.broadcastEvent(eventId, data);
		}
	}

	public static void setErrorInfo(Bundle data, int errorCode, String errorMsg) {
		data.putInt("error_code", errorCode);
		data.putString("error_msg", errorMsg);
	}

	/** 检测是否正常返回；服务器返回未登录时结束本地会话 */
	public static void checkResponse(JSONObject response) {
		if (response == null || !response.containsKey("code")) {
			throw new IllegalStateException("response without code");
		}
		// Only the not-logged-in code has an effect here; every other code, error or not, passes
		// without action.
		if (response.getIntValue("code") == ApiErrors.U_NOT_LOGIN) {
			App.getInstance().clearSession();
		}
	}

	/** 记录服务器返回的时间 */
	public static void logServerTime(JSONObject response) {
		if (hasKey(response, "serverTime")) {
			LogUtils.logInfo("HttpClient", "serverTime:" + response.getString("serverTime"));
		}
	}

	/** json中该键有值（字符串不为空） */
	public static boolean hasKey(JSONObject json, String key) {
		// Non-string values count even when empty, while a string counts only with non-whitespace
		// text, so {"serverTime":" "} gives false.
		if (json == null || !json.containsKey(key) || json.get(key) == null) {
			return false;
		}
		Object value = json.get(key);
		return !(value instanceof String) || ((String) value).trim().length() > 0;
	}
}
