/*
 * Builds the destination index screen: it restores the last chosen city from preferences, finds
 * the device's city from a cached or fresh AMap location, and fills the hot-city grid, the
 * recommended destination list, the style grid and the guide grid from one index response.
 * initData runs initCityGrid, then locateCity, then requestData. The request intent built in
 * onLoadEmpty carries lastCityId. So every path that changes the city (selectCity, cancelLoad and
 * its dialog) writes lastCityId and lastCityName to preferences and the tab label before calling
 * onRefresh. Replies come to onResult under codes 56 and 57, the same codes createApi sets on the
 * request.
 */
package com.pelmetro.app.ui.destination;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ScrollView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.pelmetro.app.R;
import com.pelmetro.app.adapter.DestinationAdapter4;
import com.pelmetro.app.adapter.DestinationStrategyAdapter;
import com.pelmetro.app.adapter.DestinationStyleAdapter;
import com.pelmetro.app.adapter.HotDestinationAdapter;
import com.pelmetro.app.api.ApiRequest;
import com.pelmetro.app.api.request.DestinationIndexReq;
import com.pelmetro.app.base.BaseFragment;
import com.pelmetro.app.core.App;
import com.pelmetro.app.entity.City;
import com.pelmetro.app.entity.Destination;
import com.pelmetro.app.entity.DestinationStyle;
import com.pelmetro.app.listener.IFragmentArguments;
import com.pelmetro.app.logic.ApiActions;
import com.pelmetro.app.ui.MainActivity;
import com.pelmetro.app.ui.tab.TabDestinationFragment;
import com.pelmetro.app.utils.LocationUtils;
import com.pelmetro.app.utils.MiscUtils;
import com.pelmetro.app.utils.PreferencesUtils;
import com.pelmetro.app.utils.StringUtils;
import com.pelmetro.app.utils.ToastUtils;
import com.pelmetro.app.widget.CustomDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 目的地首页
 * Destination index page
 */
