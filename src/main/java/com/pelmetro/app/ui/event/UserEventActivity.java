/*
 * Lists the events a given user takes part in, loading them page by page. Each request is an
 * intent with EventLogic's user-event action, and the outcome comes back to onDataReceived as
 * notice 364 on success and 365 on failure. onCreate sets up the list, refresh layout and empty
 * layout, then checkUserAndLoad reads the target user id from the intent; onNewIntent repeats that
 * check. Scrolling to the footer advances pageIndex and reloads, handleResult replaces or appends
 * rows and sets the adapter's footer state, and tapping a row opens EventDetailActivity.
 */
package com.pelmetro.app.ui.event;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelmetro.app.R;
import com.pelmetro.app.adapter.EventAdapter;
import com.pelmetro.app.base.BaseActivity;
import com.pelmetro.app.core.App;
import com.pelmetro.app.entity.Event;
import com.pelmetro.app.logic.EventLogic;
import com.pelmetro.app.ui.user.MyEventActivity;
import com.pelmetro.app.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 其他用户参加的活动
 */
public class UserEventActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private ListView eventListView;
    private EventAdapter eventAdapter;
    /**
     * Starts at 0, and checkUserAndLoad only proceeds with a non-zero id, so the first valid id
     * always triggers a load.
     */
    private long targetUserId;

    @Override
    protected void onScrollStateChange(AbsListView view, int scrollState) {
        // Nothing to page through while the adapter is empty, and no further request starts while
        // refreshState is 1 or 2.
        if (eventAdapter == null || eventAdapter.getCount() == 0 ||
                refreshState == 2 || refreshState == 1) {
            return;
        }
        boolean IsLastView = false;
        try {
            // True when the footer is the last visible row. If getPositionForView throws, the
            // value stays false.
            IsLastView = view.getPositionForView(eventAdapter.getFooterView()) == view.getLastVisiblePosition();
        } catch (Exception e) {
            // footer view not attached to the list
        }

        if (refreshState == 0 && IsLastView) {
            // More is loaded only in footer states 1 and 5, and handleResult sets 1 after a full
            // page. pageIndex is advanced before reload so onRefreshStart requests the next page.
            if (eventAdapter.getState() == 1 ||
                    eventAdapter.getState() == 5) {

                pageIndex++;

                refreshState = 2;
                reload(true);
                eventAdapter.setFooterViewLoading();
            }
        }
    }

    @Override
    protected void onDataReceived(int noticeId, Bundle bundle) {
        switch (noticeId) {
            case 364:
                handleResult(bundle);
                break;
            case 365:
                finishRefresh();
                // A failed request steps pageIndex back, so the next scroll asks for the same page
                // again. The index never drops below 0.
                if (pageIndex > 0) {
                    pageIndex--;
                }
                break;

            default:
                break;
        }
    }

    private void handleResult(Bundle bundle) {
        emptyLayout.setErrorType(4);
        finishRefresh();
        List<Event> events = bundle.getParcelableArrayList(EventLogic.keyUserEventList);
        // Page 0 replaces the list contents; later pages append.
        if (pageIndex == 0)
            eventAdapter.clearData();
        int showLoadMore;
        // Footer state is 0 when nothing is loaded at all, 1 when the page came back full and more
        // may follow, and 2 otherwise. With a page size of 20, a page of 20 events gives 1 and a
        // page of 7 gives 2.
        if (eventAdapter.getCount() + events.size() == 0)
            showLoadMore = 0;
        else if (events.size() != 0 && events.size() >= getPageSize())
            showLoadMore = 1;
        else {
            showLoadMore = 2;
            eventAdapter.notifyDataSetChanged();
        }
        eventAdapter.setState(showLoadMore);
        eventAdapter.addData(events);
        if (eventAdapter.getCount() == 1) {
            if (isAutoLoad())
                emptyLayout.setErrorType(3);
            else {
                eventAdapter.setState(0);
                eventAdapter.notifyDataSetChanged();
            }
        }
    }

    private void checkUserAndLoad() {
        long userId = getIntent().getLongExtra("intent_target_user_id", 0);
        if (userId == 0) {
            ToastUtils.show(context, "无效的用户ID!");
            finish();
        } else {
            // When checkLogin(false) passes and the id is the logged-in user's own, the screen is
            // replaced by MyEventActivity.
            if (checkLogin(false) && userId == App.getInstance().getLoginUid()) {
                Intent intent = new Intent(context, MyEventActivity.class);
                startActivity(intent);
                finish();
            } else {
                // Reloads only when the id differs from the one shown, so a repeated intent for
                // the same user keeps the current list.
                if (userId != targetUserId) {
                    targetUserId = userId;
                    reload(true);
                }
            }
        }
    }

    private void initViews() {
        eventListView = (ListView) findViewById(R.id.listView);
        setTitleText(R.id.tv_title, "参加的活动", R.color.text_header);
        initClickView(R.id.btn_back);
        setListView(eventListView);
        initRefreshLayout(R.id.swiperefreshlayout);
        initEmptyLayout(R.id.error_layout);
        setupAdapter();
        listView.setOnScrollListener(this);
    }

    private void setupAdapter() {
        if (eventAdapter != null) {
            listView.setAdapter(eventAdapter);
            emptyLayout.setErrorType(4);
        } else {
            eventAdapter = new EventAdapter(context);
            listView.setAdapter(eventAdapter);
            if (isRefreshable()) {
                emptyLayout.setErrorType(2);
                refreshState = 0;
            } else {
                emptyLayout.setErrorType(4);
            }
        }
        listView.setOnItemClickListener(this);

        if (lastErrorState != -1)
            emptyLayout.setErrorType(lastErrorState);
    }

    @Override
    protected void onRefreshStart() {
        // Asks for page pageIndex of targetUserId's events at the current page size. The two
        // notice ids are the ones onDataReceived handles.
        Intent intent = new Intent(EventLogic.actionUserEventList);
        intent.putExtra("intent_user_id", targetUserId);
        intent.putExtra("intent_page_index", pageIndex);
        intent.putExtra("intent_page_size", getPageSize());
        intent.putExtra("intent_notice_id_success", 364);
        intent.putExtra("intent_notice_id_failed", 365);
        dispatchIntent(intent);
    }

    @Override
    protected void initView() {
        // Registers for the same two notice ids that onRefreshStart puts in its request; release
        // unregisters.
        App.getInstance().registerActivityEvents(this, 364, 365);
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
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_event);

        initViews();
        checkUserAndLoad();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A null item is skipped, so tapping a row with no event opens nothing.
        Event event = eventAdapter.getItemAt(position);
        if (event != null) {
            Intent intent = new Intent(context, EventDetailActivity.class);
            intent.putExtra("intent_event_id", event.getId());
            startActivity(intent);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent comes first so that checkUserAndLoad reads the new user id rather than the one
        // the activity was launched with.
        setIntent(intent);

        checkUserAndLoad();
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
