/*
 * Shows a travel itinerary as a red route on an AMap map, above a list of its stops with day
 * titles inserted. onCreate sets up the map view, reads the itinerary list from the intent, and
 * then fills both the map and the list from it, so readIntent has to come before populateList. The
 * activity's create, resume, pause, destroy and save-state calls are forwarded to the map view to
 * drive its lifecycle. A tap on the container closes the screen.
 */
package com.pelmetro.app.ui.travels;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.PolylineOptions;
import com.pelmetro.app.R;
import com.pelmetro.app.adapter.ItineraryAdapter;
import com.pelmetro.app.base.BaseActivity;
import com.pelmetro.app.entity.TravelsItineray;
import com.pelmetro.app.utils.MiscUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class StrokeOrderActivity extends BaseActivity {
    private LinearLayout container;
    private MapView mapView;
    private ListView itineraryListView;
    private AMap aMap;
    /**
     * Starts empty, but readIntent replaces it with the intent's list.
     */
    private List<TravelsItineray> itineraries = new ArrayList<>();
    ItineraryAdapter itineraryAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_strokeorder);
        initViews(savedInstanceState);
        readIntent();
        populateList();
    }

    private void initViews(Bundle savedInstanceState) {
        itineraryListView = (ListView) findViewById(R.id.lv_itineray);
        mapView = (MapView) findViewById(R.id.map);
        container = (LinearLayout) findViewById(R.id.ll_container);
        // The MapView gets onCreate with the saved state before getMap is used.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        container.setOnClickListener(this);
    }

    /**
     * A null or empty list draws nothing. Otherwise the camera moves to the first stop and one
     * polyline of width 20 links the stops in list order, so three stops give two segments.
     */
    private void drawRoute(List<TravelsItineray> itinerayList) {
        if (itinerayList == null || itinerayList.size() == 0)
            return;
        PolylineOptions polylineOptions = new PolylineOptions();
        float weight = 20;
        polylineOptions.width(weight);

        for (int i = 0; i < itinerayList.size(); i++) {
            TravelsItineray it = itinerayList.get(i);
            LatLng latLng = new LatLng(it.getLat(), it.getLng());
            if (i == 0) {
                CameraUpdate cameraUpdate = CameraUpdateFactory.changeLatLng(latLng);
                aMap.moveCamera(cameraUpdate);
            }
            polylineOptions.add(latLng);
        }
        polylineOptions.color(Color.RED);
        aMap.addPolyline(polylineOptions);
    }

    private void populateList() {
        drawRoute(itineraries);
        // The route uses the raw list, while the adapter gets the list returned by
        // insertDayTitles, with day title entries added.
        List<TravelsItineray> itemsWithTitles = MiscUtils.insertDayTitles(itineraries);
        itineraryAdapter = new ItineraryAdapter(context);
        itineraryListView.setAdapter(itineraryAdapter);
        itineraryAdapter.addData(itemsWithTitles);
    }

    private void readIntent() {
        Intent intent = getIntent();
        itineraries = intent.getParcelableArrayListExtra("travelsItinerayList");
    }

    @Override
    protected void onDataReceived(int event, Bundle data) {

    }

    @Override
    protected void initView() {
    }

    @Override
    protected void release() {
    }

    @Override
    public void onClick(View button) {
        switch (button.getId()) {
            // A tap anywhere on the container finishes the activity.
            case R.id.ll_container:
                finish();
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Forwarding pause, resume, destroy and save-state keeps the MapView's rendering and state
        // tied to the activity's lifecycle.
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
    protected void onDestroy(){
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }
}
