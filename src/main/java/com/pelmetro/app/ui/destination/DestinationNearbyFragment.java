/*
 * Shows destinations near the user's position in a lazily loaded list whose header holds a static
 * map image and the place name. onNoRequest uses the stored coordinates, falls back to App's last
 * known location, and otherwise starts an AMap location client; onLocationChanged stores the fix
 * and calls requestData again. With a position, it loads the map image and dispatches a list
 * request carrying page, city and coordinates, whose replies return to handleArguments as 94 or
 * 95. latitude, longitude, city and poiName carry the position between these steps.
 */
package com.pelmetro.app.ui.destination;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.pelmetro.app.R;
import com.pelmetro.app.adapter.NearbyDestinationAdapter;
import com.pelmetro.app.base.BaseListAdapter;
import com.pelmetro.app.base.BaseListFragment;
import com.pelmetro.app.core.App;
import com.pelmetro.app.entity.City;
import com.pelmetro.app.entity.Destination;
import com.pelmetro.app.listener.IFragmentArguments;
import com.pelmetro.app.logic.ApiActions;
import com.pelmetro.app.utils.LocationUtils;
import com.pelmetro.app.utils.LogUtils;
import com.pelmetro.app.utils.StringUtils;
import com.pelmetro.app.utils.ToastUtils;
import com.pelmetro.app.widget.WDImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 附近目的地
 */
