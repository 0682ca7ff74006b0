/*
 * Lets the user name a new landmark and returns it as a LandMarkPoi in the poiInfo extra. On
 * start, the name field is prefilled from intent_keyword. If the app has a last location,
 * selectedPoi takes its coordinates, address and POI name, and a static map preview loads. Tapping
 * the map opens SearchLandmarkActivity for request 100; its POI replaces selectedPoi and reloads
 * the preview. saveLandmark always overwrites the title with the typed name, overrides the address
 * only when one is typed, and finishes with RESULT_OK.
 */
package com.pelmetro.app.ui.event;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.amap.api.location.AMapLocation;
import com.pelmetro.app.R;
import com.pelmetro.app.base.BaseActivity;
import com.pelmetro.app.core.App;
import com.pelmetro.app.entity.LandMarkPoi;
import com.pelmetro.app.utils.LogUtils;
import com.pelmetro.app.utils.StringUtils;
import com.pelmetro.app.utils.ToastUtils;
import com.pelmetro.app.widget.WDImageView;
import com.umeng.analytics.MobclickAgent;

/**
 * 添加新地标
 */
public class NewLandMarkActivity extends BaseActivity {

	private WDImageView mapImage;
	private EditText nameInput;
	private EditText addressInput;
	private LandMarkPoi selectedPoi;

	private String keyword;
	private String staticMapUrl = "http://restapi.amap.com/v3/staticmap?key=YOUR_AMAP_KEY&zoom=10&size=750*300&markers=mid,,A:";

	private void loadStaticMap(final double lat, double lng) {
		// A preview loads only when both coordinates are positive; otherwise the image keeps
		// whatever it showed before.
		if (lat > 0 && lng > 0) {
			StringBuilder staticMapUrl = new StringBuilder("http://restapi.amap.com/v3/staticmap?");
			// The static map URL takes longitude first, so lat 31.2, lng 121.5 becomes
			// location=121.5,31.2, and the marker uses the same order.
			staticMapUrl.append("location=" + lng + "," + lat + "&zoom=10&size=750*300");
			staticMapUrl.append("&markers=mid,,A:" + lng + "," + lat);
			staticMapUrl.append("&key=YOUR_AMAP_KEY&scale=2");

			String url = staticMapUrl.toString();
			LogUtils.logInfo("url", url);

			// Any failure while loading the image is logged, so a bad preview does not stop the
			// screen.
			try {
				loadImage(mapImage, url);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_land_mark);

		// The keyword is read before initViews because initViews uses it to prefill the name
		// field.
		keyword = getIntent().getStringExtra("intent_keyword");
		initViews();
		fillCurrentLocation();
		bindClicks();
	}

	private void bindClicks() {
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.tv_tool).setOnClickListener(this);
		findViewById(R.id.iv_map).setOnClickListener(this);

	}

	private void initViews() {
		setTitleText(R.id.tv_title, "添加新地标", R.color.text_header);
		initClickView(R.id.btn_back);
		setActionText(R.id.tv_tool, "完成", R.color.text_header);
		mapImage = (WDImageView) findViewById(R.id.iv_map);
		nameInput = (EditText) findViewById(R.id.et_name);
		addressInput = (EditText) findViewById(R.id.et_address);

		if (!StringUtils.isBlank(keyword)) {
			nameInput.setText("" + keyword);
			nameInput.setSelection(keyword.length());
		}
	}

	private void fillCurrentLocation() {
		AMapLocation lastLocation = App.getInstance().getLastLocation();
		if (lastLocation != null) {
			selectedPoi = new LandMarkPoi();
			selectedPoi.setLatitude(lastLocation.getLatitude());
			selectedPoi.setLongitude(lastLocation.getLongitude());
			selectedPoi.setAddress(lastLocation.getAddress());
			selectedPoi.setTitle(lastLocation.getPoiName());
			loadStaticMap(lastLocation.getLatitude(), lastLocation.getLongitude());
		}
	}

	@Override
	protected void initView() {

	}

	@Override
	protected void release() {

	}

	@Override
	protected void onDataReceived(int eventType, Bundle data) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result code is not checked; any returned intent is used, and a null intent, as on
		// back, is ignored.
		if (data != null) {
			switch (requestCode) {
			case 100:
				selectedPoi = data.getParcelableExtra("poiInfo");
				LogUtils.logInfo("landMarkPoi", selectedPoi.toString());

				if (selectedPoi != null) {
					loadStaticMap(selectedPoi.getLatitude(), selectedPoi.getLongitude());
				}
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.tv_tool:
			saveLandmark();
			break;
		case R.id.iv_map:
			Intent intent = new Intent(context, SearchLandmarkActivity.class);
			startActivityForResult(intent, 100);
			break;
		}
	}

	private void saveLandmark() {
		String name = nameInput.getText().toString().trim();
		if (StringUtils.isBlank(name)) {
			ToastUtils.show(context, "请输入地标名称");
		} else {
			// Without a last location or a search result, a fresh POI with no coordinates set is
			// returned, carrying only the typed name and address.
			if (selectedPoi == null) selectedPoi = new LandMarkPoi();
			selectedPoi.setTitle(name);
			String address = addressInput.getText().toString().trim();
			if (!StringUtils.isBlank(address)) {
				selectedPoi.setAddress(address);
			}
			LogUtils.logInfo("landMarkPoi", selectedPoi.toString());
			Intent intent = new Intent();
			intent.putExtra("poiInfo", selectedPoi);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
