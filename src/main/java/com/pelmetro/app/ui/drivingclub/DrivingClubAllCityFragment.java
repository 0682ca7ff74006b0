/*
 * Lists driving clubs for the user's city, either found from the device location or picked by
 * hand. initView calls cancelLoading, which reuses App's last location or starts an
 * AMapLocationClient that reports to onLocationChanged. handleLocation then maps the city code to
 * a City on a worker thread and posts the result to cityHandler, which calls updateCityLabel on
 * the handler's thread. Once a city is known, updateCityLabel resets paging and requests clubs.
 * Without a city it asks CityLogic once for city data. Club replies arrive as notices 276 and 277,
 * and a city picked in CitySelectActivity (code 110) replaces the located one.
 */
package com.pelmetro.app.ui.drivingclub;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.pelmetro.app.R;
import com.pelmetro.app.adapter.MyClubAdapter;
import com.pelmetro.app.base.BaseListAdapter;
import com.pelmetro.app.base.BaseListFragment;
import com.pelmetro.app.core.App;
import com.pelmetro.app.entity.City;
import com.pelmetro.app.entity.Club;
import com.pelmetro.app.logic.CityLogic;
import com.pelmetro.app.logic.DrivingClubLogic;
import com.pelmetro.app.ui.common.CitySelectActivity;
import com.pelmetro.app.utils.LocationUtils;
import com.pelmetro.app.utils.LogUtils;
import com.pelmetro.app.utils.MiscUtils;
import com.pelmetro.app.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 周边车友会
 */
