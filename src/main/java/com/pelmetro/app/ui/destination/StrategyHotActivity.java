/*
 * Shows a paged grid of city guides and opens CityGuideDetailActivity with the tapped Destination.
 * List requests carry notice ids 64 and 65, which initView registers; onDataReceived hands 64 to
 * handleListResult and rolls pageIndex back on 65. The grid has its own footer view, and its text
 * and spinner are set wherever the adapter state changes. Paging runs through the AutoLoadListener
 * callback created in onCreate. That callback and onScrollStateChange share pageIndex and
 * refreshState with the base activity.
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
import com.pelmetro.app.adapter.DestinationStrategyAdapter;
import com.pelmetro.app.base.BaseActivity;
import com.pelmetro.app.core.App;
import com.pelmetro.app.entity.Destination;
import com.pelmetro.app.listener.AutoLoadListener;
import com.pelmetro.app.logic.ApiActions;
import com.pelmetro.app.utils.LogUtils;
import com.pelmetro.app.widget.GridViewWithHeaderAndFooter;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 城市攻略
 */
public class StrategyHotActivity extends BaseActivity
{

    private DestinationStrategyAdapter adapter;
    private GridViewWithHeaderAndFooter gridView;
    /**
     * Called by the AutoLoadListener that onCreate installs as the grid's scroll listener.
     */
    private AutoLoadListener.AutoLoadCallBack loadMoreCallback;

    // 翻页
    private TextView footerText;
    /**
     * Set from the inflated footer in initViews. handleListResult and both paging paths show or
     * hide it together with footerText.
     */
    private ProgressBar footerProgress;

    /**
     * Uses the same state rule as the list screens, and also updates the footer. If getPageSize()
     * is 20, a page of 20 gives state 1 with the loading text and spinner, a page of 12 gives
     * state 2 with the all-loaded text, and an empty page on an empty grid gives state 0 with the
     * no-content text.
     */
    private void handleListResult(Bundle bundle)
    {
        emptyLayout.setErrorType(4);
        finishRefresh();
        List<Destination> desList = bundle.getParcelableArrayList("data_list");
        LogUtils.logInfo("list:", desList.toString());

        // Page 0 is a fresh load, so earlier cities are cleared before the new page is added.
        if (pageIndex == 0)
        {
            adapter.clearData();
        }

        int state;
        if ((adapter.getCount() + desList.size()) == 0)
        {
            state = 0;
            footerText.setText("暂无内容");
            footerProgress.setVisibility(View.GONE);
        }
        else if (desList.size() == 0 || desList.size() < getPageSize())
        {
            state = 2;
            footerText.setText("已加载全部");
            footerProgress.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
        }
        else
        {
            state = 1;
            footerText.setText("加载中...");
            footerProgress.setVisibility(View.VISIBLE);
        }
        adapter.setState(state);
        adapter.addData(desList);

        // The count is read after addData. When exactly one entry remains and auto-load is off,
        // the state and the footer text return to the empty case.
        if (adapter.getCount() == 1)
        {
            if (isAutoLoad())
            {
                emptyLayout.setErrorType(3);
            }
            else
            {
                adapter.setState(0);
                footerText.setText("暂无内容");
                footerProgress.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
            }
        }

    }

