/*
 * Shows the all-events tab: a paged list of events with a search header on top. onNoRequest asks
 * EventLogic for one page and tags the request with notice ids 222 and 223. The host activity
 * routes those notices into handleArguments, where a success goes to onEventsLoaded and a failure
 * steps pageIndex back. Tapping the header opens event search, and tapping a row opens that
 * event's detail screen.
 */
package com.pelmetro.app.ui.discover.event;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.pelmetro.app.R;
import com.pelmetro.app.adapter.EventAdapter;
import com.pelmetro.app.base.BaseListAdapter;
import com.pelmetro.app.base.BaseListFragment;
import com.pelmetro.app.entity.Event;
import com.pelmetro.app.logic.EventLogic;
import com.pelmetro.app.ui.event.EventDetailActivity;
import com.pelmetro.app.ui.search.SearchEventActivity;
import com.pelmetro.app.utils.MiscUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 全部活动页面
 *
 */
public class AllEventFragment extends BaseListFragment<Event> {

    // 顶部搜索
    @Override
    protected void onPreLoad() {
        LayoutInflater mInflater = LayoutInflater.from(activity);
        // The header goes in as a list header, so it scrolls with the rows and counts in list
        // positions.
        View headerView = mInflater.inflate(R.layout.inc_tab_header_search, null);
        headerView.setPadding(MiscUtils.dpToPx(activity, 10), MiscUtils.dpToPx(activity, 10),
                MiscUtils.dpToPx(activity, 10), MiscUtils.dpToPx(activity, 3));

        ((TextView) headerView.findViewById(R.id.tv_search)).setText("搜活动");
        headerView.findViewById(R.id.header_layout).setOnClickListener(this);
        listView.addHeaderView(headerView);
    }

    /**
     * 列表数据加载完成
     */
    private void onEventsLoaded(Bundle args) {
        emptyLayout.setErrorType(4);
        onRefreshComplete();
        List<Event> data = args.getParcelableArrayList("data_list");
        // Page 0 clears the old rows first, so the count below covers only earlier pages plus this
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
        // When the adapter reports exactly one row, needCache() decides between empty-layout type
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
        return new AllEventFragment();
    }

    @Override
    protected void handleArguments(int action, Bundle args) {

        switch (action) {
            case 222: //列表加载出来了
                onEventsLoaded(args);
                break;
            case 223: //列表加载失败
                onRefreshComplete();
                // The failed page is not kept: pageIndex goes back by one, never below 0.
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
        // Sets the inherited lazy flag as a side effect of returning the layout; the other two
        // event tabs leave it unset.
        isLazy = true;
        return R.layout.fragment_all_event;
    }

    @Override
    protected void onNoRequest() {
        Intent intent = new Intent(EventLogic.actionEventList);
        intent.putExtra("intent_sort_type", 0);// 排序方式
        intent.putExtra("intent_page_index", pageIndex);
        intent.putExtra("intent_page_size", getPageSize());
        intent.putExtra("intent_notice_id_success", 222);
        intent.putExtra("intent_notice_id_failed", 223);
        dispatchIntent(intent);
    }

    @Override
    public BaseListAdapter<Event> createAdapter() {
        // Returns the existing adapter when there is one instead of building a new one.
        return adapter == null ? new EventAdapter(activity) : adapter;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.header_layout:
                Intent intent = new Intent(activity, SearchEventActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        // Positions come from the ListView's adapter, which includes the search header; the null
        // check skips any position without an Event.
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
        MobclickAgent.onPageEnd("AllEvent");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("AllEvent");
    }

}
