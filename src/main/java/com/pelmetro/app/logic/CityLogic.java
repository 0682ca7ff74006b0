/*
 * Fetches the province list and city lists from the API, caches them in the local SQLite database
 * through xUtils DbUtils, and reports each outcome by broadcasting a Bundle with an event id. An
 * intent whose action matches one of the two action strings reaches handleIntent, which starts the
 * matching asynchronous request. That request's response handler parses the JSON, saves rows when
 * needed, and broadcasts either the list under "data_list" or the error info. The static finders
 * read the same tables back through the shared database handle, so they see what the loaders
 * saved.
 */
package com.pelmetro.app.logic;

import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelmetro.app.api.ApiErrors;
import com.pelmetro.app.api.ApiService;
import com.pelmetro.app.api.request.CityListReq;
import com.pelmetro.app.api.request.ProvinceListRequest;
import com.pelmetro.app.base.BaseLogic;
import com.pelmetro.app.core.App;
import com.pelmetro.app.entity.City;
import com.pelmetro.app.entity.Province;
import com.pelmetro.app.utils.PreferencesUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class CityLogic extends BaseLogic {
	/**
	 * Action strings that handleIntent compares against and that the constructor registers; an
	 * intent with any other action is ignored.
	 */
	public static String provinceAction = "CityLogic.ACTION_PROVINCE_LIST";
	public static String cityAction = "CityLogic.ACTION_CITY_LIST";
	
	/**
	 * Fetched once from the App singleton when the class is initialised, so App.getInstance() must
	 * already return a working instance the first time this class is touched; the loaders and the
	 * static finders all share this handle.
	 */
	private final static DbUtils db = App.getInstance().getDbUtils();

	public CityLogic(ApiService apiService) {
		super(apiService);
		List<String> actions = new ArrayList<String>();
        actions.add(provinceAction);
        actions.add(cityAction);
        // Registers this instance under both action strings so that intents carrying them can be
        // dispatched to handleIntent.
        ActionRegistry.register(this, actions);
	}
	
	@Override
	public void handleIntent(Intent intent) {
		String action = intent.getAction();
		if (provinceAction.equals(action)) {
			loadProvinces();
		} else if(cityAction.equals(action)){
			// Missing extras fall back to province 0, which loadCities treats as a request for
			// every city, and to event ids 4 for success and 5 for failure.
			long provinceId = intent.getLongExtra("intent_province_id", 0L);
			int idSuccess = intent.getIntExtra("intent_notice_id_success", 4);
			int idFailed = intent.getIntExtra("intent_notice_id_failed", 5);
			loadCities(provinceId, idSuccess, idFailed);
		}
	}
	
	/**
	 * 获取所有省份
	 */
	private void loadProvinces() {
		// One Bundle per request, filled by whichever callback runs and then sent with its
		// broadcast.
		final Bundle bundle = new Bundle();
		ProvinceListRequest request = new ProvinceListRequest(500006);
		request.setHandler(new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				boolean success = false;
				int code = 0;
				List<Province> resultList = new ArrayList<Province>();
				try {
					String resString = new String(response, "utf-8");
					JSONObject json = JSONObject.parseObject(resString);
					// checkResponse runs before the code is read, so if it throws, the failure
					// event carries DATA_EXCEPTION_ERROR.
					checkResponse(json);
					code = json.getIntValue("code");
					// A nonzero server code skips parsing, leaves success false and is reported
					// unchanged; for example, code 1 leads to event 3 with getResultMessage(1).
					if (code == 0) {
						resultList = JSON.parseArray(json.getString("result"), Province.class);
						// The save runs before success is set, so a DbException here makes the
						// response a failure carrying DATA_EXCEPTION_ERROR.
						db.saveOrUpdateAll(resultList);
						success = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
					code = ApiErrors.DATA_EXCEPTION_ERROR;
				} finally{
					if(success){
						bundle.putParcelableArrayList("data_list", (ArrayList<Province>) resultList);
						sendBroadcast(2,bundle);
					} else {
						String msg = ApiErrors.getResultMessage(code);
						setErrorInfo(bundle, code, msg);
						sendBroadcast(3,bundle);
					}
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable throwable) {
				// Transport failures get a code derived from the throwable and go to the same
				// failure event 3 as server errors.
				int code = ApiErrors.toErrorCode(throwable);
                String msg = ApiErrors.getResultMessage(code);
                setErrorInfo(bundle, code, msg);
                sendBroadcast(3, bundle);
			}
		});
		sendRequest(request);
	}
	
	
	/**
	 * 获取某省下的所有城市
	 * @param provinceId 省份id；值为0时意味着获取全部的城市的信息
	 * @param idSuccess 成功时通知的事件id
	 * @param idFailed 失败时通知的事件id
	 */
	private void loadCities(final long provinceId, final int idSuccess, final int idFailed) {
		final Bundle bundle = new Bundle();
		CityListReq request = new CityListReq(500002, provinceId);
		request.setHandler(new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				boolean success = false;
				int code = 0;
				List<City> resultList = new ArrayList<City>();
				try {
					String resString = new String(response, "utf-8");
					JSONObject json = JSONObject.parseObject(resString);
					checkResponse(json);
					code = json.getIntValue("code");
					if (code == 0) {
						resultList = JSON.parseArray(json.getString("result"), City.class);
						// Only the all-cities response (provinceId 0) is saved, sets the
						// "cache.is_init_city" pref to "1" and clears the new-city-version flag;
						// the cities of a single province are broadcast but never stored.
						if(provinceId == 0L){
							db.saveOrUpdateAll(resultList);
                            App.getInstance().setPref("cache.is_init_city", "1");
                            PreferencesUtils.putBooleanPref(context, "cache_key_preference", "pre_is_new_city_version", false);
						}
						success = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception, including a DbException from the save, overwrites the code,
					// so the failure event carries DATA_EXCEPTION_ERROR.
					code = ApiErrors.DATA_EXCEPTION_ERROR;
				} finally{
					if(success){
						bundle.putParcelableArrayList("data_list", (ArrayList<City>) resultList);
						// Uses the event ids read from the intent, unlike loadProvinces, which
						// always uses 2 and 3.
						sendBroadcast(idSuccess,bundle);
					}else{
						String msg = ApiErrors.getResultMessage(code);
                        setErrorInfo(bundle, code, msg);
                        sendBroadcast(idFailed, bundle);
					}
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable throwable) {
				int code = ApiErrors.toErrorCode(throwable);
                String msg = ApiErrors.getResultMessage(code);
                setErrorInfo(bundle, code, msg);
                sendBroadcast(idFailed, bundle);
			}
		});
		sendRequest(request);
	}
	
	//从本地sqlite获取所有的省份
	public static List<Province> findAllProvinces(){
		// Returns null when the query throws DbException, so callers must handle null; the same
		// holds for every finder below.
		List<Province> list = null;
		try {
			list = db.findAll(Province.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	//根据provinceId获取某省的所有城市
	public static List<City> findCitiesByProvince(long provinceId){
		List<City> list = null;
		try {
			// Filters on the province_id column, matching rows equal to the given id.
			Selector selector = Selector.from(City.class).where("province_id", "=", provinceId);
			list = db.findAll(selector);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	//根据provinceId获取某省
	public static Province findProvinceById(long provinceId){
		Province p = null;
		try {
			p = db.findById(Province.class, provinceId);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return p;
	}
	
	//根据cityId获取某城市
	public static City findCityById(long cityId){
		City c = null;
		try {
			c = db.findById(City.class, cityId);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return c;
	}
	
	//获取所有的城市
	public static List<City> findAllCities(){
		List<City> list = null;
		try {
			list = db.findAll(City.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return list;
	}

}