public class DrivingClubAllCityFragment extends BaseListFragment<Club> implements
        AMapLocationListener
{
    /**
     * Coordinates from the most recent fix are sent with each club request as the location_bd_lat
     * and location_bd_lng extras. They stay 0.0 until a location has been handled.
     */
    private double latitude;
    private double longitude;
    private String cityCode;
    private City selectedCity;
    private TextView cityLabel;
    private Thread locationThread;
    /**
     * Makes the CityLogic request in updateCityLabel go out at most once per fragment instance.
     * Its success leads back to updateCityLabel, and without this flag an unresolved city would
     * repeat that cycle.
     */
    private boolean cityRequested;
    PopupWindow loadingPopup;
    /**
     * Created only when App holds no last location; onDestroy releases it.
     */
    private AMapLocationClient locationClient;
    private AMapLocationClientOption locationOption;

    private void handleLocation(AMapLocation location)
    {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        cityCode = location.getCityCode();
        // A blank city code, or one for which StringUtils.toInt gives 0, counts as a failed
        // location. The empty layout shows the failure message, no city lookup starts and no club
        // request is made.
        if (StringUtils.isBlank(cityCode) || StringUtils.toInt(cityCode) == 0)
        {
            emptyLayout.setNoDataContent("定位失败，请检查网络！");
            emptyLayout.setErrorType(6);
        }
        else
        {
            // The Runnable can only capture a final local, so the field's current value is copied
            // here.
            final String cityCodeValue = cityCode;

            locationThread = new Thread(new Runnable()
            {

                @Override
                public void run()
                {
                    // LocationUtils.getCityByGdCode runs only when the cache.is_init_city
                    // preference equals "1". Otherwise a null City is posted, and updateCityLabel
                    // shows the unlocated label and may call requestLocation.
                    final String cache = App.getInstance().getPref("cache.is_init_city");
                    City city = null;
                    if (cache != null && cache.equals("1"))
                        city = LocationUtils.getCityByGdCode(cityCodeValue);
                    // Passes the result as a what = 1 Message, so the views are changed on the
                    // thread that created cityHandler rather than on this worker.
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = city;
                    cityHandler.sendMessage(msg);
                }

            });
            locationThread.start();
        }
    }

    @Override
    public BaseListAdapter<Club> createAdapter()
    {
        return new MyClubAdapter(activity);
    }

    /**
     * Merges a page. The adapter is cleared first when pageIndex is 0. The state is 0 if there are
     * no rows at all, 2 for a page shorter than getPageSize() and 1 otherwise, and it is set
     * before addData. A total of exactly 1 item drops the state back to 0, since needCache()
     * returns false.
     */
    private void onDataLoaded(Bundle bundle)
    {
        if (loadingPopup != null) loadingPopup.dismiss();
        emptyLayout.setErrorType(4);
        onRefreshComplete();
        List<Club> list = bundle.getParcelableArrayList("data_list");
        if (pageIndex == 0) adapter.clearData();
        int type = 1;
        if (adapter.getCount() + list.size() == 0)
        {
            type = 0;
        }
        else if (list.size() == 0 || list.size() < getPageSize())
        {
            type = 2;
            adapter.notifyDataSetChanged();
        }
        adapter.setState(type);
        adapter.addData(list);
        if (adapter.getCount() == 1)
        {
            if (needCache())
                emptyLayout.setErrorType(3);
            else
            {
                adapter.setState(0);
                adapter.notifyDataSetChanged();
            }
        }
    }

    public static Fragment newInstance(int position)
    {
        Fragment fragment = new DrivingClubAllCityFragment();
        return fragment;
    }

    /**
     * isRefresh is true only after a manual pick. If that pick gives no city, nothing changes.
     * Without a city and with isRefresh false, the label shows the unlocated text and the one-time
     * CityLogic request may start. With a city, the loading popup appears only for a manual pick.
     */
    private void updateCityLabel(boolean isRefresh)
    {
        if (selectedCity == null)
        {
            if (isRefresh == false)
            {
                cityLabel.setText("未定位");
                if (!cityRequested)
                {
                    requestLocation();
                    cityRequested = true;
                }
            }
        }
        else
        {
            cityLabel.setText(selectedCity.getName());
            if (isRefresh)
                loadingPopup = MiscUtils.showLoadingPopup(activity, "正在请求",
                        findView(R.id.rl_fragment));
            // Resetting to 0 makes onDataLoaded clear the previous city's clubs.
            pageIndex = 0;
            requestData(false);
        }
    }

    private void requestLocation()
    {
        // Its success id 286 leads to refreshCity, which runs the location path again.
        Intent intent = new Intent(CityLogic.cityAction);
        intent.putExtra("intent_notice_id_success", 286);
        intent.putExtra("intent_notice_id_failed", 287);
        dispatchIntent(intent);
    }

    private void refreshCity()
    {
        cancelLoading();
    }

    @Override
    protected void handleArguments(int type, Bundle bundle)
    {
        switch (type)
        {
            case 276:
                onDataLoaded(bundle);
                break;

            case 277:
                if (loadingPopup != null) loadingPopup.dismiss();
                onRefreshComplete();
                // Steps pageIndex back after a failed load, never below 0. onNoRequest sends
                // pageIndex as the page number.
                if (pageIndex > 0) pageIndex--;
                break;

            // 287, the failure id, is not handled.
            case 286:
                refreshCity();
                break;
        }
    }

    @Override
    protected void initView(Bundle savedInstanceState)
    {
        isLazy = true;
        LayoutInflater inflater = LayoutInflater.from(activity);
        View header = inflater.inflate(R.layout.inc_list_header_city_club,
                null);

        TextView labelView = (TextView) header.findViewById(R.id.tv_header_label);
        TextView changeView = (TextView) header.findViewById(R.id.tv_header_change);
        cityLabel = (TextView) header.findViewById(R.id.tv_header_name);
        labelView.setText("当前定位：");
        changeView.setText("切换城市");

        listView.addHeaderView(header);
        changeView.setOnClickListener(this);
        super.initView(savedInstanceState);
        ((MyClubAdapter)adapter).setShowDescription(false);

        // No data is requested directly here. The first load happens only after cityHandler
        // delivers a non-null city or the user picks one.
        cancelLoading();
    }

    @Override
    protected boolean needCache()
    {
        return false;
    }

    @Override
    protected void onNoRequest()
    {

        // 如果没有选择城市，则不进行请求
        if (selectedCity == null)
        {
            // With no city yet nothing is sent; updateCityLabel requests the list later, once a
            // city is known.
            return;
        }

        Intent intent = new Intent(DrivingClubLogic.actionGetDrivingClubList);
        intent.putExtra("intent_city_id", selectedCity.getId());
        intent.putExtra("intent_page_index", pageIndex);
        intent.putExtra("intent_page_size", getPageSize());
        intent.putExtra("intent_notice_id_success", 276);
        intent.putExtra("intent_notice_id_failed", 277);
        intent.putExtra("location_bd_lat", latitude);
        intent.putExtra("location_bd_lng", longitude);
        dispatchIntent(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null)
        {
            switch (requestCode)
            {
                case 110:
                    if (resultCode == Activity.RESULT_OK)
                    {
                        // A hand-picked city overrides the located one. If the extra is missing,
                        // selectedCity becomes null and updateCityLabel(true) leaves the label and
                        // list as they were.
                        selectedCity = data.getParcelableExtra("intent_city");
                        updateCityLabel(true);
                    }
                    break;
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.tv_header_change:
                Intent intent = new Intent(activity, CitySelectActivity.class);
                startActivityForResult(intent, 110);
                break;
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // The null check is needed because the client exists only when cancelLoading had no cached
        // location to use.
        if (locationClient != null)
        {
            locationClient.onDestroy();
            locationClient = null;
            locationOption = null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        Club club = (Club) parent.getAdapter().getItem(position);
        if (club != null)
        {
            Intent intent = new Intent(activity,
                    DrivingClubDetailActivity.class);
            intent.putExtra("intent_id", club.getId());
            startActivity(intent);
        }
    }

    @Override
    public void onLocationChanged(AMapLocation location)
    {
        // A null fix is ignored. Each non-null fix is first handled, which may start a city
        // lookup, and then stored through LocationUtils.saveLocation.
        if (location != null)
        {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            handleLocation(location);
            LocationUtils.saveLocation(location);

        }
    }

    /**
     * Runs on the thread that created the fragment's field and handles only what = 1, the city
     * lookup result posted by handleLocation's worker.
     */
    private Handler cityHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 1:
                    // A null City from the worker overwrites any earlier selection, including one
                    // picked by hand before the lookup finished.
                    selectedCity = (City) msg.obj;
                    updateCityLabel(false);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onPause()
    {
        super.onPause();
        MobclickAgent.onPageEnd("ClubAllCity");
    }

    @Override
    public void onResume()
    {
        super.onResume();
        MobclickAgent.onPageStart("ClubAllCity");
    }

    /**
     * Prefers App's last location so the list can load without waiting for a new fix; otherwise it
     * builds and starts a location client. Any exception on either path is caught and printed, and
     * then no city lookup takes place.
     */
    protected void cancelLoading()
    {
        try
        {
            AMapLocation location = App.getInstance().getLastLocation();
            if (location != null)
            {
                LogUtils.logInfo("Location:", "以前的定位");
                handleLocation(location);
            }
            else
            {
                LogUtils.logInfo("Location:", "新的定位");
                locationClient = LocationUtils.createLocationClient(locationOption, this);
                locationClient.startLocation();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
