/*
 * Shows the travels one user has posted, page by page, and opens the detail screen for a tapped
 * entry. The user id comes from the starting intent. onRefreshStart sends a request with that id,
 * the current page index and the page size. Results come back through onDataReceived, keyed by the
 * codes registered in initView. Loaded pages are added to the adapter, and scrolling to the footer
 * asks for the next page. Collect and uncollect results change the like count of the item at the
 * returned position.
 */
package com.pelmetro.app.ui.travels;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.pelmetro.app.R;
import com.pelmetro.app.adapter.TravelListAdapter;
import com.pelmetro.app.base.BaseActivity;
import com.pelmetro.app.core.App;
import com.pelmetro.app.entity.Travels;
import com.pelmetro.app.logic.TravelsLogic;
import com.pelmetro.app.utils.LogUtils;
import com.pelmetro.app.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class UserTravelsActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private List<Travels> travelsList;
    private TravelListAdapter adapter;
    private ListView travelsListView;
    /**
     * Read from the intent extra, 0 when absent, and sent as the user id of every page request.
     */
    private long targetUserId;//目标用户id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_travels);

        initViews();
        setupAdapter();
        initData();
        setupBackButton();

    }

    @Override
    protected void initView() {
        // Lists the same six codes that onDataReceived switches on; release unregisters the
        // activity.
        App.getInstance().registerActivityEvents(this, 366, 367, 208, 209, 210, 211);
    }

    @Override
    protected void release() {
        App.getInstance().unregisterActivity(this);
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

    private void initData() {


    }

    private void setupBackButton() {
        findViewById(R.id.btn_back).setOnClickListener(this);

    }

    private void initViews() {
        setTitleText(R.id.tv_title, "发表的游记", R.color.text_header);

        targetUserId = getIntent().getLongExtra("intent_target_user_id", 0L);
        initClickView(R.id.btn_back);
        travelsListView = (ListView) findViewById(R.id.lv_travels);
        setListView(travelsListView);
        initRefreshLayout(R.id.swiperefreshlayout);
        initEmptyLayout(R.id.error_layout);
        travelsListView.setOnItemClickListener(this);
        // The activity itself is the scroll listener, so scroll state changes reach the
        // onScrollStateChange override, where paging is done.
        travelsListView.setOnScrollListener(this);//设置滚动事件
    }

    /**
     * An existing adapter is only reattached. A new one is created and, when the screen is
     * refreshable, refreshState is set to 0 and the first page is requested.
     */
    private void setupAdapter() {
        if (adapter != null) {
            listView.setAdapter(adapter);
            emptyLayout.setErrorType(4);
        } else {
            adapter = new TravelListAdapter(context);
            listView.setAdapter(adapter);
            if (isRefreshable()) {
                emptyLayout.setErrorType(2);
                refreshState = 0;
                reload(false);
            } else {
                emptyLayout.setErrorType(4);
            }
        }

        // Runs last so that a saved lastErrorState other than -1 replaces whatever error type was
        // set above.
        if (lastErrorState != -1) {
            emptyLayout.setErrorType(lastErrorState);
        }
    }

    @Override
    protected void onScrollStateChange(AbsListView view, int scrollState) {
        // An empty list has no footer to reach, so no further page is requested.
        if (adapter == null || adapter.getCount() == 0)
            return;
        // This method sets refreshState to 2 before each page load, so while that value stays,
        // further scrolls can't send a second request.
        if (refreshState == 2 || refreshState == 1)
            return;

        boolean scrollEnd = false;
        // The end is reached when the footer's position equals the last visible position; any
        // exception from the lookup counts as not at the end.
        try {
            if (view.getPositionForView(adapter.getFooterView()) == view.getLastVisiblePosition())
                scrollEnd = true;
        } catch (Exception e) {
            scrollEnd = false;
        }

        LogUtils.logDebug("scrollEnd", scrollEnd + "");
        if (refreshState == 0 && scrollEnd) {
            if (adapter.getState() == 1
                    || adapter.getState() == 5) {
                // Incremented before reload so onRefreshStart sends the next index, e.g. 0 becomes
                // 1; a 367 result steps it back.
                pageIndex++;
                refreshState = 2;
                reload(false);
                adapter.setFooterViewLoading();
            }
        }

    }

    @Override
    protected void onDataReceived(int what, Bundle bundle) {
        // 208 and 210 are successes and 209 and 211 are failures; 367 ends the refresh and returns
        // the page index to the last loaded page.
        switch (what) {
            case 366:
                onTravelsLoaded(bundle);
                break;
            case 208:
            case 209:
                onCollectResult(what, bundle);
                break;
            case 210:
            case 211:
                onUncollectResult(what, bundle);
                break;
            case 367:
                finishRefresh();
                if (pageIndex > 0) {
                    // A failed load of page 3 returns pageIndex to 2; the guard keeps it from
                    // going below 0.
                    pageIndex--;
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onRefreshStart() {
        Intent intent = new Intent(TravelsLogic.ACTION_GET_USER_TRAVELS_LIST);
        intent.putExtra("intent_user_id", targetUserId);
        intent.putExtra("intent_page_index", pageIndex);
        intent.putExtra("intent_page_size", getPageSize());
        dispatchIntent(intent);
    }

    private void onTravelsLoaded(Bundle bundle) {

        emptyLayout.setErrorType(4);
        finishRefresh();
        travelsList = bundle.getParcelableArrayList("TravelsLogic.KEY_TRAVELS_LIST");
        // Clearing happens before the count is read, so for page 0 only the new items decide the
        // state below.
        if (pageIndex == 0) adapter.clearData();

        int finalState;
        // With a page size of 10: an empty adapter and 0 new items give state 0; 4 items give 2, a
        // short last page; 10 items give 1, more may follow.
        if (adapter.getCount() + travelsList.size() == 0)
            finalState = 0;
        else if (travelsList.size() == 0 || (travelsList.size() < getPageSize())) {
            finalState = 2;
            adapter.notifyDataSetChanged();
        } else
            finalState = 1;

        adapter.setState(finalState);

        adapter.addData(travelsList);

        // A count of exactly one after adding picks between error type 3 and resetting the adapter
        // state to 0, depending on isAutoLoad.
        if (adapter.getCount() == 1) {
            if (isAutoLoad()) {
                emptyLayout.setErrorType(3);
            } else {
                adapter.setState(0);
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void onCollectResult(int what, Bundle bundle) {
        if (what == 208) {
            int position = bundle.getInt("intent_position", -1);
            long id = bundle.getLong("intent_collection_id", 0L);

            // -1 is the default for a missing position, in which case no item is changed.
            if (position != -1) {
                Travels travels = adapter.getItemAt(position);
                travels.setLikeCount(travels.getLikeCount() + 1);
                // Stores the returned collection id on the item; the uncollect path resets it to
                // 0.
                travels.setUserCollected(id);
                adapter.notifyDataSetChanged();
            }

        } else {
            ToastUtils.showWithDuration(context, "收藏失败", Toast.LENGTH_SHORT);
        }
    }

    private void onUncollectResult(int what, Bundle bundle) {
        if (what == 210) {
            int position = bundle.getInt("intent_position", -1);
            Travels travels = adapter.getItemAt(position);
            int likeCount = travels.getLikeCount();
            // Keeps the count from going below zero, e.g. 1 becomes 0 and 0 stays 0.
            travels.setLikeCount(likeCount > 1 ? likeCount - 1 : 0);
            travels.setUserCollected(0L);
            adapter.notifyDataSetChanged();
        } else {
            ToastUtils.showWithDuration(context, "取消收藏失败", Toast.LENGTH_SHORT);

        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (adapter != null) {
            Travels travels = adapter.getItemAt(position);
            LogUtils.logDebug("app", "travels=" + travels);
            // A null item opens nothing.
            if (travels == null)
                return;
            Intent intent = new Intent(context, TravelsDetailActivity.class);
            intent.putExtra("intent_travels_id", travels.getId());
            startActivity(intent);
        }

    }
}
