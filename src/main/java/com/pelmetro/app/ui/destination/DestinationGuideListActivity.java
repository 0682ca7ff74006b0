/*
 * Shows a paged grid of city guides under a search header, loading each page by dispatching an
 * intent and appending the returned list. onCreate builds the views and attaches the adapter,
 * which may start the first load, then installs a scroll callback for later pages. onRefreshStart
 * sends the request for the current pageIndex, and the reply arrives in onDataReceived, which
 * either feeds onDataLoaded or rolls pageIndex back. pageIndex, refreshState and the adapter's
 * state are the shared state: adapter state 1 or 5 lets the next page load, and refreshState 2
 * marks a page request in flight.
 */
package com.pelmetro.app.ui.destination;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelmetro.app.R;
import com.pelmetro.app.adapter.DestinationStrategyAdapter;
import com.pelmetro.app.base.BaseActivity;
import com.pelmetro.app.core.App;
import com.pelmetro.app.entity.Destination;
import com.pelmetro.app.listener.AutoLoadListener;
import com.pelmetro.app.logic.ApiActions;
import com.pelmetro.app.ui.search.SearchGuideActivity;
import com.pelmetro.app.utils.LogUtils;
import com.pelmetro.app.utils.MiscUtils;
import com.pelmetro.app.widget.GridViewWithHeaderAndFooter;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 城市攻略列表
 */
