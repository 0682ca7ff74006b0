/*
 * Lists the events the current user created in an expandable list, with one group per event and
 * its applications as the children. onRetry requests event pages, which arrive as code 150, or 151
 * on failure. requestApplys fetches each group's applications, which arrive as code 148, and codes
 * 228 and 230 change one application's status in place. All of this is stored in the events list
 * that the adapter was built over, and the list is redrawn with notifyDataSetChanged. Scrolling to
 * the footer loads the next page, and pull to refresh resets to page 0.
 */
package com.pelmetro.app.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

import com.pelmetro.app.R;
import com.pelmetro.app.adapter.EventExpandableAdapter;
import com.pelmetro.app.base.BaseListExpandFragment;
import com.pelmetro.app.core.App;
import com.pelmetro.app.entity.Event;
import com.pelmetro.app.entity.EventApply;
import com.pelmetro.app.logic.EventLogic;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the events the user created as groups; each group's applications are fetched the first
 * time that group is clicked. Paging uses eventPageIndex and pageSize rather than the base class's
 * counter.
 */
public class MyEventCreatorFragment extends BaseListExpandFragment implements AbsListView.OnScrollListener, ExpandableListView.OnGroupClickListener {
    /**
     * Set in initData from the base class's list view; group expansion and selection go through
     * it.
     */
    protected ExpandableListView listView;

    /**
     * Kept across initData calls; if it already exists, it is reattached rather than reloaded.
     */
    private EventExpandableAdapter adapter;
    /**
     * Passed to the adapter and appended to page by page; onRefresh clears it.
     */
    private List<Event> events = new ArrayList<>();

    /**
     * Zero-based page of events. It is raised on scroll-to-end and lowered again if that load
     * fails.
     */
    private int eventPageIndex = 0;
    private int pageSize = App.pageSize;

    /**
     * 请求活动的报名列表
     *
     * @param tripId 旅行Id
     */
    private void requestApplys(long tripId) {
        // Sends no notice IDs; the handled result is code 148, whose bundle carries the event id.
        Intent intent = new Intent(EventLogic.actionEventApplyList);
        intent.putExtra("intent_event_id", tripId);
        dispatchIntent(intent);
    }

    // 创建时报名的回调
    @Override
    protected void handleArguments(int reqCode, Bundle bundle) {
        // MyEventActivity also forwards 149, 229 and 231, but they fall to default and change
        // nothing.
        switch (reqCode) {
            case 148:
                onApplysLoaded(bundle);
                break;
            case 150:
                onEventsLoaded(bundle);
                break;
            case 151:
                onLoadFinished();
                if (eventPageIndex > 0) {
                    eventPageIndex--;
                }
                break;
            case 228:
                updateApplyStatus(bundle, 1);
                break;
            case 230:
                updateApplyStatus(bundle, 2);
                break;
            default:
                break;
        }
    }

    /**
     * 更新申请状态
     */
    private void updateApplyStatus(Bundle bundle, int status) {
        // The loop stops at the first event with this id even when none of its applications match,
        // so at most one application is updated and redrawn.
        long eventId = bundle.getLong("intent_event_id");
        long applyId = bundle.getLong("intent_apply_id");

        if (events != null && events.size() > 0) {
            for (Event event : events) {
                if (event.getId() == eventId && event.getEventApplys() != null && event.getEventApplys().size() > 0) {
                    for (EventApply apply : event.getEventApplys()) {
                        if (apply.getId() == applyId) {
                            apply.setStatus(status);
                            adapter.notifyDataSetChanged();
                            return;
                        }
                    }
                    return;
                }
            }
        }
    }

    private void onEventsLoaded(Bundle bundle) {
        List<Event> list = bundle.getParcelableArrayList(EventLogic.keyUserEventList);
        emptyLayout.setErrorType(4);
        onLoadFinished();

        if (list != null && list.size() > 0)
        {
            // Unlike the plain lists, pages are always appended here; clearing for a refresh
            // happens in onRefresh.
            events.addAll(list);
        }

        // 设置下拉控件的footer状态
        int state = 1;
        // Example with pageSize 20: a page of 20 gives state 1, a page of 5 gives state 2, and an
        // empty page with no groups gives state 0.
        if (adapter.getGroupCount() + list.size() == 0) state = 0;
        else if (list.size() == 0 || list.size() < pageSize) {
            state = 2;
        } else if (list.size() == pageSize) state = 1;
        adapter.setLoadState(state);
        adapter.notifyDataSetChanged();
        // With no groups, error type 3 is shown. On the first page, the first event is expanded
        // and its applications are requested at once; on later pages the groups stay collapsed.
        if (adapter.getGroupCount() == 0) emptyLayout.setErrorType(3);
        else {
            if (eventPageIndex == 0) {
                listView.expandGroup(0);
                requestApplys(events.get(0).getId());
            }
        }
    }

