/*
 * Lets the user pick a place. Nearby POIs are shown first, from a reverse geocode of the app's
 * last saved location or of a one-shot location fix. Typing two or more characters replaces them
 * with keyword POI search results. Tapping a result builds a LandMarkPoi and returns it under
 * poiInfo with RESULT_OK. The add-place row opens NewLandMarkActivity with the typed text and
 * request code 500, and onActivityResult forwards its poiInfo unchanged. Both search callbacks
 * clear poiAdapter before adding, so the list shows whichever result arrived last.
 */
package com.pelmetro.app.ui.event;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.pelmetro.app.R;
import com.pelmetro.app.adapter.PoiAdapter;
import com.pelmetro.app.base.BaseActivity;
import com.pelmetro.app.core.App;
import com.pelmetro.app.entity.LandMarkPoi;
import com.pelmetro.app.utils.LocationUtils;
import com.pelmetro.app.utils.LogUtils;
import com.pelmetro.app.utils.StringUtils;
import com.pelmetro.app.widget.ClearEditText;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class SelectorLandmarkActivity extends BaseActivity
implements TextWatcher, AMapLocationListener, PoiSearch.OnPoiSearchListener
{
	
	/**
	 * Request code for NewLandMarkActivity; onActivityResult only acts on results with this code.
	 */
	private int					requestCode		= 500;
	
	private ClearEditText		searchInput;		// 搜索框
	
	private TextView			footerTipView;		// 底部tips
	private View 				footerView;			// 底部view
	
	private ListView 			resultList;
	
	private PoiAdapter 			poiAdapter;

	/**
	 * Trimmed text of the last search started; onPoiSearched uses it for the tip text and passes
	 * it to setKeyword.
	 */
	private String 				searchKeyword;
	
	private LandMarkPoi 		selectedLandmark;
	
	// 定位相关
	private AMapLocationClient 	locationClient;
	private AMapLocationClientOption	locationOption;
	/**
	 * Location from App when one was saved; when it is null, a location client is started instead.
	 */
	private AMapLocation 		lastLocation;
	
	@Override
	protected void onDataReceived(int statusCode, Bundle headers)
	{
		
	}
	
	@Override
	protected void initView()
	{
		
	}
	
	@Override
	protected void release()
	{
		
	}
	
	@Override
	protected void onActivityResult(int reqCode, int resultCode, Intent data)
	{
		// 从 NewLandMarkActivity 返回
		if(resultCode == RESULT_OK && reqCode == requestCode && data != null)
		{
			// Passed through under the same poiInfo key, so callers get one result format from
			// either path.
			LandMarkPoi landMarkPoi = data.getParcelableExtra("poiInfo");
			Intent intent = new Intent();
			intent.putExtra("poiInfo", landMarkPoi);
			setResult(RESULT_OK, intent);
			finish();
		}
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.header_cancel:
			finish();
			break;
		case R.id.add_landmark:		// 添加新地点
			// Sends the trimmed search text as intent_keyword; the result comes back to
			// onActivityResult with requestCode.
			Intent intent = new Intent(context, NewLandMarkActivity.class);
			intent.putExtra("intent_keyword", searchInput.getText().toString().trim());
			startActivityForResult(intent, requestCode);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selector_landmark);
		
		initViews();
		
		bindListeners();
		
		startLocating();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		// The null check covers runs where a saved location meant no client was created.
		if(locationClient != null)
		{
			locationClient.onDestroy();
			locationClient = null;
			locationOption = null;
		}
	}
	
	@Override
	public void onLocationChanged(AMapLocation aMapLocation)
	{
		LogUtils.logInfo("app", "onLocationChanged aMapLocation=" + aMapLocation);
		// Stopping after the first callback makes the fix one-shot; the client itself is kept
		// until onDestroy.
		if(locationClient != null)
		{
			locationClient.stopLocation();
		}
		
		// 发起逆地理位置查询，附近地点
    	LogUtils.logInfo("app", "onLocationChanged geoSearch...");
    	reverseGeocode(aMapLocation);
    	
    	// Saved after the asynchronous geocode query has been started.
    	LocationUtils.saveLocation(aMapLocation);
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onPoiItemSearched(PoiItem poiItem, int code)
	{
		
	}

	@Override
	public void onPoiSearched(PoiResult poiResult, int code)
	{
		// The result code is not checked; any callback sets type 4 and empties the list before
		// refilling.
		emptyLayout.setErrorType(4);
		poiAdapter.clearData();
		
		// The tip wording depends only on whether a keyword was typed, not on whether POIs came
		// back.
		if(!StringUtils.isBlank(searchKeyword))
		{
			footerTipView.setText("直接添加该地点？");		//inc_footview_landmark
		}
		else
		{
			footerTipView.setText("添加新地点？");		//inc_footview_landmark
		}
		
		if(poiResult != null)
		{
			ArrayList<PoiItem> pois = poiResult.getPois();
			if(pois != null && pois.size() > 0)
			{
				if(!StringUtils.isBlank(searchKeyword))
				{
					poiAdapter.setKeyword(searchKeyword);
				}
				poiAdapter.addData(poiResult.getPois());
				// Position 0 is the header row, so this scrolls back to the top after new results.
				listView.setSelection(0);
			}
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void afterTextChanged(Editable s)
	{
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		// Searches only when the trimmed text has at least two characters: "a" does nothing, "ab"
		// searches. Each qualifying change starts its own asynchronous search.
		if(searchInput.getText().toString().trim().length() > 1)
		{
			// 开始搜索地点
			emptyLayout.setErrorType(2);
			
			searchKeyword = searchInput.getText().toString().trim();
	        // The second argument is a pipe-separated category filter, the empty third argument
	        // gives no city, and 50 results of page 0 are requested.
	        PoiSearch.Query query = new PoiSearch.Query(searchKeyword,
	        		"汽车维修|摩托车服务|餐饮服务|购物服务|生活服务|体育休闲服务|医疗保健服务|住宿服务|风景名胜|商务住宅|政府机构及社会团体|科教文化服务||金融保险服务|公司企业|道路附属设施|地名地址信息",
	        		"");
	        query.setPageSize(50);
	        query.setPageNum(0);

	        PoiSearch poiSearch = new PoiSearch(context, query);
	        poiSearch.setOnPoiSearchListener(this);
	        poiSearch.searchPOIAsyn();
		}
	}
	
	private void initViews()
	{
		initEmptyLayout(R.id.error_layout);
		
		searchInput = (ClearEditText) findViewById(R.id.header_ed_search);
		searchInput.setHint("输入地标关键词");
		searchInput.addTextChangedListener(this);
		
		resultList = (ListView) findViewById(R.id.lv_landmark);
		
		setListView(resultList);
		
		// 搜索结果提示
		footerView = View.inflate(context, R.layout.inc_footview_landmark, null);
		footerTipView = (TextView)footerView.findViewById(R.id.tv_landmark_tips);
		footerTipView.setText("添加新地点？");
		
		// The tip view is added as a list header, so it sits above the results and takes position
		// 0 in item clicks.
		listView.addHeaderView(footerView);
		
		poiAdapter = new PoiAdapter(context);
		// The adapter is set after addHeaderView, so the ListView wraps it together with the
		// header.
		listView.setAdapter(poiAdapter);
	}
	
	private void bindListeners()
	{
		findViewById(R.id.header_cancel).setOnClickListener(this);
		footerView.findViewById(R.id.add_landmark).setOnClickListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
            	if(parent.getAdapter() == null || parent.getAdapter().getCount() == 0)
            	{
            		return;
            	}
            	// With a header, position 0 belongs to the header; addHeaderView(View) gives it
            	// null data, so the poi check below ignores header taps.
            	PoiItem poi = (PoiItem) parent.getAdapter().getItem(position);
            	if(poi != null)
            	{
            		// Puts the tapped row's name into the search box before returning.
            		String name = ((TextView)view.findViewById(R.id.tv_name)).getText().toString().trim();
    				if(!TextUtils.isEmpty(name))
    				{
    					searchInput.setText(name);
    				}
    				
    				Intent intent = new Intent();
    				
            		selectedLandmark = new LandMarkPoi();
            		selectedLandmark.setTitle(poi.getTitle());
            		// City and snippet are joined with no separator: a city A and a snippet B give
            		// AB.
            		selectedLandmark.setAddress(poi.getCityName() + poi.getSnippet());
            		LatLonPoint llp = poi.getLatLonPoint();
            		// Without a point, latitude and longitude keep LandMarkPoi's defaults.
            		if(llp != null)
            		{
            			selectedLandmark.setLatitude(llp.getLatitude());
            			selectedLandmark.setLongitude(llp.getLongitude());
            		}
            		
    				Bundle bundle = new Bundle();
    				bundle.putParcelable("poiInfo", selectedLandmark);
    				intent.putExtras(bundle);

    				setResult(RESULT_OK, intent);
    				finish();
            	}
            }
        });
	}
	
	public void startLocating()
	{
		// A saved location skips the location fix and goes straight to reverse geocoding.
		lastLocation = App.getInstance().getLastLocation();
		
		if (lastLocation == null)
		{
			// 如果上次保存的位置为空
			if(locationClient != null)
			{
				// An existing client is stopped before restarting; otherwise one is created with
				// this activity as its listener.
				locationClient.stopLocation();
			}
			else
			{
				locationClient = LocationUtils.createLocationClient(locationOption, this);
			}
			
			// 定位
			LogUtils.logInfo("app", "startLocation...");
			locationClient.startLocation();
		}
		else 	// 如果上次保存的位置不为空
		{
			// 发起逆地理位置查询，返回周边poi
			LogUtils.logInfo("app", "geoSearch...");
			reverseGeocode(lastLocation);
		}
	}
	
	/**
	 * 发起逆向地理编码查询
	 */
	private void reverseGeocode(final AMapLocation aMapLocation)
	{
		if(aMapLocation != null)
		{
			GeocodeSearch geoSearch = new GeocodeSearch(context);
	    	// 构建 LatLonPoint 对象，500（米）范围，autonavi 坐标系
	    	LatLonPoint llp = new LatLonPoint(aMapLocation.getLatitude(), aMapLocation.getLongitude());
	    	RegeocodeQuery query = new RegeocodeQuery(llp, 500.0F, "autonavi");
	        // 设置查询监听
	    	geoSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener()
	    	{
	    		@Override
	    	    public void onGeocodeSearched(GeocodeResult result, int rCode)
	    		{
	    			LogUtils.logInfo("app", "geoSearch onGeocodeSearched resCode=" + rCode);
	    		}

	    		@Override
	    		public void onRegeocodeSearched(RegeocodeResult result, int resCode)
	    		{
	    			LogUtils.logInfo("app", "geoSearch onRegeocodeSearched resCode=" + resCode);
	    			// The result code is not checked; any callback clears the list, and only a
	    			// non-null result with POIs refills it.
	    			emptyLayout.setErrorType(4);
	    			poiAdapter.clearData();
	    			if(result != null)
	    			{
	    				List<PoiItem> pois = result.getRegeocodeAddress().getPois();
	    				if(pois != null && pois.size() > 0)
	    				{
	    					poiAdapter.addData(pois);
	    				}
	    			}
	    		}
	    	});
	    	// 发起逆地理编码请求，周边Poi
	    	geoSearch.getFromLocationAsyn(query);
		}
		else
		{
			// Without a location, no query is sent and the empty layout gets type 4 directly.
			emptyLayout.setErrorType(4);
		}
	}
	
}