public class DestinationGuideListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    // views

    private GridViewWithHeaderAndFooter gridView;
    /**
     * Created once in setupAdapter; its state value decides whether scrolling to the end may
     * request another page.
     */
    private DestinationStrategyAdapter adapter;

    /**
     * Built in onCreate and wrapped in an AutoLoadListener; it runs the same next-page check as
     * onScrollStateChange and also shows the loading footer.
     */
    private AutoLoadListener.AutoLoadCallBack loadMoreCallback;
    /**
     * footerText and footerProgress belong to the footer view added in initViews and are kept in
     * step with the adapter state chosen in onDataLoaded.
     */
    private TextView footerText;
    private ProgressBar footerProgress;

    /**
     * Handles a successful page reply. Page 0 clears old rows first, so a refresh replaces rather
     * than appends. The state then follows the counts: with a page size of 20, a first page of 20
     * gives state 1 and a loading footer, a later page of 7 gives state 2 and the all-loaded
     * footer, and an empty reply with no rows gives state 0 and the no-content footer. The bundle
     * must carry the list under data_list, since a null list would throw at result.size().
     */
    private void onDataLoaded(Bundle bundle) {
        emptyLayout.setErrorType(4);
        finishRefresh();
        List<Destination> result = bundle.getParcelableArrayList("data_list");
        if (pageIndex == 0) {
            adapter.clearData();
        }
        int state = 0;
        if (adapter.getCount() + result.size() == 0) {
            state = 0;
            footerText.setText("暂无内容");
            footerProgress.setVisibility(View.GONE);
        } else if (result.size() == 0) {
            state = 2;
            footerText.setText("已加载全部");
            footerProgress.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
        } else if (result.size() >= getPageSize()) {
            state = 1;
            footerText.setText("加载中...");
            footerProgress.setVisibility(View.VISIBLE);
        } else {
            state = 2;
            footerText.setText("已加载全部");
            footerProgress.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
        }
        adapter.setState(state);
        adapter.addData(result);
        // When the adapter reports exactly one item after adding, isAutoLoad decides between error
        // type 3 and forcing state 0 with the no-content footer.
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

    /**
     * Builds the grid with a search header and a load-more footer; a click on the header goes to
     * onClick, which opens the guide search.
     */
    private void initViews() {
        setTitleText(R.id.tv_title, "全部攻略", R.color.text_header);
        initClickView(R.id.btn_back);
        gridView = (GridViewWithHeaderAndFooter) findViewById(R.id.gv_cities);
        initRefreshLayout(R.id.swiperefreshlayout);
        initEmptyLayout(R.id.error_layout);
        // onCreate calls setOnScrollListener on the grid again later, this time with an
        // AutoLoadListener.
        gridView.setOnScrollListener(this);
        gridView.setOnItemClickListener(this);

        View headerView = LayoutInflater.from(context).inflate(R.layout.inc_tab_header_search, null);
        headerView.setPadding(0, MiscUtils.dpToPx(context, 10.0F), 0, MiscUtils.dpToPx(context, 3.0F));
        // 改搜索栏
        ((TextView) headerView.findViewById(R.id.tv_search)).setText("搜攻略");
        headerView.findViewById(R.id.header_layout).setOnClickListener(this);
        gridView.addHeaderView(headerView);
        View footerView = View.inflate(context, R.layout.load_more_list_footer, null);
        gridView.addFooterView(footerView);
        footerText = (TextView) footerView.findViewById(R.id.text);
        footerProgress = (ProgressBar) footerView.findViewById(R.id.progressbar);
    }

    private void initBackButton() {
        findViewById(R.id.btn_back).setOnClickListener(this);
    }

    /**
     * Attaches the adapter. A new adapter starts the first load when isRefreshable returns true,
     * with refreshState set to 0 first; an existing adapter is only reattached. A recorded
     * lastErrorState other than -1 overrides whichever error type was set above.
     */
    private void setupAdapter() {
        if (adapter != null) {
            gridView.setAdapter(adapter);
            emptyLayout.setErrorType(4);
        } else {
            adapter = new DestinationStrategyAdapter(context);
            gridView.setAdapter(adapter);
            if (isRefreshable()) {
                emptyLayout.setErrorType(2);
                refreshState = 0;
                reload(false);
            } else {
                emptyLayout.setErrorType(4);
            }
        }
        if (lastErrorState != -1) {
            emptyLayout.setErrorType(lastErrorState);
        }
    }

    @Override
    protected void onScrollStateChange(AbsListView view, int scrollState) {
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        // No new page while refreshState is 1 or 2; this method itself sets 2 when it starts a
        // next-page request.
        if (refreshState == 2 || refreshState == 1) {
            return;
        }
        boolean scrollEnd = false;
        // The grid counts as scrolled to the end only when the adapter's footer view sits at the
        // last visible position; any exception from the lookup counts as not at the end.
        try {
            if (view.getPositionForView(adapter.getFooterView()) == view
                    .getLastVisiblePosition())
                scrollEnd = true;
        } catch (Exception e) {
            scrollEnd = false;
        }
        LogUtils.logInfo("scrollEnd", "" + scrollEnd);
        if (refreshState == 0 && scrollEnd) {
            int lvDataState = adapter.getState();
            if (lvDataState == 1
                    || lvDataState == 5) {
                // pageIndex is advanced before reload, and the failure branch of onDataReceived
                // steps it back so the same page can be asked for again.
                pageIndex++;
                refreshState = 2;
                reload(false);
                adapter.setFooterViewLoading();
                footerText.setText("加载中");
                footerProgress.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onDataReceived(int what, Bundle bundle) {
        switch (what) {
            // 64 and 65 are the success and failure ids registered in initView and sent in
            // onRefreshStart.
            case 64:
                onDataLoaded(bundle);
                break;
            case 65:
                // Stops the refresh and undoes the pageIndex advance made for the failed page,
                // never going below page 0.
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
    protected void onRefreshStart() {
        // The notice ids tell the dispatcher which what values to report the result with.
        Intent intent = new Intent(ApiActions.ACTION_CITY_LIST);
        intent.putExtra("intent_page_index", pageIndex);
        intent.putExtra("intent_page_size", getPageSize());
        intent.putExtra("intent_notice_id_success", 64);
        intent.putExtra("intent_notice_id_failed", 65);
        dispatchIntent(intent);
    }

    @Override
    protected void initView() {
        // Registers this activity with App for both ids; release undoes it with
        // unregisterActivity.
        App.getInstance().registerActivityEvents(this,
                64,
                65);
    }

    @Override
    protected void release() {
        App.getInstance().unregisterActivity(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back: {
                finish();
                break;
            }
            case R.id.header_layout: {
                Intent searchIntent = new Intent(context, SearchGuideActivity.class);
                startActivity(searchIntent);
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views must exist before setupAdapter, which sets the adapter on gridView and may
        // start a load whose reply writes to the footer fields.
        setContentView(R.layout.activity_destination_guide);
        initViews();
        setupAdapter();
        loadMoreCallback = new AutoLoadListener.AutoLoadCallBack() {
            @Override
            public void execute() {
                // refreshState is reached through the class name, so it is a static field shared
                // by every BaseActivity instance, and a nonzero value set by any of them stops
                // paging here.
                if (BaseActivity.refreshState == 0) {
                    int lvDataState = adapter.getState();
                    if (lvDataState == 1
                            || lvDataState == 5) {
                        pageIndex++;
                        BaseActivity.refreshState = 2;
                        reload(false);
                        footerText.setText("加载中...");
                        footerProgress.setVisibility(View.VISIBLE);
                    }
                }
            }
        };

        AutoLoadListener listener = new AutoLoadListener(loadMoreCallback);
        // This call comes after the setOnScrollListener(this) in initViews.
        gridView.setOnScrollListener(listener);
        initBackButton();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A null item is ignored; otherwise the whole Destination goes to CityGuideDetailActivity
        // as a parcelable extra.
        Destination guide = adapter.getItemAt(position);
        if (guide != null) {
            Intent intent = new Intent(context, CityGuideDetailActivity.class);
            intent.putExtra("intent_destination", guide);
            startActivity(intent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with MobclickAgent.onResume so the analytics library can time the visit.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