    private void initViews()
    {
        setTitleText(R.id.tv_title, "热门攻略", R.color.text_header);
        initClickView(R.id.btn_back);
        gridView = (GridViewWithHeaderAndFooter) findViewById(R.id.gv_cities);
        initRefreshLayout(R.id.swiperefreshlayout);
        initEmptyLayout(R.id.error_layout);

        // Inflated with no parent and added as the grid's footer. Its text and progress views are
        // kept in fields for later updates.
        final View footerView = View.inflate(context, R.layout.load_more_list_footer, null);
        gridView.addFooterView(footerView);
        footerText = (TextView) footerView.findViewById(R.id.text);
        footerProgress = (ProgressBar) footerView.findViewById(R.id.progressbar);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The whole Destination parcelable is passed to the detail screen, not just its
                // id.
                Destination city = (Destination) adapter.getItemAt(position);
                if (city != null)
                {
                    Intent intent = new Intent(context, CityGuideDetailActivity.class);
                    intent.putExtra("intent_destination", city);
                    startActivity(intent);
                }
            }
        });

    }

    private void bindBackButton()
    {
        findViewById(R.id.btn_back).setOnClickListener(this);
    }

    /**
     * A reused adapter is only attached again. A new one starts the first load when
     * isRefreshable() allows it. A recorded lastErrorState replaces the error type chosen above.
     */
    private void initAdapter()
    {
        if (adapter != null)
        {
            gridView.setAdapter(adapter);
            emptyLayout.setErrorType(4);
        }
        else
        {
            adapter = new DestinationStrategyAdapter(context);
            gridView.setAdapter(adapter);
            if (isRefreshable())
            {
                emptyLayout.setErrorType(2);
                refreshState = 0;
                reload(false);
            }
            else
            {
                emptyLayout.setErrorType(4);
            }
        }

        if (lastErrorState != -1)
        {
            emptyLayout.setErrorType(lastErrorState);
        }
    }

    /**
     * Uses the same footer-position check as the list screens. When it asks for the next page, it
     * also switches the grid's own footer to the loading text and shows the spinner.
     */
    @Override
    protected void onScrollStateChange(final AbsListView view, int scrollState)
    {
        if (this.adapter != null && this.adapter.getCount() != 0 && refreshState != 2
                && refreshState != 1)
        {
            boolean scrollEnd = false;
            try
            {
                if (view.getPositionForView(adapter.getFooterView()) == view.getLastVisiblePosition())
                {
                    scrollEnd = true;
                }
                else
                    scrollEnd = false;
            }
            catch (Exception e)
            {
                scrollEnd = false;
            }
            LogUtils.logInfo("scrollEnd", scrollEnd + "");
            if (refreshState == 0 && scrollEnd)
            {
                if (adapter.getState() == 1
                        || adapter.getState() == 5)
                {
                    pageIndex++;
                    refreshState = 2;
                    reload(false);
                    adapter.setFooterViewLoading();
                    footerText.setText("加载中");
                    footerProgress.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    protected void onDataReceived(int what, Bundle bundle)
    {
        switch (what)
        {
        case 64:
            handleListResult(bundle);
            break;
        // On a failed request pageIndex steps back so the next load asks for the same page again.
        // Page 0 stays at 0.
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
    protected void onRefreshStart()
    {
        // Sends only the page index and page size, with 64 and 65 as the notice ids that
        // onDataReceived handles.
        Intent intent = new Intent(ApiActions.ACTION_CITY_LIST);
        intent.putExtra("intent_page_index", pageIndex);
        intent.putExtra("intent_page_size", getPageSize());
        intent.putExtra("intent_notice_id_success", 64);
        intent.putExtra("intent_notice_id_failed", 65);
        dispatchIntent(intent);
    }

    @Override
    protected void initView()
    {
        App.getInstance().registerActivityEvents(this, 64, 65);
    }

    @Override
    protected void release()
    {
        App.getInstance().unregisterActivity(this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.btn_back:
            finish();
            break;
        default:
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_destination_cities);
        initViews();
        initAdapter();
        // Repeats the paging step of onScrollStateChange without the footer-position test. It asks
        // for the next page only when no load is running and the adapter state is 1 or 5.
        loadMoreCallback = new AutoLoadListener.AutoLoadCallBack()
        {

            @Override
            public void execute()
            {
                if (refreshState == 0)
                {
                    if (adapter.getState() == 1
                            || adapter.getState() == 5)
                    {
                        // pageIndex rises before reload so the request carries the next page.
                        // refreshState 2 makes the check above fail until the load is over.
                        pageIndex++;
                        refreshState = 2;
                        reload(false);
                        footerText.setText("加载中...");
                        footerProgress.setVisibility(View.VISIBLE);
                    }
                }
            }
        };
        AutoLoadListener loadListener = new AutoLoadListener(loadMoreCallback);
        gridView.setOnScrollListener(loadListener);
        bindBackButton();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        MobclickAgent.onResume(this);
    }

}
