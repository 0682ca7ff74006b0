/*
 * Shows a map centred on the device and, when confirm is tapped, returns the point under the map
 * centre as a LandMarkPoi. The activity is the map's LocationSource: activate starts a
 * high-accuracy AMap location client whose successful fixes go to the map's listener, and
 * deactivate stops and destroys the client. Each camera change writes the new centre into
 * centerPoi, so the result carries only latitude and longitude. The MapView receives the
 * activity's create, resume, pause, save-state and destroy calls.
 */
package com.pelmetro.app.ui.event;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.pelmetro.app.R;
import com.pelmetro.app.base.BaseActivity;
import com.pelmetro.app.entity.LandMarkPoi;
import com.umeng.analytics.MobclickAgent;

/**
 * 搜索地标
 */
public class SearchLandmarkActivity extends BaseActivity implements LocationSource, AMapLocationListener, AMap.OnCameraChangeListener {

	private MapView mapView;
	private LocationSource.OnLocationChangedListener locationChangedListener;
	private AMapLocationClient locationClient;
	private AMapLocationClientOption clientOption;
	/**
	 * Created in initMap and updated on every camera change; it holds coordinates only.
	 */
	private LandMarkPoi centerPoi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_landmark);

		initMap(savedInstanceState);
		bindClicks();
	}

	private void initMap(final Bundle bundle) {
		setTitleText(R.id.tv_title, "地标搜索", R.color.text_header);
		initClickView(R.id.btn_back);
		setActionText(R.id.tv_tool, "确定", R.color.text_header);
		centerPoi = new LandMarkPoi();
		mapView = (MapView) findViewById(R.id.map);
		// The map must receive onCreate with the saved state before getMap is used.
		mapView.onCreate(bundle);
		AMap aMap = mapView.getMap();
		aMap.setOnCameraChangeListener(this);
		aMap.setLocationSource(this);
		aMap.getUiSettings().setMyLocationButtonEnabled(true);
		// Enabling my-location makes the map call activate on this LocationSource.
		aMap.setMyLocationEnabled(true);
		aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
	}

	private void bindClicks() {
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.tv_tool).setOnClickListener(this);
	}

	@Override
	protected void initView() {

	}

	@Override
	public void activate(LocationSource.OnLocationChangedListener onLocationChangedListener) {
		locationChangedListener = onLocationChangedListener;
		// The client is built only once. A repeated activate while it is running just replaces the
		// listener.
		if (locationClient == null) {
			locationClient = new AMapLocationClient(this);
			clientOption = new AMapLocationClientOption();
			locationClient.setLocationListener(this);
			clientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
			locationClient.setLocationOption(clientOption);
			locationClient.startLocation();
		}
	}

	@Override
	protected void onDataReceived(int eventType, Bundle data) {

	}

	@Override
	public void deactivate() {
		// The listener is cleared first, so onLocationChanged drops any late fix. Nulling the
		// client lets the next activate build a fresh one.
		locationChangedListener = null;
		if (locationClient != null) {
			locationClient.stopLocation();
			locationClient.onDestroy();
		}
		locationClient = null;
	}

	@Override
	protected void release() {

	}

	@Override
	public void onCameraChange(CameraPosition cameraPosition) {
		// Updated on every camera change, not only when movement finishes, so confirming
		// mid-gesture returns the latest centre.
		centerPoi.setLatitude(cameraPosition.target.latitude);
		centerPoi.setLongitude(cameraPosition.target.longitude);
	}

	@Override
	public void onCameraChangeFinish(CameraPosition cameraPosition) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.tv_tool:
			Intent intent = new Intent();
			// If the camera never moved, centerPoi goes back with no coordinates set.
			intent.putExtra("poiInfo", centerPoi);
			setResult(Activity.RESULT_OK, intent);
			finish();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();

		if (null != locationClient) {
			locationClient.onDestroy();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		MobclickAgent.onPause(this);
		// Stops location updates whenever the screen leaves the foreground.
		deactivate();
	}

	@Override
	public void onLocationChanged(AMapLocation aMapLocation) {
		if (locationChangedListener != null && aMapLocation != null) {
			// Error code 0 is a successful fix and is passed to the map. Any other code is logged
			// with its error info and the fix is dropped.
			if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
				locationChangedListener.onLocationChanged(aMapLocation);
			} else {
				String errText = "定位失败," + aMapLocation.getErrorCode() + ": " + aMapLocation.getErrorInfo();
				Log.e("AmapErr", errText);
			}
		}
	}
}
