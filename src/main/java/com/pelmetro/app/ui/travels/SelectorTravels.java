/*
 * Shows a paged list of travel logs to pick one from, with a header row that opens the create
 * screen. onRefreshStart requests a page by dispatching an intent. Results arrive through
 * onDataReceived under the event codes registered in initView, and handleTravelsResult appends
 * them and sets the adapter's load state. Scrolling to the footer advances pageIndex and requests
 * the next page. Tapping a row returns that Travels object to the caller with RESULT_OK.
 */
package com.pelmetro.app.ui.travels;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelmetro.app.R;
import com.pelmetro.app.adapter.TravelListAdapter;
import com.pelmetro.app.base.BaseActivity;
import com.pelmetro.app.core.App;
import com.pelmetro.app.entity.Travels;
import com.pelmetro.app.logic.TravelsLogic;
import com.pelmetro.app.utils.LogUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class SelectorTravels extends BaseActivity {
    private View headerView;
    private ListView travelsListView;
    private TravelListAdapter travelsAdapter;
    private List<Travels> travelsList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selector_travels);
        initViews();
        setupAdapter();
        onPostInit();
        // Runs after initViews because it reaches the create button through headerView, which
        // initViews inflates.
        bindClickListeners();
    }

    private void bindClickListeners() {
        View backBtn = findViewById(R.id.btn_back);
        backBtn.setOnClickListener(this);
        View createTravelButton = headerView.findViewById(R.id.tv_create_travel);
        createTravelButton.setOnClickListener(this);
    }

    private void onPostInit() {
    }

    private void initViews() {
        setTitleText(R.id.tv_title, "选择游记", R.color.text_header);
        initClickView(R.id.btn_back);
        travelsListView = (ListView) findViewById(R.id.lv_travels);
        headerView = View.inflate(context, R.layout.inc_list_header_travels_selector, null);
        // The header takes list position 0, so every adapter index is the list position minus one,
        // as the click handler below applies.
        travelsListView.addHeaderView(headerView);
        setListView(travelsListView);
        initRefreshLayout(R.id.swiperefreshlayout);
        initEmptyLayout(R.id.error_layout);

        travelsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 0是headerView
                if (position == 0) return;
                // Position 3 maps to adapter item 2. A null item leaves the screen open.
                Travels travels = (Travels) travelsAdapter.getItemAt(position - 1);
                if (travels != null) {
                    Intent intent = new Intent();
                    intent.putExtra("TravelsLogic.KEY_TRAVELS", travels);
                    SelectorTravels.this.setResult(RESULT_OK, intent);
                    SelectorTravels.this.finish();
                }
            }
        });
        travelsListView.setOnScrollListener(this);
    }

    private void setupAdapter() {
        // On first creation the adapter is always null here, so the else branch runs. It sets
        // error type 2 and, when refreshing is allowed, starts loading from refresh state 0
        // through reload.
        if (travelsAdapter != null) {
            listView.setAdapter(travelsAdapter);
            emptyLayout.setErrorType(4);
        } else {
            travelsAdapter = new TravelListAdapter(context);
            listView.setAdapter(travelsAdapter);
            if (isRefreshable()) {
                emptyLayout.setErrorType(2);
                refreshState = 0;
                reload(false);
            } else {
                emptyLayout.setErrorType(4);
            }
        }
        // A stored error state other than -1 overrides the type just chosen.
        if (lastErrorState != -1) {
            emptyLayout.setErrorType(lastErrorState);
        }
    }

    @Override
    protected void onScrollStateChange(AbsListView view, int scrollState) {
        // No paging happens while the adapter is empty, or while refreshState is 1 or 2. The load
        // started below sets it to 2, which stops repeated scroll events from requesting the same
        // page again.
        if (travelsAdapter == null || travelsAdapter.getCount() == 0) {
            return;
        }
        if (refreshState == 2 || refreshState == 1) {
            return;
        }
        boolean scrollEnd = false;
        try {
            // The end counts as reached when the footer's list position equals the last visible
            // position. Any exception counts as not at the end.
            if (view.getPositionForView(travelsAdapter.getFooterView()) == view.getLastVisiblePosition())
                scrollEnd = true;
            else
                scrollEnd = false;
        } catch (Exception e) {
            scrollEnd = false;
        }
        LogUtils.logInfo("scrollEnd", scrollEnd + "");
        if (refreshState == 0 && scrollEnd
                && (travelsAdapter.getState() == 1 || travelsAdapter.getState() == 5)) {
            // Only adapter states 1 and 5 allow loading. pageIndex advances before reload so the
            // next request carries the new index.
            pageIndex++;
            refreshState = 2;
            reload(false);
            travelsAdapter.setFooterViewLoading();
        }
    }

    @Override
    protected void onDataReceived(int requestCode, Bundle response) {
        switch (requestCode) {
            case 34:
                handleTravelsResult(response);
                break;
            case 35:
                finishRefresh();
                // For event 35 the page index steps back, never below 0, so the page just
                // requested is asked for again on the next load.
                if (pageIndex > 0) {
                    pageIndex--;
                }
            default:
                break;
        }
    }

    private void handleTravelsResult(Bundle options) {
        emptyLayout.setErrorType(4);
        finishRefresh();

        travelsList = options.getParcelableArrayList("TravelsLogic.KEY_TRAVELS_LIST");
        // Page 0 replaces the list; later pages are appended.
        if (pageIndex == 0) {
            travelsAdapter.clearData();
        }

        // With a page size of 20: an empty first page on an empty adapter gives state 0. A full
        // page of 20 gives 1, so more can be loaded. A page of 7 gives 2.
        int state;
        if ((travelsAdapter.getCount() + travelsList.size()) == 0) {
            state = 0;
        } else  if (travelsList.size() == 0 || (travelsList.size() < getPageSize())) {
            state = 2;
            travelsAdapter.notifyDataSetChanged();
        } else {
            state = 1;
        }

        travelsAdapter.setState(state);
        travelsAdapter.addData(travelsList);
        // A count of 1 after adding means a single entry in the adapter. With auto-load the empty
        // layout switches to type 3; otherwise the adapter state is reset to 0.
        if (travelsAdapter.getCount() == 1) {
            if (isAutoLoad()) {
                emptyLayout.setErrorType(3);
            } else {
                travelsAdapter.setState(0);
                travelsAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onRefreshStart() {
        // The request carries this screen's tag with the current page index and page size.
        Intent intent = new Intent(TravelsLogic.ACTION_GET_TRAVELS_LIST);
        intent.putExtra("tag", "SelectorTravels");
        intent.putExtra("intent_page_index", pageIndex);
        intent.putExtra("intent_page_size", getPageSize());
        dispatchIntent(intent);
    }

    @Override
    protected void initView() {
        // Registers for events 34 and 35, the two codes onDataReceived handles; release
        // unregisters the activity.
        App.getInstance().registerActivityEvents(this, 34, 35);
    }

    @Override
    protected void release() {
        App.getInstance().unregisterActivity(this);
    }

    @Override
    public void onClick(View button) {
        switch (button.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.tv_create_travel:
                Intent intent = new Intent(context, TravelsCreateActivity.class);
                startActivity(intent);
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
}