public class DestinationFragment extends BaseFragment implements
    SwipeRefreshLayout.OnRefreshListener,
    AMapLocationListener,
    IFragmentArguments {
    GridView cityGrid;
    TabDestinationFragment tabFragment;
    private ScrollView scrollView;
    private ListView destinationList;
    private GridView styleGrid;
    private GridView guideGrid;
    /**
     * Zero means no city chosen yet; locateCity and cancelLoad only treat values above zero as a
     * real choice.
     */
    private long lastCityId = 0;//上次选择的城市 last selected city
    /**
     * Stays zero until a location resolves to a known City; a failed or unmatched fix leaves
     * whatever value it had before.
     */
    private long locatedCityId = 0;//定位城市 located city
    private String locatedCityName;//定位城市名
    private String lastCityName;// 上次选择的城市名 last selected city name

    private List<Destination> cities = new ArrayList<Destination>();
    /**
     * Handed to HotDestinationAdapter on the first response, then cleared and refilled in place by
     * every later updateLists call.
     */
    private List<Destination> destinations = new ArrayList<Destination>();
    private List<DestinationStyle> styles = new ArrayList<DestinationStyle>();
    private List<Destination> guides = new ArrayList<Destination>();

    private DestinationAdapter4 cityAdapter;
    private HotDestinationAdapter destinationAdapter;
    private DestinationStyleAdapter styleAdapter;
    private DestinationStrategyAdapter guideAdapter;
    /**
     * Created only when locateCity finds no cached location; released in onDestroy.
     */
    private AMapLocationClient locationClient;
    private AMapLocationClientOption locationOption;

    public static Fragment newInstance(int num) {
        return new DestinationFragment();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        initEmptyLayout(R.id.error_layout);
        initRefreshLayout(R.id.swiperefreshlayout);

        scrollView = (ScrollView) findView(R.id.scrollView);
        cityGrid = (GridView) findView(R.id.gv_city);
        destinationList = (ListView) findView(R.id.lv_destination);
        styleGrid = (GridView) findView(R.id.gv_style_recommend);
        guideGrid = (GridView) findView(R.id.lv_guide);
        findView(R.id.more_strate_list).setOnClickListener(this);

        // Read before locateCity so the tab label and the comparison in cancelLoad start from the
        // saved choice.
        lastCityId = PreferencesUtils.getLongPref(activity, "cache_key_preference", "pre_last_city_id");
        lastCityName = PreferencesUtils.getStringPref(activity, "cache_key_preference", "pre_last_city_name");

        // Index 3 of the activity's tab list is cast to TabDestinationFragment; all label updates
        // in this class go to it.
        tabFragment = (TabDestinationFragment) ((MainActivity) getActivity()).tabFragments.get(3);

        initCityGrid();

        // With a cached location, cancelLoad inside locateCity may already change lastCityId and
        // call onRefresh before the request below.
        locateCity();

        requestData(false);
    }

    private void locateCity() {
        // Both an id above zero and a non-blank name are needed to show the saved city; otherwise
        // the label starts empty until a location arrives.
        if (lastCityId > 0 && !StringUtils.isBlank(lastCityName)) {
            tabFragment.startLoad(lastCityName);
        } else {
            tabFragment.startLoad("");
        }

        // A cached fix from App skips a new location request; if its city code matches no City,
        // nothing more happens and no client is started.
        AMapLocation location = App.getInstance().getLastLocation();
        if (location != null) {
            City city = LocationUtils.getCityByGdCode(location.getCityCode());
            if (city != null) {
                locatedCityId = city.getId();
                locatedCityName = city.getName();
                tabFragment.startLoad(locatedCityName);
                cancelLoad();
            }
        } else {
            // A running client is stopped and restarted rather than replaced; a new one gets this
            // fragment as listener, so results arrive in onLocationChanged.
            if (locationClient != null && locationClient.isStarted()) {
                locationClient.stopLocation();
            } else {
                locationClient =
                    LocationUtils.createLocationClient(locationOption, this);
            }
            locationClient.startLocation();
        }
    }

    private void initCityGrid() {
        if (cityAdapter != null) {
            cityGrid.setAdapter(cityAdapter);
        } else {
            cityAdapter = new DestinationAdapter4(activity, true);
            cityGrid.setAdapter(cityAdapter);
        }
        // Does nothing; updateLists replaces it with the real listener once data arrives.
        cityGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
    }

    /**
     * 展示首页数据
     * Shows the loaded index data
     */
    private void updateLists(Bundle output) {
        emptyLayout.setErrorType(4);
        resetRefresh();

        // Hot cities replace the grid contents on each response, so a refresh never appends to the
        // old list.
        cityAdapter.clearData();

        // +hot city
        if (output.containsKey(ApiActions.HOT_LIST_KEY)) {
            List<Destination> hotList = output.getParcelableArrayList(ApiActions.HOT_LIST_KEY);
            if (hotList != null && hotList.size() > 0) {
                cityAdapter.addData(hotList);
            }
        }

        //推荐目的地  recommend destination lists
        if (destinations != null) {
            destinations.clear();
        }
        // Set again on each response. The last position opens the destination list with an empty
        // keyword, and every other position opens the detail page. For example, with 9 items
        // position 8 opens the list and positions 0 to 7 open details.
        cityGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == cityAdapter.getCount() - 1) {
                    Intent intent = new Intent(activity, DestinationListActivity.class);
                    intent.putExtra("intent_keyword", "");
                    startActivity(intent);
                } else {
                    // A null item is ignored, so the click does nothing.
                    Destination destination = (Destination) cityAdapter.getItemAt(position);
                    if (destination != null) {
                        Long destinationId = destination.getId();
                        Intent intent = new Intent(activity, DestinationDetailActivity.class);
                        intent.putExtra("intent_desination_id", destinationId);
                        startActivity(intent);
                    }

                }


            }
        });

        if (output.containsKey(ApiActions.RECOMMEND_LIST_KEY)) {
            List<Destination> recommendList = output.getParcelableArrayList(ApiActions.RECOMMEND_LIST_KEY);
            if (recommendList != null && recommendList.size() > 0) {
                destinations.addAll(recommendList);
            }
        }
        // The first response wraps the destinations list in a new adapter; later responses only
        // notify it, because the same list object was refilled above.
        if (destinationAdapter == null) {
            destinationAdapter = new HotDestinationAdapter(getActivity(), destinations);
            destinationList.setAdapter(destinationAdapter);

        } else {
            destinationAdapter.notifyDataSetChanged();
        }
        MiscUtils.setListViewHeightByChildren(destinationList);
        destinationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Destination destination = (Destination) destinationAdapter.getItem(position);
                if (destination == null) {
                    return;
                }
                Long destinationId = destination.getId();
                Intent intent = new Intent(activity, DestinationDetailActivity.class);
                intent.putExtra("intent_desination_id", destinationId);
                startActivity(intent);
            }
        });
        //推荐专题 Recommend style lists
        if (styles != null) {
            styles.clear();
        }

        if (output.containsKey(ApiActions.STYLE_LIST_KEY)) {
            List<DestinationStyle> styleList = output.getParcelableArrayList(ApiActions.STYLE_LIST_KEY);
            if (styleList != null && styleList.size() > 0) {
                styles.addAll(styleList);
            }
        }
        // Styles go into the adapter by clearData then addData, so a response without the style
        // key leaves the grid empty instead of showing old items.
        if (styleAdapter == null) {
            styleAdapter = new DestinationStyleAdapter(getActivity());
            styleGrid.setAdapter(styleAdapter);
            styleAdapter.addData(styles);
        } else {
            styleAdapter.clearData();
            styleAdapter.addData(styles);
        }
        styleGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DestinationStyle style = (DestinationStyle) styleAdapter.getItemAt(position);
                if (style == null) {
                    return;
                }
                Intent intent = new Intent(activity, SubjectDetailActivity.class);
                intent.putExtra("intent_id", style.getId());
                intent.putExtra("intent_title", style.getTitle());
                startActivity(intent);
            }
        });
        //推荐攻略 Recommend guide lists
        if (guides != null) {
            guides.clear();
        }

        if (output.containsKey(ApiActions.STRATEGIES_LIST_KEY)) {
            List<Destination> guideList = output.getParcelableArrayList(ApiActions.STRATEGIES_LIST_KEY);
            if (guideList != null && guideList.size() > 0) {
                guides.addAll(guideList);
            }
        }
        // Same clear-and-add pattern as the styles; a missing strategies key empties the guide
        // grid.
        if (guideAdapter == null) {
            guideAdapter = new DestinationStrategyAdapter(getActivity());
            guideGrid.setAdapter(guideAdapter);
            guideAdapter.addData(guides);
        } else {
            guideAdapter.clearData();
            guideAdapter.addData(guides);
        }
        guideGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Destination guide = (Destination) guideAdapter.getItemAt(position);
                if (guide == null) {
                    return;
                }
                Intent intent = new Intent(activity, CityGuideDetailActivity.class);
                // The whole Destination goes as a parcelable extra, not just its id as in the
                // other grids.
                intent.putExtra("intent_destination", guide);
                startActivity(intent);
            }
        });
    }

    // 选择城市 Select city to show
    public void selectCity(City city) {
        // Reselecting the current city id does nothing. Id and name are saved before onRefresh so
        // that onLoadEmpty, which puts lastCityId into the request, uses the new city.
        if (city != null && lastCityId != city.getId().longValue()) {
            lastCityId = city.getId();
            lastCityName = city.getName();
            PreferencesUtils.putLongPref(activity, "cache_key_preference",
                "pre_last_city_id",
                lastCityId);
            PreferencesUtils.putStringPref(activity,
                "cache_key_preference",
                "pre_last_city_name",
                lastCityName);
            tabFragment.startLoad(city.getName());
            onRefresh();
        }
    }

    @Override
    protected ApiRequest createApi() {
        // Codes 56 and 57 are the values onResult switches on; any other code is ignored there.
        DestinationIndexReq req = new DestinationIndexReq(0);
        req.setSuccessCode(56);
        req.setFailCode(57);
        return req;
    }

    @Override
    protected void onResult(int wichApi, Bundle output) {
        switch (wichApi) {
            // Load complete and show data 加载成功 展示页面
            case 56:
                updateLists(output);
                break;
            // Load failed 加载失败
            case 57:
                onLoadFailed(output);
                break;
        }
    }

    // Load failed 加载失败
    private void onLoadFailed(Bundle output) {
        // Only the refresh indicator is reset; the views keep showing the previous data.
        resetRefresh();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_destination;
    }

    @Override
    protected String getCacheName() {
        return "destination_index";
    }

    @Override
    protected void onLoadEmpty() {
        // The intent carries the cache key and the currently selected city id, which is zero when
        // no city has been chosen.
        Intent intent = new Intent(ApiActions.ACTION_INDEX);
        intent.putExtra("intent_cache_key", getCacheKey());
        intent.putExtra("intent_city_id", lastCityId);
        dispatchIntent(intent);
    }

    /**
     * Compares the located city with the saved one. Example: saved 5 and located 7 asks the user;
     * saved 0 and located 7 switches silently; saved 7 and located 7, or located 0, does nothing.
     */
    public void cancelLoad() {
        boolean needAlert = false;
        boolean needChange = false;
        if (lastCityId > 0 && locatedCityId > 0 && locatedCityId != lastCityId) {
            needAlert = true;
        } else if (lastCityId == 0 && locatedCityId > 0) {
            needChange = true;
        }

        if (needAlert) {
            CustomDialog.CustomDialogBuilder builder =
                new CustomDialog.CustomDialogBuilder(activity);
            builder.setMessage("定位你当前所在城市在" + locatedCityName + "\n是否切换");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Confirm copies the located city into the saved fields and preferences, then
                    // reloads for it.
                    lastCityId = locatedCityId;
                    lastCityName = locatedCityName;
                    PreferencesUtils.putLongPref(activity, "cache_key_preference",
                        "pre_last_city_id",
                        locatedCityId);
                    PreferencesUtils.putStringPref(activity,
                        "cache_key_preference",
                        "pre_last_city_name",
                        locatedCityName);
                    tabFragment.startLoad(locatedCityName);
                    onRefresh();
                }
            });

            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Cancel puts the saved city name back on the label, replacing the located
                    // name the caller showed before calling cancelLoad.
                    tabFragment.startLoad(lastCityName);
                }
            });

            builder.create().show();
        } else if (needChange) {
            lastCityId = locatedCityId;
            lastCityName = locatedCityName;
            PreferencesUtils.putLongPref(activity, "cache_key_preference",
                "pre_last_city_id",
                locatedCityId);
            PreferencesUtils.putStringPref(activity,
                "cache_key_preference",
                "pre_last_city_name",
                locatedCityName);
            tabFragment.startLoad(locatedCityName);
            onRefresh();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The client exists only if a fresh location was requested; both fields are cleared after
        // it is destroyed.
        if (null != locationClient) {
            locationClient.onDestroy();
            locationClient = null;
            locationOption = null;
        }
    }

    @Override
    public void onLocationChanged(AMapLocation loc) {
        // Stopped first so that only one fix is handled per request.
        if (null != locationClient && locationClient.isStarted()) {
            locationClient.stopLocation();
        }

        // Only a fix with error code 0 is used.
        if (loc != null && loc.getErrorCode() == 0) {
            City city = LocationUtils.getCityByGdCode(loc.getCityCode());
            if (city != null) {
                locatedCityId = city.getId();
                locatedCityName = city.getName();
                tabFragment.startLoad(locatedCityName);
            } else {
                // The label then shows AMap's own city name, but locatedCityId keeps its old
                // value, so cancelLoad compares with that old value.
                tabFragment.startLoad(loc.getCity());
            }

            cancelLoad();
            // Only successful fixes are stored through LocationUtils.
            LocationUtils.saveLocation(loc);
        } else {
            // Reached when no fix came (no location or a failed one); the city ids keep their previous values.
            ToastUtils.show(activity, "获取位置失败，请检查定位权限！");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.more_strate_list:// more strate for destination
                Intent intent = new Intent(activity, DestinationGuideListActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Page end and the page start in onResume use the same name, so the analytics events pair
        // up for this screen.
        MobclickAgent.onPageEnd("DestinationIndex");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("DestinationIndex");
    }
}
