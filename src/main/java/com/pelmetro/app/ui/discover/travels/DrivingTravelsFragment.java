/*
 * Shows a paged list of travel notes requested with intent_onTheWay set to 1. onNoRequest
 * dispatches a TravelsLogic.ACTION_TRAVELS_LIST intent that names 394 as the success id and 395 as
 * the failure id. DriveTravelsActivity forwards both ids here. handleArguments then merges a
 * successful page into the adapter, or steps pageIndex back on failure. Tapping a row opens
 * TravelsDetailActivity with the row's id.
 */
package com.pelmetro.app.ui.discover.travels;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;

import com.pelmetro.app.R;
import com.pelmetro.app.adapter.TravelListAdapter;
import com.pelmetro.app.base.BaseListAdapter;
import com.pelmetro.app.base.BaseListFragment;
import com.pelmetro.app.entity.Travels;
import com.pelmetro.app.logic.TravelsLogic;
import com.pelmetro.app.ui.travels.TravelsDetailActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 驾在路上（正在自驾) 游记
 * 
 */
public class DrivingTravelsFragment extends BaseListFragment<Travels> {
    /**
     * Ignores position and returns a new fragment with no arguments.
     */
    public static Fragment createFragment(int position) {
        DrivingTravelsFragment fragment = new DrivingTravelsFragment();
        return fragment;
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
        // Page 0 empties the adapter, so a refresh replaces the rows instead of appending.
        if (pageIndex == 0) {
            adapter.clearData();
        }
        int responseState = 0;
        // The state is 0 when nothing was received and nothing is held. It is 2 for a page shorter
        // than getPageSize(), for example 7 items with a page size of 20, and 1 otherwise. It is
        // set before addData appends the page.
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
        // With exactly one item listed, needCache() chooses between error type 3 in emptyLayout
        // and resetting the adapter state to 0.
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
            case 394:
                handleTravelsResult(bundleData);
                break;
            case 395:
                onRefreshComplete();
                // Failure moves pageIndex back one but not below 0, so the next onNoRequest sends
                // the lower index.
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
        it.putExtra("intent_onTheWay", 1);
        it.putExtra("intent_page_index", pageIndex);
        it.putExtra("intent_page_size", getPageSize());
        it.putExtra("intent_notice_id_success", 394);
        it.putExtra("intent_notice_id_failed", 395);
        dispatchIntent(it);
    }

    @Override
    public BaseListAdapter<Travels> createAdapter() {
        // Keeps an existing adapter, so a rebuilt view retains its rows.
        return adapter != null ? adapter : new TravelListAdapter(activity);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Travels item = null;
        // A row whose adapter item is null opens nothing.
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
        // The name has to match the one passed to onPageStart in onResume.
        MobclickAgent.onPageEnd("DrivingTravels");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("DrivingTravels");
    }
}
