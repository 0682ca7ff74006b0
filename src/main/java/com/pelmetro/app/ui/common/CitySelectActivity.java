/*
 * Lets the user pick a city and returns it to the caller as the "intent_city" extra with
 * RESULT_OK. The screen is a list with one header row holding the located city and a grid of hot
 * cities. The device location comes from the cached last location or from a new AMap client, and a
 * background thread maps its city code to a City. cityHandler's message 2 then calls
 * onRefreshStart, which loads cities from CityLogic and renders them through message 1, or
 * dispatches a fetch when none are stored. A list row, a hot city, the located city or a search
 * result each set the result and finish.
 */
package com.pelmetro.app.ui.common;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.pelmetro.app.R;
import com.pelmetro.app.adapter.CityAdapter;
import com.pelmetro.app.adapter.CityAdapter2;
import com.pelmetro.app.base.BaseActivity;
import com.pelmetro.app.core.App;
import com.pelmetro.app.entity.City;
import com.pelmetro.app.logic.CityLogic;
import com.pelmetro.app.utils.ListSorter;
import com.pelmetro.app.utils.LocationUtils;
import com.pelmetro.app.utils.LogUtils;
import com.pelmetro.app.utils.StringUtils;
import com.pelmetro.app.widget.NoScrollGridview;
import com.pelmetro.app.widget.SideBar;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class CitySelectActivity extends BaseActivity implements AdapterView.OnItemClickListener, AMapLocationListener {
	private TextView locationText;
	private View headerView;
	private ListView cityListView;
	private NoScrollGridview hotCityGrid;
	private CityAdapter2 cityListAdapter;
	private CityAdapter hotCityAdapter;
	private AMapLocationClient locationClient;
	private AMapLocationClientOption locationOption;
	/**
	 * 0 means no province filter: all cities are loaded, and only then can the located-city header
	 * be tapped.
	 */
	private long provinceId;
	/**
	 * Id highlighted in both adapters; 0 when the caller passed none.
	 */
	private long selectedCityId;
	/**
	 * Set from cityHandler message 2 and may stay null, in which case tapping the location header
	 * does nothing.
	 */
	private City locatedCity;
	private List<City> hotCities = new ArrayList<City>();
	private SideBar sideBar;
	private TextView letterDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city_select);
		
		// Both ids default to 0 when the caller omits the extras.
		provinceId = getIntent().getLongExtra("intent_province_id", 0);
		selectedCityId = getIntent().getLongExtra("intent_city_id", 0);
		initViews();
		// The header is added here, before showCityList ever sets an adapter; older Android
		// versions reject addHeaderView after setAdapter.
		initHeaderView();
		setupHotCityAdapter();
		// Here the city list load is reached through cityHandler's message 2, which is posted only
		// after a usable city code comes back from location.
		startLocation();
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (locationClient != null) {
			locationClient.onDestroy();
			locationClient = null;
			locationOption = null;
		}
	}

	private void initViews()
	{
		cityListView = (ListView) findViewById(R.id.ll_city);
		setTitleText(R.id.tv_title, "选择城市", R.color.text_header);
		initClickView(R.id.btn_back);

		setListView(cityListView);
		findViewById(R.id.header_ed_search).setOnClickListener(this);
		listView.setOnItemClickListener(this);

        initEmptyLayout(R.id.error_layout);

        // The first two entries name header sections rather than letters, and they scroll back to
        // the header row.
        String[] indexLetters = {"当前","热门","A","B","C","D","E","F","G","H","I","J","K","L","M","N","O","P","Q","R","S",
                "T","U","V","W","X","Y","Z","#"};
        sideBar = (SideBar) findViewById(R.id.sidebar);
        sideBar.setShowString(indexLetters);
        letterDialog = (TextView) findViewById(R.id.dialog);
        sideBar.setOnLetterTouchListener(new SideBar.OnLetterTouchListener() {
            @Override
            public void onLetterReleased() {
                letterDialog.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onLetterChanged(String letter, int position) {
                // The adapter is null until the first list is shown, so early touches only show
                // the bubble. Adapter positions exclude the header, so one header row is added:
                // letter position 5 becomes setSelection(6).
                int pos = cityListAdapter == null ? -1 : cityListAdapter.findPositionByLetter(letter.charAt(0));
                if (pos != -1)
                {
                    listView.setSelection(pos + listView.getHeaderViewsCount());
                }

                // Both of these live in the header, so they jump to row 0.
                if (letter.equals("当前") || letter.equals("热门"))
                    cityListView.setSelection(0);
                letterDialog.setText(letter);
                letterDialog.setVisibility(View.VISIBLE);
            }
        });
	}
	
	private void initHeaderView()
	{
		headerView = LayoutInflater.from(context).inflate(R.layout.inc_list_header_city_selector, null);
		listView.addHeaderView(headerView);
		hotCityGrid = (NoScrollGridview)headerView.findViewById(R.id.gv_city);
		locationText = (TextView)headerView.findViewById(R.id.tv_location);
		locationText.setOnClickListener(this);
		hotCityGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Grid positions map directly to hot-city items, with no header offset.
				City selectedCity = (City)parent.getAdapter().getItem(position);
				if (selectedCity != null)
				{
					selectedCityId = selectedCity.getId();
					// The grid only gets data inside showCityList, after cityListAdapter is
					// created, so it exists whenever a hot city can be tapped.
					cityListAdapter.setSelectedId(selectedCityId);
					hotCityAdapter.setSelectedCityId(selectedCityId);
					Intent intent = new Intent();
					intent.putExtra("intent_city", selectedCity);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
	}
	
	/**
	 * Attaches the hot-city adapter, creating it on first use, and marks the incoming city as
	 * selected so the grid can highlight it once data arrives.
	 */
	private void setupHotCityAdapter()
	{
		if (hotCityAdapter != null) {
			hotCityGrid.setAdapter(hotCityAdapter);
		}
		else
		{
			hotCityAdapter = new CityAdapter(context, false);
			hotCityGrid.setAdapter(hotCityAdapter);
		}
		
		hotCityAdapter.setSelectedCityId(selectedCityId);
	}
    /**
     * Shared by the loader thread in onRefreshStart, onDataReceived and showCityList; showCityList
     * renders whatever list was last stored here.
     */
    List<City> cities = new ArrayList<City>();
	private void showCityList()
	{
		emptyLayout.setErrorType(4);
		finishRefresh();
		// 对cities进行排序
		ListSorter.sortByFields(cities, new String[] {"shortCode"}, new String[] {"asc", "asc"});

		// A new adapter is built on every call rather than refreshed in place.
		cityListAdapter = new CityAdapter2(context, cities);
		listView.setAdapter(cityListAdapter);
		
		cityListAdapter.setSelectedId(selectedCityId);
		//热门城市
		hotCities.clear();
		for (int i = 0; i < cities.size(); i++) {
			City city = cities.get(i);
			if(city.getIsHot() == 1)
				hotCities.add(city);
		}
		if(hotCities != null && hotCities.size() >0)
			hotCityAdapter.setData(hotCities);
	}
	
	private void startLocation()
	{

        try
        {
            // A cached location skips starting a new client; a new client reports back through
            // onLocationChanged.
            AMapLocation mapLocation = App.getInstance().getLastLocation();
            if (mapLocation != null)
            {
                LogUtils.logInfo("Location:", "以前的定位");
                loadCityByLocation(mapLocation);
            }
            else
            {
                LogUtils.logInfo("Location:", "新的定位");
                locationClient = LocationUtils.createLocationClient(locationOption, this);
            locationClient.startLocation();
            }
        }catch (Exception e)
        {
            // On any exception here the trace is only printed, and this path starts no city load.
            e.printStackTrace();
        }
	}
	
	private void loadCityByLocation(final AMapLocation location)
	{
        final String cityCode = location.getCityCode();
        // The code must be non-blank and parse to a nonzero int; otherwise the failure message is
        // shown and no list load starts.
        if (!StringUtils.isBlank(cityCode) && StringUtils.toInt(cityCode) != 0) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    City city = null;
                    // The code lookup runs only when this pref equals "1". Otherwise city stays
                    // null, and message 2 still starts the list load, just without a located city.
                    String cacheInited = App.getInstance().getPref("cache.is_init_city");
                    if ("1".equals(cacheInited)) {
                        city = LocationUtils.getCityByGdCode(cityCode);
                    }
                    // This runs off the main thread, so the result is handed to cityHandler to
                    // touch views.
                    Message message = new Message();
                    message.what = 2;
                    message.obj = city;
                    cityHandler.sendMessage(message);
                }
            }).start();
        }
        else
        {
            emptyLayout.setNoDataContent("定位失败，请检查网络！");
            emptyLayout.setErrorType(6);
        }
	}

	@Override
	protected void onDataReceived(int dataType, Bundle bundle) {
		switch (dataType)
		{
		case 4:
			// A null or empty list still clears cities and renders an empty list.
			ArrayList<City> list = bundle.getParcelableArrayList("data_list");
            cities.clear();
			if (list != null && list.size() > 0) {
				cities.addAll(list);
			}
			showCityList();
			break;
		case 5:
			// Type 5 only stops the refresh indicator.
			finishRefresh();
			break;
		}
	}

    private Handler cityHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    showCityList();
                    break;
                case 2:
                    // msg.obj may be null, which leaves the location text unchanged.
                    locatedCity = (City) msg.obj;
                    if (locatedCity != null) {
                        locationText.setText(locatedCity.getName());
                    }
                    onRefreshStart();
                    break;
            }
            super.handleMessage(msg);
        }
    };
	@Override
	protected void onRefreshStart()
	{
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A positive provinceId limits the load to that province.
                if (provinceId > 0) {
                    cities = CityLogic.findCitiesByProvince(provinceId);
                } else {
                    cities = CityLogic.findAllCities();
                }

                // Nothing stored locally: pageIndex is reset and CityLogic.cityAction is
                // dispatched with the province id; this activity listens for data types 4 and 5
                // (see initView).
                if (cities == null || cities.size() == 0) {
                    pageIndex = 0;
                    Intent intent = new Intent(CityLogic.cityAction);
                    intent.putExtra("intent_province_id", provinceId);
                    dispatchIntent(intent);
                } else {
                    Message message = new Message();
                    message.what = 1;
                    cityHandler.sendMessage(message);
                }
            }
            }).start();
	}
		
	
	@Override
	protected void initView() {
		// Subscribes to event types 4 and 5, the two cases onDataReceived handles.
		App.getInstance().registerActivityEvents(this, 4, 5);
	}

	@Override
	protected void release() {
		App.getInstance().unregisterActivity(this);
	}

	@Override
	public void onClick(View v)
	{
		Intent intent;
		switch (v.getId())
		{
			case R.id.btn_back:
				finish();
				break;
			case R.id.header_ed_search:
				intent = new Intent(context, CitySearchActivity.class);
				intent.putExtra("intent_province_id", provinceId);
				startActivityForResult(intent, 100);
				break;
			
			case R.id.tv_location:
				// The located city is returned only when no province filter is active.
				if (locatedCity != null && provinceId == 0)
				{
					intent = new Intent();
					intent.putExtra("intent_city", locatedCity);
					setResult(RESULT_OK, intent);
					finish();
				}
				break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		
		// A search result under request code 100 is passed straight through to this activity's
		// caller.
		if (resultCode == RESULT_OK && requestCode == 100)
		{
			City city = data.getParcelableExtra("intent_city");
			Intent intent = new Intent();
			intent.putExtra("intent_city", city);
			setResult(RESULT_OK, intent);
			finish();
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// The parent's adapter includes the header, whose item is null, so the null check skips
		// header taps.
		City city = (City)parent.getAdapter().getItem(position);
		if (city != null)
		{
			selectedCityId = city.getId();
			cityListAdapter.setSelectedId(selectedCityId);
			hotCityAdapter.setSelectedCityId(selectedCityId);
			Intent intent = new Intent();
			intent.putExtra("intent_city", city);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		// Every fix starts another city lookup and is also stored through LocationUtils.
		if (location != null) {
            loadCityByLocation(location);
            LocationUtils.saveLocation(location);
		}
	}
}