public class DestinationNearbyFragment extends BaseListFragment<Destination>
		implements AMapLocationListener, IFragmentArguments {
	private WDImageView mapImage;
	private TextView locationText;
	/**
	 * locationClient and locationOption are released together in onDestroy.
	 */
	private AMapLocationClient locationClient;
	private AMapLocationClientOption locationOption;
	private City city;
	private double latitude;
	private double longitude;
	private String poiName;

	/**
	 * Paging as in the activity lists, except that onRefreshComplete ends the refresh and
	 * needCache, not isAutoLoad, picks between error type 3 and state 0 when exactly one item is
	 * present. A full page gives state 1, a shorter or empty one state 2, and no rows at all state
	 * 0.
	 */
	private void onDataLoaded(Bundle bundle) {
		emptyLayout.setErrorType(4);
		onRefreshComplete();
		List<Destination> result = bundle.getParcelableArrayList("data_list");
		if (pageIndex == 0) {
			adapter.clearData();
		}
		int state;
		if (adapter.getCount() + result.size() == 0) {
			state = 0;
		} else if (result.size() == 0) {
			state = 2;
			adapter.notifyDataSetChanged();
		} else if (result.size() >= getPageSize()) {
			state = 1;
		} else {
			state = 2;
			adapter.notifyDataSetChanged();
		}
		adapter.setState(state);
		adapter.addData(result);
		if (adapter.getCount() == 1) {
			if (needCache()) {
				emptyLayout.setErrorType(3);
			} else {
				adapter.setState(0);
				adapter.notifyDataSetChanged();
			}
		}
	}

	public static Fragment newInstance(int index) {
		DestinationNearbyFragment fragment = new DestinationNearbyFragment();
		return fragment;
	}

	/**
	 * Loads a static map of the current position into the header image, only when both coordinates
	 * are above zero. The URL lists longitude before latitude: longitude 120.0 and latitude 30.0
	 * give location=120.0,30.0, at zoom 13, size 300*150 and scale 2. Errors from loadImage are
	 * printed and otherwise ignored.
	 */
	private void cancelLoading() {
		// 检查定位
		// 获取地图
		String url = "";
		if (latitude > 0 && longitude > 0) {
			url = "http://restapi.amap.com/v3/staticmap?location=" + longitude
					+ "," + latitude
					+ "&zoom=13&size=300*150&A:" + longitude + ","
					+ latitude + "&key=YOUR_AMAP_KEY&scale=2";
			LogUtils.logInfo("url", url);
			try {
				loadImage(mapImage, url);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void handleArguments(int what, Bundle bundle) {
		// 94 and 95 are the success and failure ids put into the request in onNoRequest; a failure
		// also steps pageIndex back, never below 0.
		switch (what) {
		case 94:
			onDataLoaded(bundle);
			break;
		case 95:
			onRefreshComplete();
			if (pageIndex > 0) {
				pageIndex--;
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void initView(Bundle view) {
		// isLazy is set before super.initView so the base class sees it during setup.
		isLazy = true;
		super.initView(view);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_destination_nearby;
	}

	@Override
	protected void onNoRequest() {
		// Stored coordinates win; App's last location is used only when one of them is zero or
		// below, and only if App has one.
		if (latitude <= 0 || longitude <= 0) {
			AMapLocation lastLocation = App.getInstance().getLastLocation();
			if (lastLocation != null) {
				latitude = lastLocation.getLatitude();
				longitude = lastLocation.getLongitude();
				city = LocationUtils.getCityByGdCode(lastLocation
						.getCityCode());
				poiName = lastLocation.getPoiName();
			}
		}

		// With a position known, the header shows poiName, the static map loads and the list
		// request goes out; the city id is added only when city is not null.
		if (latitude > 0 || longitude > 0) {
			locationText.setText(poiName);
			cancelLoading();
			// 获取
			Intent intent = new Intent(ApiActions.ACTION_LIST);
			intent.putExtra("intent_keyword", "");
			intent.putExtra("intent_page_index", pageIndex);
			if (city != null)
				intent.putExtra("intent_city_id", city.getId());
			intent.putExtra("intent_lat", latitude);
			intent.putExtra("intent_lng", longitude);
			intent.putExtra("intent_page_size", getPageSize());

			intent.putExtra("intent_notice_id_success",
					94);
			intent.putExtra("intent_notice_id_failed",
					95);
			dispatchIntent(intent);
		} else {
			// 如果定位没有开启 则重新定位
			if (locationClient != null && locationClient.isStarted()) {
				locationClient.stopLocation();
			} else {
				locationClient = LocationUtils.createLocationClient(
						locationOption, this);
			}
			locationClient.startLocation();
		}
	}

	@Override
	public BaseListAdapter<Destination> createAdapter() {
		// Returns the existing adapter when there is one, so repeated calls keep the same rows.
		return adapter == null ? new NearbyDestinationAdapter(activity)
				: adapter;
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (locationClient != null) {
			locationClient.onDestroy();
			locationClient = null;
			locationOption = null;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 is the header added in onPreLoad, so it is ignored and other positions shift
		// down by one to index the adapter.
		if (position != 0) {
			position = position -1;
			Destination destination = adapter.getItemAt(position);
			if (destination != null) {
				Long destinationId = destination.getId();
				Intent intent = new Intent(activity,
						DestinationDetailActivity.class);
				intent.putExtra("intent_desination_id", destinationId);
				startActivity(intent);
			}
		}
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		// The client is stopped as soon as a result arrives, so a single fix is taken.
		if (locationClient != null && locationClient.isStarted()) {
			locationClient.stopLocation();
		}
		if (location != null) {
			String cityCode = location.getCityCode();
			// A blank or zero city code shows a no-data message with error type 6, but the
			// coordinates are still stored and the request still runs.
			if (StringUtils.isBlank(cityCode) || StringUtils.toInt(cityCode) == 0) {
				// 没有获取到城市code 提示定位失败
				emptyLayout.setNoDataContent("定位失败，请检查网络！");
				emptyLayout.setErrorType(6);
			}
			latitude = location.getLatitude();
			longitude = location.getLongitude();
			city = LocationUtils.getCityByGdCode(location.getCityCode());
			poiName = location.getPoiName();
			LocationUtils.saveLocation(location);
			// Asks the base class to load again, now with the new coordinates in place.
			requestData(true);
		} else {
			locationText.setText("获取位置失败");
			ToastUtils.show(activity, "获取位置失败");
			// Only error type 2 is switched to 1 here; any other error type is left as it is.
			if (emptyLayout.getErrorState() == 2) {
				emptyLayout.setErrorType(1);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("DestinationNearby");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("DestinationNearby");
	}

	@Override
	protected void onPreLoad() {
		// 添加header
		View headerView = View.inflate(activity,
				R.layout.inc_header_destinationnearby, null);
		// The header takes list position 0, which onItemClick skips.
		listView.addHeaderView(headerView);

		mapImage = (WDImageView) headerView.findViewById(R.id.iv_map);
		locationText = (TextView) headerView
				.findViewById(R.id.tv_location_name);
	}
}