    /**
     * 加载指定活动的报名列表
     *
     * @param bundle eventId
     */
    private void onApplysLoaded(Bundle bundle) {
        // An empty or missing list leaves the event's applications unset, so the next group click
        // asks for them again.
        long eventId = bundle.getLong("intent_event_id");
        List<EventApply> list = bundle.getParcelableArrayList(EventLogic.keyEventApplyList);
        if (list != null && list.size() > 0 && events != null && events.size() > 0) {
            for (Event event : events) {
                if (eventId == event.getId()) {
                    event.setEventApplys(list);
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    public static Fragment newInstance(int sectionNumber) {
        return new MyEventCreatorFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my_event_list;
    }

    @Override
    protected void initData(Bundle bundle) {
        // This must run first, because listView, the swipe control and emptyLayout are used below.
        listView = (ExpandableListView) getListView();
        listView.setOnScrollListener(this);
        initSwipeRefresh(R.id.swiperefreshlayout);
        initEmptyLayout(R.id.error_layout);

        // An existing adapter means data was already loaded, so it is reattached without a new
        // request. Otherwise refreshMode 0 and reload(false) start the first load.
        if (adapter != null) {
            listView.setAdapter(adapter);
            emptyLayout.setErrorType(4);
        } else {
            adapter = new EventExpandableAdapter(activity, listView, events);
            listView.setAdapter(adapter);
            emptyLayout.setErrorType(2);
            refreshMode = 0;
            reload(false);
        }

        // A saved error state overrides the type chosen above.
        if (savedErrorState != -1) {
            emptyLayout.setErrorType(savedErrorState);
        }

        listView.setOnGroupClickListener(this);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // refreshMode is 1 during a pull refresh and 2 while the next page loads, as set in
        // onRefresh and below; either one blocks another page request.
        if (adapter == null || adapter.getGroupCount() == 0) return;
        if (refreshMode == 2 || refreshMode == 1) return;

        boolean scrollEnd = false;
        // If getPositionForView throws, the list is treated as not scrolled to the end.
        try {
            if (view.getPositionForView(adapter.getFooterView()) == view.getLastVisiblePosition()) {
                scrollEnd = true;
            }
        } catch (Exception e) {
            scrollEnd = false;
        }

        // 滚动到底部时自动加载下一页
        if (refreshMode == 0 && scrollEnd
                && (adapter.getLoadState() == 1 || adapter.getLoadState() == 5)) {
            // Only footer state 1 or 5 allows loading. The index is raised before reload so that
            // the request asks for the next page, and a failure (151) lowers it again.
            eventPageIndex++;
            refreshMode = 2;
            reload(false);
            adapter.showLoadingFooter();
        }
    }

    @Override
    public void onRefresh() {
        // Ignored while a refresh is already running. Otherwise the list scrolls to the top, page
        // 0 is restored, and the adapter and events are emptied before reload(true).
        if (refreshMode == 1) return;
        listView.setSelection(0);
        startRefreshing();
        refreshMode = 1;
        eventPageIndex = 0;
        adapter.clearEvents();
        events.clear();
        reload(true);
    }

    @Override
    protected void onRetry() {
        // Requests the events page at eventPageIndex, with the logged-in user as creator.
        Intent intent = new Intent(EventLogic.actionUserEventList);
        intent.putExtra("intent_page_index", eventPageIndex);
        intent.putExtra("intent_page_size", pageSize);
        intent.putExtra("intent_creator_id", App.getInstance().getLoginUid());
        dispatchIntent(intent);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

        // Applications are fetched only once per event, and later clicks just redraw. Returning
        // false lets the list expand or collapse the group as usual.
        if (events != null && groupPosition < events.size()) {
            if (events.get(groupPosition).getEventApplys() != null) {
                adapter.notifyDataSetChanged();
            } else {
                requestApplys(events.get(groupPosition).getId());
            }
        }

        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MyEventCreate");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("MyEventCreate");
    }
}
