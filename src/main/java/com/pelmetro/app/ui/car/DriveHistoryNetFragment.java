/*
 * Shows a paged list of run records fetched by dispatching an intent. onNoRequest sends the
 * current page index and page size, and the reply comes back through handleArguments, which merges
 * it into the adapter through onDataSuccess. pageIndex, adapter and emptyLayout come from
 * BaseListFragment and are shared by these methods. Tapping a row opens DrivePathActivity for that
 * record. Page start and end are reported to MobclickAgent on resume and pause.
 */
package com.pelmetro.app.ui.car;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;

import com.pelmetro.app.R;
import com.pelmetro.app.adapter.DriveHistoryAdapter;
import com.pelmetro.app.base.BaseListAdapter;
import com.pelmetro.app.base.BaseListFragment;
import com.pelmetro.app.entity.RunRecord;
import com.pelmetro.app.logic.RunRecordLogic;
import com.pelmetro.app.utils.LogUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class DriveHistoryNetFragment extends BaseListFragment {
    // 成功获取到网络数据
    private void onDataSuccess(Bundle bundle) {
        LogUtils.logInfo("app", "dataSuccess");
        emptyLayout.setErrorType(4);
        // 停止刷新
        onRefreshComplete();
        List<RunRecord> list = bundle.getParcelableArrayList("data_list");
        // Page 0 is a fresh load, so rows already shown are dropped before the new page is
        // appended.
        if (pageIndex == 0) {
            // 清楚数据
            adapter.clearData();
        }

        int status;
        // The status is chosen before addData, from the rows already shown plus the new page. No
        // rows at all gives 0. A page shorter than getPageSize(), such as 7 rows with a page size
        // of 10, gives 2. A full page gives 1.
        if (adapter.getCount() + list.size() == 0) {
            status = 0;
        } else if (list.size() == 0 || (list.size() < getPageSize())) {
            status = 2;
            adapter.notifyDataSetChanged();
        } else {
            status = 1;
        }
        adapter.setState(status);
        adapter.addData(list);
        // After adding, a count of exactly one sets emptyLayout type 3 when needCache() is true;
        // otherwise it resets the adapter state to 0.
        if (adapter.getCount() == 1) {
            if (needCache()) {
                emptyLayout.setErrorType(3);
            } else {
                adapter.setState(0);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The position is stored in the fragment arguments under intent_position, so it survives when
     * the framework recreates the fragment.
     */
    public static Fragment newInstance(int position) {
        DriveHistoryNetFragment fragment = new DriveHistoryNetFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("intent_position", position);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void handleArguments(int position, Bundle bundle) {
        // The first code hands the result to onDataSuccess. The other stops the refresh and returns
        // the page index to the last loaded page. Any other code is ignored.
        switch (position) {
            // 成功
            case 462:
                onDataSuccess(bundle);
                break;
            case 463:
                onRefreshComplete();
                if (pageIndex > 0) {
                    pageIndex--;
                }
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_drive_history_net;
    }

    // 向服务发起请求
    @Override
    protected void onNoRequest() {
        // Asks for the page named by pageIndex; the reply arrives later through handleArguments,
        // not as a return value.
        Intent intent = new Intent(RunRecordLogic.runRecordAction);
        intent.putExtra("intent_page_index", pageIndex);
        intent.putExtra("intent_page_size", getPageSize());
        dispatchIntent(intent);
    }

    // 创建adapter
    @Override
    public BaseListAdapter<RunRecord> createAdapter() {
        return new DriveHistoryAdapter(activity, 2);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is read through the list view's own adapter. A null item is ignored, so nothing
        // opens.
        RunRecord data = (RunRecord) parent.getAdapter().getItem(position);
        if (data != null) {
            Intent intent = new Intent(activity, DrivePathActivity.class);
            // Type 1 makes DrivePathActivity request the record over the network instead of
            // reading the local database, looked up by intent_id.
            intent.putExtra("intent_type", 1);
            intent.putExtra("intent_id", data.get_id());
            startActivity(intent);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The page name must match the one passed to onPageStart in onResume so the analytics
        // calls pair up.
        MobclickAgent.onPageEnd("DriveHistoryNetFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("DriveHistoryNetFragment");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
