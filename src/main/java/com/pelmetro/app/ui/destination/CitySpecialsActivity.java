/*
 * Shows a paged, pull-to-refresh list of special offers. initAdapter creates the adapter and
 * starts the first load. onRefreshStart sends the current page index and size with notice ids 70
 * and 71, which initView registers. A 70 notice goes to bindData, which appends the page and sets
 * the adapter's footer state, and a 71 notice rolls the page index back. onScrollStateChange
 * requests the next page when the footer reaches the last visible position, and uses refreshState
 * so that only one request runs at a time.
 */
package com.pelmetro.app.ui.destination;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelmetro.app.R;
import com.pelmetro.app.adapter.SpecialSaleAdapter;
import com.pelmetro.app.base.BaseActivity;
import com.pelmetro.app.core.App;
import com.pelmetro.app.entity.SpecialSale;
import com.pelmetro.app.logic.ApiActions;
import com.pelmetro.app.utils.LogUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 城市特价
 */
public class CitySpecialsActivity extends BaseActivity {

    private List<SpecialSale> specialList;
    private SpecialSaleAdapter adapter;
    private ListView specialListView;

    /**
     * Page 0 replaces the list and later pages append to it. The state is 0 when there are no rows
     * at all, 2 for an empty or short page, and 1 otherwise, and only 1 or 5 lets
     * onScrollStateChange load more. Example: with a page size of 10, a page of 10 gives state 1
     * and a page of 7 gives state 2.
     */
    private void bindData(Bundle data) {
        emptyLayout.setErrorType(4);//有数据，隐藏加载界面
        finishRefresh();
        specialList = data.getParcelableArrayList("data_list");
        if(pageIndex == 0){
            adapter.clearData();
        }
        int state;
        if (adapter.getCount() + specialList.size() == 0) {
            state = 0;
        } else if (specialList.size() == 0 || specialList.size() < getPageSize()) {
            state = 2;
            adapter.notifyDataSetChanged();
        } else {
            state = 1;
        }
        adapter.setState(state);
        adapter.addData(specialList);
        // When the adapter holds exactly one item after the append, auto-load mode switches the
        // empty layout to error type 3; otherwise the adapter state is reset to 0.
        if (adapter.getCount() == 1) {
            if (isAutoLoad()) {
                emptyLayout.setErrorType(3);
            } else {
                adapter.setState(0);
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void bindBackButton() {
        findViewById(R.id.btn_back).setOnClickListener(this);
    }

    private void initViews() {
        setTitleText(R.id.tv_title, "特价", R.color.text_header);
        initClickView(R.id.btn_back);
        specialListView = (ListView) findViewById(R.id.listview);
        setListView(specialListView);
        initRefreshLayout(R.id.swiperefreshlayout);
        initEmptyLayout(R.id.error_layout);
        specialListView.setOnScrollListener(this);
        // Every row opens the same detail screen, and no extras identify the tapped offer.
        specialListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context,DestinationSpecialDetailActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * An existing adapter is only reattached, with no request. A new adapter starts the first load
     * only when the screen is refreshable, and shows error type 2 while it waits.
     */
    private void initAdapter() {
        if (adapter != null) {
            listView.setAdapter(adapter);
            emptyLayout.setErrorType(4);
        } else {
            adapter = new SpecialSaleAdapter(context);
            listView.setAdapter(adapter);
            if (!isRefreshable()) {
                emptyLayout.setErrorType(4);
            } else {
                emptyLayout.setErrorType(2);
                refreshState = 0;
                reload(false);
            }
        }
        // A recorded error state other than -1 overrides whatever was set above.
        if (lastErrorState != -1)
            emptyLayout.setErrorType(lastErrorState);
    }

    @Override
    protected void onScrollStateChange(AbsListView view, int scrollState) {
        // There is no load-more while the list is empty or while refreshState is 1 or 2, which
        // keeps requests from overlapping.
        if (adapter == null || adapter.getCount() == 0)
            return;
        if (refreshState == 2 || refreshState == 1)
            return;
        boolean scrollEnd = false;
        // Any exception while locating the footer counts as not having reached the end.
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
        LogUtils.logInfo("scrollEnd", scrollEnd + "");
        if (refreshState == 0
                && scrollEnd
                && (adapter.getState() == 1 || adapter
                .getState() == 5)) {
            // refreshState becomes 2 before reload, so scroll events that arrive while this page
            // loads return early.
            pageIndex++;
            refreshState = 2;
            reload(false);
            adapter.setFooterViewLoading();
        }
    }

    @Override
    protected void onDataReceived(int noticeId, Bundle data) {
        switch (noticeId) {
            case 70:
                bindData(data);
                break;
            // On failure the page index steps back, so the next scroll asks for the same page
            // again instead of skipping it.
            case 71:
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
        // initViews runs before initAdapter, so the list view and the layouts it sets up exist
        // when initAdapter attaches the adapter and may start the first load.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_specials);
        initViews();
        initAdapter();
        bindBackButton();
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
        Intent intent = new Intent(ApiActions.ACTION_CITY_SPECIALS);
        // The page index and size sent here are the fields that onScrollStateChange and
        // onDataReceived adjust.
        intent.putExtra("intent_page_index", pageIndex);
        intent.putExtra("intent_page_size",getPageSize());
        intent.putExtra("intent_notice_id_success", 70);
        intent.putExtra("intent_notice_id_failed", 71);
        dispatchIntent(intent);
    }

    @Override
    protected void initView() {
        // Registers for notices 70 and 71; release removes the registration.
        App.getInstance().registerActivityEvents(this, 70, 71);
    }

    @Override
    protected void release() {
        App.getInstance().unregisterActivity(this);
    }
}
