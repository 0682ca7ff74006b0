/*
 * Shows a single location on an AMap map, taken from latitude and longitude extras in the starting
 * intent. onCreate reads the extras before initMap, because initMap moves the camera and adds a
 * marker only when both values are above zero. The activity forwards onCreate with the saved
 * state, onResume, onPause, onSaveInstanceState and onDestroy to the MapView.
 */
package com.pelmetro.app.ui.destination;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.pelmetro.app.R;
import com.pelmetro.app.base.BaseActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 目的地详情,地图
 */
public class DestinationGuideMapActivity extends BaseActivity {

    private MapView mapView;
    /**
     * Both stay 0 when the matching extra is missing, which initMap treats as no location.
     */
    private double latitude;
    private double longitude;
    protected void onDataReceived(int what, Bundle bundle) {

    }

    private void initMap(Bundle savedInstanceState) {
        setTitleText(R.id.tv_title, "地图", R.color.text_header);
        initClickView(R.id.btn_back);
        findViewById(R.id.btn_back).setOnClickListener(this);
        mapView = (MapView) findViewById(R.id.map);
        mapView.onCreate(savedInstanceState);
        AMap aMap = mapView.getMap();
        // A value of 0 or below in either coordinate skips both the camera move and the marker,
        // leaving the map's default view.
        if (latitude > 0 && longitude > 0) {
            // 地图移动到指定点
            CameraUpdate center = CameraUpdateFactory.changeLatLng(new LatLng(
                    latitude, longitude));
            aMap.moveCamera(center);

            // 绘制地图中心标志
            MarkerOptions markerOtions = new MarkerOptions();
            markerOtions.position(new LatLng(latitude, longitude));
            aMap.addMarker(markerOtions);
        }

    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        // hasExtra keeps a missing extra from touching the field; the fallback 0 applies only when
        // the extra exists but is not a double.
        if (intent.hasExtra("intent_lat")) {
            latitude = intent.getDoubleExtra("intent_lat", 0);
        }
        if (intent.hasExtra("intent_lng")) {
            longitude = intent.getDoubleExtra("intent_lng", 0);
        }
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void release() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_back:
            finish();
            break;

        default:
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_destination_guide_map);
        readIntentExtras();
        initMap(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the MapView keep its state in the same bundle that onCreate later hands back to
        // mapView.onCreate.
        mapView.onSaveInstanceState(outState);
    }

}
