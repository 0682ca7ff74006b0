/*
 * Searches for points of interest by the intent's keyword and type, and lists them page by page.
 * When a last location is known, the search is limited to 5000 m around it. onRefreshStart builds
 * a query for pageIndex and runs it asynchronously. onPoiSearched merges that page into the
 * adapter and sets the footer state. onScrollStateChange asks for the next page when the footer is
 * in view and the adapter state allows more.
 */
package com.pelmetro.app.ui.nearby;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.amap.api.location.AMapLocation;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.pelmetro.app.R;
import com.pelmetro.app.adapter.NearbyDestinationAdapter2;
import com.pelmetro.app.base.BaseActivity;
import com.pelmetro.app.core.App;
import com.pelmetro.app.ui.destination.DestinationGuideMapActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 发现-周边：按关键字和类别（intent_keyword / intent_type）在当前定位周边 5 公里内搜索 POI，由近及远分页列出
 */
public class LocationSearchActivity extends BaseActivity implements PoiSearch.OnPoiSearchListener {

    private NearbyDestinationAdapter2 adapter;
    private String keyword;
    private String type;
    private String cityCode;
    private LatLonPoint center;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        keyword = getIntent().getStringExtra("intent_keyword");
        type = getIntent().getStringExtra("intent_type");
        AMapLocation location = App.getInstance().getLastLocation();
        // Falls back to an empty city code when there is no location or it has no code.
        cityCode = location != null && location.getCityCode() != null ? location.getCityCode() : "";
        if (location != null) {
            // Without a location, center stays null and the search runs without the radius bound.
            center = new LatLonPoint(location.getLatitude(), location.getLongitude());
        }
        setContentView(R.layout.activity_location_search);
        setTitleText(R.id.tv_title, keyword == null ? "周边" : keyword, R.color.text_header);
        initClickView(R.id.btn_back);
        setListView((ListView) findViewById(R.id.listView));
        initRefreshLayout(R.id.swiperefreshlayout);
        initEmptyLayout(R.id.error_layout);
        adapter = new NearbyDestinationAdapter2(context);
        listView.setAdapter(adapter);
        // Scroll events drive paging through onScrollStateChange.
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PoiItem poi = adapter.getItemAt(position);
                if (poi != null && poi.getLatLonPoint() != null) {
                    Intent intent = new Intent(context, DestinationGuideMapActivity.class);
                    intent.putExtra("intent_lat", poi.getLatLonPoint().getLatitude());
                    intent.putExtra("intent_lng", poi.getLatLonPoint().getLongitude());
                    startActivity(intent);
                }
            }
        });
        refreshState = 1;
        reload(true);
    }

    @Override
    protected void onRefreshStart() {
        // A null keyword or type is sent as an empty string.
        PoiSearch.Query query = new PoiSearch.Query(keyword == null ? "" : keyword, type == null ? "" : type, cityCode);
        query.setPageSize(getPageSize());
        query.setPageNum(pageIndex);
        PoiSearch search = new PoiSearch(context, query);
        if (center != null) {
            search.setBound(new PoiSearch.SearchBound(center, 5000));
        }
        search.setOnPoiSearchListener(this);
        search.searchPOIAsyn();
    }

    @Override
    public void onPoiSearched(PoiResult result, int code) {
        finishRefresh();
        // Any code other than 1000 counts as a failure. A failed later page rolls pageIndex back
        // and sets state 5, which onScrollStateChange accepts for a retry. A failed first page
        // shows error type 1.
        if (code != 1000) {
            if (pageIndex > 0) {
                pageIndex--;
                adapter.setState(5);
            } else {
                emptyLayout.setErrorType(1);
            }
            return;
        }
        List<PoiItem> pois = result != null && result.getPois() != null ? result.getPois() : new ArrayList<PoiItem>();
        // Only the first page clears the list; later pages append to it.
        if (pageIndex == 0) {
            adapter.clearData();
        }
        int total = adapter.getItems().size() + pois.size();
        // Example: with a page size of 20 and 40 rows held, 12 new rows make a total of 52 and
        // state 2, because the page was short. 20 new rows would give state 1 and allow another
        // page. No rows at all give state 0.
        adapter.setState(total == 0 ? 0 : pois.size() < getPageSize() ? 2 : 1);
        adapter.addData(pois);
        emptyLayout.setErrorType(total == 0 ? 3 : 4);
    }

    @Override
    public void onPoiItemSearched(PoiItem item, int code) {
    }

    @Override
    protected void onScrollStateChange(AbsListView view, int scrollState) {
        // No paging while another load is running or while the list is empty.
        if (refreshState != 0 || adapter.getItems().isEmpty()) {
            return;
        }
        boolean atEnd;
        // Any exception here counts as not being at the end.
        try {
            atEnd = view.getPositionForView(adapter.getFooterView()) == view.getLastVisiblePosition();
        } catch (Exception e) {
            atEnd = false;
        }
        if (atEnd && (adapter.getState() == 1 || adapter.getState() == 5)) {
            // pageIndex is raised before reload, so onRefreshStart asks for the next page.
            // refreshState becomes non-zero, so further scrolls are ignored until it is 0 again.
            pageIndex++;
            refreshState = 2;
            reload(false);
            adapter.setFooterViewLoading();
        }
    }

    @Override
    protected void onDataReceived(int type, Bundle args) {
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void release() {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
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
