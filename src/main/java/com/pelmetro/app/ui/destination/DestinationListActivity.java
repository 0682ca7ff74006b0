/*
 * Lists destinations matching a keyword from the starting intent, one page at a time, in a
 * ListView. onCreate reads the keyword, builds the list and attaches the adapter, which may start
 * the first load; onRefreshStart sends a list request for the current pageIndex only when a
 * keyword is present. Replies come to onDataReceived as 100 or 101 and either feed onDataLoaded or
 * undo the last page advance. Row clicks open the destination detail by id, while the adapter's
 * strategy callback opens the city guide with the whole Destination.
 */
package com.pelmetro.app.ui.destination;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelmetro.app.R;
import com.pelmetro.app.adapter.DestinationAdapter;
import com.pelmetro.app.base.BaseActivity;
import com.pelmetro.app.core.App;
import com.pelmetro.app.entity.Destination;
import com.pelmetro.app.listener.IDestinationsItemClickListener;
import com.pelmetro.app.logic.ApiActions;
import com.pelmetro.app.utils.LogUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 目的地列表
 */
public class DestinationListActivity extends BaseActivity implements IDestinationsItemClickListener{

    // views
    private ListView destinationListView;
    /**
     * Created with this activity as its listener, which is how onDestinationStrategyClick gets
     * called.
     */
    private DestinationAdapter adapter;

    /**
     * Null when the intent carries no keyword, in which case onRefreshStart sends no request.
     */
    private String keyword;

    /**
     * Same paging rules as the guide grid: page 0 clears old rows, no rows at all gives state 0,
     * an empty or short page gives state 2, and a full page gives state 1, which lets the scroll
     * handler ask for the next one. With a page size of 10, replies of 10 and then 4 rows leave 14
     * rows in state 2. The whole list is logged first, so a missing data_list fails at toString.
     */
    private void onDataLoaded(Bundle bundle) {
        emptyLayout.setErrorType(4);
        finishRefresh();
        List<Destination> result = bundle.getParcelableArrayList("data_list");
        LogUtils.logInfo("list:", result.toString());
        if (pageIndex == 0) {
            adapter.clearData();
        }
        int state;
        if (adapter.getCount() + result.size() == 0) {
            state = 0;
        } else if (result.size() == 0) {
            state = 2;
            adapter.notifyDataSetChanged();
        } else if (result.size() >= getPageSize()) {
            state = 1;
        } else {
            state = 2;
            adapter.notifyDataSetChanged();
        }
        adapter.setState(state);
        adapter.addData(result);
        // With exactly one item after adding, isAutoLoad chooses error type 3; otherwise the state
        // drops back to 0.
        if (adapter.getCount() == 1) {
            if (isAutoLoad()) {
                emptyLayout.setErrorType(3);
            } else {
                adapter.setState(0);
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void initViews() {
        setTitleText(R.id.tv_title, "目的地列表", R.color.text_header);
        initClickView(R.id.btn_back);
        destinationListView = (ListView) findViewById(R.id.listview);
        // setupAdapter works on the inherited listView field, not on destinationListView directly.
        setListView(destinationListView);

        initRefreshLayout(R.id.swiperefreshlayout);
        initEmptyLayout(R.id.error_layout);
        destinationListView.setOnScrollListener(this);
        // Row positions go to getItemAt unchanged and a null result is skipped; the detail screen
        // gets only the id, under the key intent_desination_id.
        destinationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Destination destination = adapter.getItemAt(position);
                if (destination != null) {
                    Intent intent = new Intent(context, DestinationDetailActivity.class);
                    intent.putExtra("intent_desination_id", destination.getId());
                    startActivity(intent);
                }
            }
        });


    }

    private void initBackButton() {
        findViewById(R.id.btn_back).setOnClickListener(this);
    }

    /**
     * A new adapter starts the first load when isRefreshable returns true, and a lastErrorState
     * other than -1 overrides the error type set here.
     */
    private void setupAdapter() {
        if (adapter != null) {
            listView.setAdapter(adapter);
            emptyLayout.setErrorType(4);
        } else {
            adapter = new DestinationAdapter(context, true, this);
            listView.setAdapter(adapter);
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
        // No new page while refreshState is 1 or 2; this method sets 2 when it starts a next-page
        // request.
        if (refreshState == 2 || refreshState == 1) {
            return;
        }
        boolean scrollEnd = false;
        // The list counts as scrolled to the end when the adapter's footer view is at the last
        // visible position; an exception in the lookup means not at the end.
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
                // Advancing pageIndex first lets a failed reply step it back in onDataReceived;
                // this screen only switches the adapter footer to loading and keeps no footer
                // fields of its own.
                pageIndex++;
                refreshState = 2;
                reload(false);
                adapter.setFooterViewLoading();
            }
        }
    }

    @Override
    protected void onDataReceived(int what, Bundle bundle) {
        switch (what) {
            case 100:
                onDataLoaded(bundle);
                break;
            // On failure, the refresh indicator is stopped and the page index returns to the last
            // loaded page.
            case 101:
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
        if (keyword != null) {
            Intent intent = new Intent(ApiActions.ACTION_LIST);
            intent.putExtra("intent_keyword", keyword);
            intent.putExtra("intent_page_index", pageIndex);
            intent.putExtra("intent_page_size", getPageSize());
            intent.putExtra("intent_notice_id_success",
                    100);
            intent.putExtra("intent_notice_id_failed",
                    101);
            dispatchIntent(intent);
        }

    }

    @Override
    protected void initView() {
        // These ids must match the ones onRefreshStart puts into the request.
        App.getInstance().registerActivityEvents(this,
                100,
                101);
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

        default:
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keyword is read before setupAdapter, whose reload call may lead to a request that
        // needs it.
        keyword = getIntent().getStringExtra("intent_keyword");
        setContentView(R.layout.activity_destination_list);
        initViews();
        setupAdapter();
        initBackButton();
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
    public void onDestinationStrategyClick(View view, int destinationId) {
        Destination guide = adapter.getItemAt(destinationId);
        if (guide != null) {
            Intent intent = new Intent(context, CityGuideDetailActivity.class);
            intent.putExtra("intent_destination", guide);
            startActivity(intent);
        }
    }
}
