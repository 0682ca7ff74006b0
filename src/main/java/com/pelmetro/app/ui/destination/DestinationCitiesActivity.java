/*
 * Shows all cities in a paged grid with a load-more footer and opens a city's detail screen on
 * tap. onRefreshStart sends the page index and size with notice ids 64 and 65. A 64 notice goes to
 * bindData, a 65 notice rolls the page back, and onScrollStateChange asks for the next page once
 * the footer is reached. The footer is its own inflated view, so bindData and onScrollStateChange
 * set its text and progress bar together with the adapter state. onCreate also dispatches a
 * request directly, right after initAdapter.
 */
package com.pelmetro.app.ui.destination;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelmetro.app.R;
import com.pelmetro.app.adapter.CityAdapter3;
import com.pelmetro.app.base.BaseActivity;
import com.pelmetro.app.core.App;
import com.pelmetro.app.entity.City;
import com.pelmetro.app.logic.CityLogic;
import com.pelmetro.app.utils.LogUtils;
import com.pelmetro.app.widget.GridViewWithHeaderAndFooter;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 全部城市
 */
public class DestinationCitiesActivity extends BaseActivity {
    private List<City> cityList;
    private CityAdapter3 adapter;
    private GridViewWithHeaderAndFooter gridView;
    /**
     * The footer's label and spinner are found in the inflated footer view and updated on every
     * state change.
     */
    private TextView footerText;
    private ProgressBar footerProgress;

    /**
     * Page 0 clears the grid before appending. Example with a page size of 20: a first page of 0
     * cities shows the no-content text, 12 cities shows the loaded-all text with the spinner
     * hidden, and 20 shows the loading text so another page can follow.
     */
    private void bindData(Bundle data) {
        emptyLayout.setErrorType(4);//有数据，隐藏加载界面
        finishRefresh();
        cityList = data.getParcelableArrayList("data_list");
        LogUtils.logInfo("list:", cityList.toString());
        if(pageIndex == 0){
            adapter.clearData();
        }
        int state;
        if (adapter.getCount() + cityList.size() == 0) {
            footerText.setText("暂无内容");
            footerProgress.setVisibility(View.GONE);
            state = 0;
        } else if(cityList.size() == 0 || cityList.size() < getPageSize()){
            state = 2;
            footerText.setText("已加载全部");
            footerProgress.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
        } else {
            state = 1;
            footerText.setText("加载中...");
        }
        adapter.setState(state);
        adapter.addData(cityList);
        // When not auto-loading, a single item after the append is handled like an empty list:
        // state 0 and the no-content footer.
        if (adapter.getCount() == 1) {
            if (isAutoLoad()) {
                emptyLayout.setErrorType(3);
            } else {
                adapter.setState(0);
                footerText.setText("暂无内容");
                footerProgress.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void initViews() {
        setTitleText(R.id.tv_title, "全部城市", R.color.text_header);
        initClickView(R.id.btn_back);
        gridView = (GridViewWithHeaderAndFooter) findViewById(R.id.gv_cities);
        initRefreshLayout(R.id.swiperefreshlayout);
        initEmptyLayout(R.id.error_layout);
        gridView.setOnScrollListener(this);
        // The footer is inflated and added here, before initAdapter attaches the adapter, and its
        // text and progress views are looked up inside the footer rather than the activity.
        View footer = View.inflate(context, R.layout.load_more_list_footer, null);
        gridView.addFooterView(footer);
        footerText = (TextView) footer.findViewById(R.id.text);
        footerProgress = (ProgressBar) footer.findViewById(R.id.progressbar);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                City city = adapter.getItemAt(position);
                // A null city for the tapped position is skipped.
                if(city != null){
                    Intent intent = new Intent(context,CityDetailActivity.class);
                    intent.putExtra("intent_city_id",city.getId());
                    startActivity(intent);
                }

            }
        });
    }

    private void bindBackButton() {
        findViewById(R.id.btn_back).setOnClickListener(this);
    }

    /**
     * Same setup as the specials list: an existing adapter is reused with no request, and a new
     * one loads page 0 when the screen is refreshable. A stored lastErrorState other than -1 wins
     * at the end.
     */
    private void initAdapter() {
        if (adapter != null) {
            gridView.setAdapter(adapter);
            emptyLayout.setErrorType(4);
        } else {
            adapter = new CityAdapter3(context);
            gridView.setAdapter(adapter);
            if (!isRefreshable()) {
                emptyLayout.setErrorType(4);
            } else {
                emptyLayout.setErrorType(2);
                refreshState = 0;
                reload(false);
            }
        }
        if (lastErrorState != -1)
            emptyLayout.setErrorType(lastErrorState);
    }

    @Override
    protected void onScrollStateChange(AbsListView view, int scrollState) {
        if (adapter == null || adapter.getCount() == 0)
            return;
        if (refreshState == 2 || refreshState == 1)
            return;
        // The footer counts as reached when its position equals the last visible one; an exception
        // counts as not reached.
        boolean scrollEnd = false;
        try {
            if (view.getPositionForView(adapter.getFooterView()) == view
                    .getLastVisiblePosition())
                scrollEnd = true;
            else
                scrollEnd = false;
        } catch (Exception e) {
            scrollEnd = false;
        }

        // 判断是否可以滚动加载更多
        LogUtils.logInfo("scrollEnd", "" + scrollEnd);
        if (refreshState == 0
                && scrollEnd
                && (adapter.getState() == 1 || adapter
                .getState() == 5)) {
            // refreshState 2 blocks further loads until the result arrives, and meanwhile the
            // footer shows the spinner and the loading text.
            pageIndex++;
            refreshState = 2;
            reload(false);
            adapter.setFooterViewLoading();
            footerText.setText("加载中");
            footerProgress.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDataReceived(int noticeId, Bundle data) {
        switch (noticeId) {
            case 64:
                bindData(data);
                break;
            // A failure ends the refresh indicator and decrements pageIndex, so the next scroll
            // requests the same page again.
            case 65:
                finishRefresh();
                if (pageIndex > 0) {
                    pageIndex--;
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_destination_cities);
        initViews();
        initAdapter();
        bindBackButton();
        // A request is dispatched at startup whatever the isRefreshable check in initAdapter
        // decided.
        onRefreshStart();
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
    protected void onRefreshStart() {
        // The request is sent under CityLogic's action rather than an ApiActions constant.
        Intent intent = new Intent(CityLogic.cityAction);
        intent.putExtra("intent_page_index", pageIndex);
        intent.putExtra("intent_page_size",getPageSize());
        // 64 and 65 must match the ids registered in initView and the cases in onDataReceived.
        intent.putExtra("intent_notice_id_success", 64);
        intent.putExtra("intent_notice_id_failed", 65);
        dispatchIntent(intent);

    }

    @Override
    protected void initView() {
        // Registers for notices 64 and 65; release removes the registration.
        App.getInstance().registerActivityEvents(this, 64, 65);
    }

    @Override
    protected void release() {
        App.getInstance().unregisterActivity(this);
    }
}
