/*
 * Shows one paged list of travel notes. onNoRequest asks for each page by dispatching a
 * TravelsLogic.ACTION_TRAVELS_LIST intent with sort type 0, the current page index and the page
 * size, and names 242 as the success id and 243 as the failure id. handleArguments takes the reply
 * under either id. A success merges the page into the shared adapter, and a failure steps
 * pageIndex back. A search header added in onPreLoad opens SearchTravelsActivity, and tapping a
 * row opens TravelsDetailActivity.
 */
package com.pelmetro.app.ui.discover.travels;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.pelmetro.app.R;
import com.pelmetro.app.adapter.TravelListAdapter;
import com.pelmetro.app.base.BaseListAdapter;
import com.pelmetro.app.base.BaseListFragment;
import com.pelmetro.app.entity.Travels;
import com.pelmetro.app.logic.TravelsLogic;
import com.pelmetro.app.ui.search.SearchTravelsActivity;
import com.pelmetro.app.ui.travels.TravelsDetailActivity;
import com.pelmetro.app.utils.MiscUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 所有游记
 * 
 */
public class AllTravelsFragment extends BaseListFragment<Travels> {
    /**
     * The position argument is ignored, and every call returns a new instance with no arguments.
     */
    public static Fragment createFragment(int position) {
        return new AllTravelsFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_discover_travels;
    }

    /** 游记数据 */
    private void handleTravelsResult(Bundle bundleData) {
        emptyLayout.setErrorType(4);
        onRefreshComplete();
        List<Travels> tempData = bundleData
                .getParcelableArrayList("TravelsLogic.KEY_TRAVELS_LIST");
        // On page 0 the adapter is emptied first, so a refresh replaces the list instead of
        // appending to it.
        if (pageIndex == 0) {
            adapter.clearData();
        }
        int responseState = 0;
        // Chooses the adapter state from the sizes. Nothing received and nothing held gives 0, and
        // a page shorter than getPageSize() gives 2, for example 7 items with a page size of 20. A
        // full page gives 1. The state is set before addData appends the page.
        if ((tempData.size() + adapter.getCount()) == 0) {
            responseState = 0;
        } else if (tempData.size() == 0 || tempData.size() < getPageSize()) {
            responseState = 2;
            adapter.notifyDataSetChanged();
        } else {
            responseState = 1;
        }
        adapter.setState(responseState);
        adapter.addData(tempData);
        // When exactly one item is listed, needCache() decides between showing error type 3 in
        // emptyLayout and resetting the adapter state to 0.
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
    protected void handleArguments(int taskId, Bundle bundleData) {
        switch (taskId) {
            case 242:
                handleTravelsResult(bundleData);
                break;
            case 243:
                onRefreshComplete();
                // On failure pageIndex goes back by one but never below 0, so the next onNoRequest
                // sends the lower index.
                if (pageIndex > 0) {
                    pageIndex--;
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onNoRequest() {
        Intent it = new Intent(TravelsLogic.ACTION_TRAVELS_LIST);
        it.putExtra("intent_sort_type", 0);
        it.putExtra("intent_page_index", pageIndex);
        it.putExtra("intent_page_size", getPageSize());
        it.putExtra("intent_notice_id_success", 242);
        it.putExtra("intent_notice_id_failed", 243);
        dispatchIntent(it);
    }

    @Override
    public BaseListAdapter<Travels> createAdapter() {
        // Reuses the existing adapter when there is one, so a rebuilt view keeps the rows already
        // loaded.
        return adapter != null ? adapter : new TravelListAdapter(activity);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_layout:
                Intent it = new Intent(activity, SearchTravelsActivity.class);
                startActivity(it);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Travels item = null;
        // Once a header view is added, ListView wraps the adapter, and getItem returns null for
        // the header position, so a tap there opens nothing.
        if (parent.getAdapter() != null
                && (item = (Travels) parent.getAdapter().getItem(position)) != null) {
            Intent it = new Intent(activity, TravelsDetailActivity.class);
            it.putExtra("intent_travels_id", item.getId());
            startActivity(it);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("AllTravels");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("AllTravels");
    }

    @Override
    protected void onPreLoad() {
        // Builds the search bar header with 10dp top and 3dp bottom padding, and clicks on
        // header_layout go to this fragment's onClick. Before API 19, ListView accepts header
        // views only when they are added before setAdapter.
        View searchLayout = LayoutInflater.from(activity).inflate(R.layout.inc_tab_header_search,
                null);
        searchLayout.setPadding(0, MiscUtils.dpToPx(activity, 10.0F), 0,
                MiscUtils.dpToPx(activity, 3.0F));
        TextView searchTV = (TextView) searchLayout.findViewById(R.id.tv_search);
        searchTV.setText("搜游记");
        searchLayout.findViewById(R.id.header_layout).setOnClickListener(this);
        listView.addHeaderView(searchLayout);
    }
}
