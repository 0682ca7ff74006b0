/*
 * Shows one driving club's events as a paged list, loaded through EventLogic's event-list action.
 * onNoRequest sends the club id from the fragment arguments, the current pageIndex and page size,
 * and notice ids 316 and 317. handleArguments routes those notices back: 316 goes to
 * onEventsLoaded, and 317 steps pageIndex back. Tapping a row opens EventDetailActivity for that
 * event, and page start and end are reported to MobclickAgent on resume and pause.
 */
package com.pelmetro.app.ui.drivingclub;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;

import com.pelmetro.app.R;
import com.pelmetro.app.adapter.EventAdapter;
import com.pelmetro.app.base.BaseListAdapter;
import com.pelmetro.app.base.BaseListFragment;
import com.pelmetro.app.entity.Event;
import com.pelmetro.app.logic.EventLogic;
import com.pelmetro.app.ui.event.EventDetailActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class DrivingClubDetailEventFragment extends BaseListFragment<Event> {
    // Extra data
    private long clubId;

    public static Fragment newInstance(int arguments) {
        DrivingClubDetailEventFragment fragment = new DrivingClubDetailEventFragment();
        return fragment;
    }

    @Override
    public BaseListAdapter<Event> createAdapter() {
        return new EventAdapter(activity);
    }

    @Override
    protected void handleArguments(int noticeId, Bundle bundle) {
        switch (noticeId) {
            case 316:
                onEventsLoaded(bundle);
                break;
            case 317:
                onRefreshComplete();
                // A failed page steps the counter back so the next request asks for the same page
                // again; the guard keeps it from going below 0.
                if (pageIndex > 0) {
                    pageIndex--;
                }
                break;
        }
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // get_data extra data
        Bundle bundle = getArguments();
        clubId = bundle.getLong("intent_id", 0L);
        super.initView(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_driving_club_detail_event;
    }

    // 请求车友会的活动列表
    @Override
    protected void onNoRequest() {
        Intent intent = new Intent(EventLogic.actionEventList);
        intent.putExtra("intent_club_id", clubId);
        intent.putExtra("intent_page_index", pageIndex);
        intent.putExtra("intent_page_size", getPageSize());
        intent.putExtra("intent_notice_id_success", 316);
        intent.putExtra("intent_notice_id_failed", 317);
        dispatchIntent(intent);
    }

    private void onEventsLoaded(Bundle bundle) {

        emptyLayout.setErrorType(4);
        onRefreshComplete();

        List<Event> events = bundle.getParcelableArrayList("data_list");

        // A first page replaces the list, so the empty test below counts only the new items.
        if (pageIndex == 0) {
            adapter.clearData();
        }

        // The state comes from the counts: no items at all gives 0, a full page (at least
        // getPageSize() items) gives 1, and a short page gives 2. For example, if getPageSize()
        // returned 20, a reply of 20 events would give 1 and a reply of 7 would give 2.
        int state;
        if (adapter.getCount() + events.size() == 0) {
            state = 0;
        } else if (events.size() != 0 && events.size() >= getPageSize()) {
            state = 1;
        } else {
            state = 2;
            adapter.notifyDataSetChanged();
        }
        adapter.setState(state);
        adapter.addData(events);
        // When exactly one item is in the adapter after adding, needCache() decides the outcome:
        // true sets error type 3 on the empty layout, false resets the adapter state to 0 and
        // redraws.
        if (adapter.getCount() == 1) {
            if (needCache()) {
                emptyLayout.setErrorType(3);
            } else {
                adapter.setState(0);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Event event = adapter.getItemAt(position);
        // A position with no event is ignored, so the detail screen never opens without an event
        // id.
        if (event == null) {
            return;
        }
        Intent intent = new Intent(activity, EventDetailActivity.class);
        intent.putExtra("intent_event_id", event.getId());
        startActivity(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ClubDetailEvents");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ClubDetailEvents");
    }
}
