/*
 * Shows the long-trip events tab as a paged list. onNoRequest asks EventLogic for one page with
 * intent_longTrip set to 1 and tags the request with notice ids 392 and 393. DriveEventActivity
 * routes those notices back into handleArguments. A success merges the page into the adapter and
 * sets its paging state, and a failure steps pageIndex back. Tapping a row opens the event's
 * detail screen.
 */
package com.pelmetro.app.ui.discover.event;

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

/**
 * 长线活动页面
 */
public class LongEventFragment extends BaseListFragment<Event> {

    /**
     * 列表数据加载完成
     */
    private void onEventsLoaded(Bundle args) {
        emptyLayout.setErrorType(4);
        onRefreshComplete();
        List<Event> data = args.getParcelableArrayList("data_list");
        // Page 0 clears old rows first, so the count below covers only earlier pages plus this
        // one.
        if (pageIndex == 0) {
            adapter.clearData();
        }
        // 获取分页状态
        int state = 1;
        if (adapter.getCount() + data.size() == 0) {
            state = 0;
        } else if (data.size() == 0 || data.size() < getPageSize()) {
            state = 2;
            adapter.notifyDataSetChanged();
        }
        adapter.setState(state);
        adapter.addData(data);
        if (pageIndex == 0 && data.size() > 0) {
            listView.setSelection(0);
        }
        // When the adapter reports exactly one row, needCache() chooses between empty-layout type
        // 3 and adapter state 0.
        if (adapter.getCount() == 1) {
            if (needCache()) {
                emptyLayout.setErrorType(3);
            } else {
                adapter.setState(0);
                adapter.notifyDataSetChanged();
            }
        }
    }

    public static Fragment newInstance(int position) {
        return new LongEventFragment();
    }

    /**
     * 接受APP处理后返回的数据
     */
    @Override
    protected void handleArguments(int action, Bundle args) {
        switch (action) {
            case 392: //列表加载出来了
                onEventsLoaded(args);
                break;
            case 393: //列表加载失败
                onRefreshComplete();
                // A failed page is not counted: pageIndex goes back by one, never below 0.
                if (pageIndex > 0) {
                    pageIndex--;
                }
                break;
            default:
                break;
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_all_event;
    }

    @Override
    protected void onNoRequest() {
        Intent intent = new Intent(EventLogic.actionEventList);
        intent.putExtra("intent_sort_type", 0);// 排序方式
        // Besides the notice ids, this flag is the only extra that differs from the all-events
        // request.
        intent.putExtra("intent_longTrip", 1);// 长线活动
        intent.putExtra("intent_page_index", pageIndex);
        intent.putExtra("intent_page_size", getPageSize());
        intent.putExtra("intent_notice_id_success", 392);
        intent.putExtra("intent_notice_id_failed", 393);
        dispatchIntent(intent);
    }

    @Override
    public BaseListAdapter<Event> createAdapter() {
        // Keeps the existing adapter when one is already set.
        return adapter == null ? new EventAdapter(activity) : adapter;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The null check skips any position whose item is not an Event.
        if (parent.getAdapter() != null) {
            Event item = (Event) parent.getAdapter().getItem(
                    position);
            if (item != null) {
                Intent intent = new Intent(activity, EventDetailActivity.class);
                intent.putExtra("intent_event_id", item.getId());
                startActivity(intent);
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("LongEvent");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("LongEvent");
    }

}
