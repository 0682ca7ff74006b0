/*
 * Loads a page of run records, or the GPS track of one run, from the API and reports each outcome
 * as a broadcast Bundle. The constructor registers the two action strings, and handleIntent reads
 * the paging or track-id extras and starts the matching asynchronous request. Each response
 * handler then sends one success or one failure event. Run records use events 462 and 463, tracks
 * use 464 and 465, and failures carry an error code and message set through setErrorInfo.
 */
package com.pelmetro.app.logic;

import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelmetro.app.api.ApiErrors;
import com.pelmetro.app.api.ApiService;
import com.pelmetro.app.api.request.GpsRecordListRequest;
import com.pelmetro.app.api.request.RunRecordListRequest;
import com.pelmetro.app.base.BaseLogic;
import com.pelmetro.app.entity.GpsRecord;
import com.pelmetro.app.entity.RunRecord;
import com.pelmetro.app.utils.LogUtils;
import com.pelmetro.app.utils.StringUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class RunRecordLogic extends BaseLogic {
	public static String runRecordAction = "CarLogic.ACTION_RUNRECORD_LIST";
	public static String gpsRecordAction = "CarLogic.ACTION_GPSRECORD_LIST";

	public RunRecordLogic(ApiService apiService) {
		super(apiService);
		List<String> actions = new ArrayList<>();
		actions.add(runRecordAction);
		actions.add(gpsRecordAction);
		ActionRegistry.register(this, actions);
	}

	@Override
	public void handleIntent(Intent intent) {
		String action = intent.getAction();
		if (runRecordAction.equals(action)) {
			// Missing extras default to page 0 with 10 records per page, and to track id 0.
			int pageIndex = intent.getIntExtra("intent_page_index", 0);
			int pageSize = intent.getIntExtra("intent_page_size", 10);
			loadRunRecords(pageIndex, pageSize);
		} else if (gpsRecordAction.equals(action)) {
			long trackId = intent.getLongExtra("intent_id", 0L);
			loadGpsRecords(trackId);
		}
	}

	/**
	 * 加载跑步记录
	 */
	private void loadRunRecords(int index, int size) {
		final Bundle bundle = new Bundle();
		RunRecordListRequest request = new RunRecordListRequest(1200019);
		request.setPageIndex(index);
		request.setPageSize(size);
		request.setHandler(new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				boolean success = false;
				// If parsing throws before the code is read, the catch sets this to
				// DATA_EXCEPTION_ERROR, so the failure then carries that code's message.
				int code = 0;
				try {
					String resString = new String(response, "utf-8");
					JSONObject json = JSONObject.parseObject(resString);
					// Logs the whole response body under the HttpClient tag before any checks run.
					LogUtils.logInfo("HttpClient", "response:" + json.toJSONString());
					// The code is read before checkResponse, so if checkResponse then throws for a
					// nonzero code, the catch keeps that code for the failure event.
					code = json.getIntValue("code");
					checkResponse(json);
					if (code == 0) {
						// A zero code alone is not success: a blank or missing result also ends in
						// event 463, carrying code 0 and its message.
						if (!StringUtils.isBlank(json.getString("result"))) {
							List<RunRecord> dataList = JSON.parseArray(json.getString("result"), RunRecord.class);
							bundle.putParcelableArrayList("data_list", (ArrayList<RunRecord>) dataList);
							success = true;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (code == 0) {
						code = ApiErrors.DATA_EXCEPTION_ERROR;
					}
				} finally {
					if (success) {
						sendBroadcast(462, bundle);
					} else {
						String msg = ApiErrors.getResultMessage(code);
						setErrorInfo(bundle, code, msg);
						sendBroadcast(463, bundle);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
				int code = ApiErrors.toErrorCode(throwable);
				// Network failures take their message from getNetworkErrorMessage rather than
				// getResultMessage, unlike server errors in onSuccess.
				String msg = ApiErrors.getNetworkErrorMessage(code);
				setErrorInfo(bundle, code, msg);
				sendBroadcast(463, bundle);
			}
		});
		sendRequest(request);
	}

	/**
	 * 加载跑步轨迹
	 */
	private void loadGpsRecords(long trackId) {
		final Bundle bundle = new Bundle();
		GpsRecordListRequest request = new GpsRecordListRequest(1200020, trackId);
		request.setHandler(new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				boolean success = false;
				int code = 0;
				try {
					String resString = new String(response, "utf-8");
					JSONObject json = JSONObject.parseObject(resString);
					LogUtils.logInfo("HttpClient", "response:" + json.toJSONString());
					code = json.getIntValue("code");
					checkResponse(json);
					if (code == 0) {
						if (!StringUtils.isBlank(json.getString("result"))) {
							// If result is non-blank but not a JSON object, this throws while code
							// is still 0, so the catch reports DATA_EXCEPTION_ERROR on event 465.
							JSONObject result = json.getJSONObject("result");
							// Both keys are optional: when either is absent, the empty RunRecord
							// or empty list stays and is still sent as a success on event 464.
							RunRecord run = new RunRecord();
							List<GpsRecord> gpsRecords = new ArrayList<>();
							if (result.containsKey("runRecord")) {
								run = JSON.parseObject(result.getString("runRecord"), RunRecord.class);
							}
							if (result.containsKey("gpsRecord")) {
								gpsRecords = JSON.parseArray(result.getString("gpsRecord"), GpsRecord.class);
							}
							// The bundle carries the track points under data_list and the run
							// itself under data_object.
							bundle.putParcelableArrayList("data_list", (ArrayList<GpsRecord>) gpsRecords);
							bundle.putParcelable("data_object", run);
							success = true;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (code == 0) {
						code = ApiErrors.DATA_EXCEPTION_ERROR;
					}
				} finally {
					if (success) {
						sendBroadcast(464, bundle);
					} else {
						String msg = ApiErrors.getResultMessage(code);
						setErrorInfo(bundle, code, msg);
						sendBroadcast(465, bundle);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
				int code = ApiErrors.toErrorCode(throwable);
				String msg = ApiErrors.getNetworkErrorMessage(code);
				setErrorInfo(bundle, code, msg);
				sendBroadcast(465, bundle);
			}
		});
		sendRequest(request);
	}

}
