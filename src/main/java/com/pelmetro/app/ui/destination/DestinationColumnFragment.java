/*
 * Lists destination columns page by page inside the list base fragment and opens a column screen
 * on tap. The base class calls onNoRequest, which sends the page index and size with notice ids
 * 446 and 447, and it returns results through handleArguments, where 446 goes to bindData and 447
 * rolls the page back. createAdapter keeps a single adapter across calls.
 */
package com.pelmetro.app.ui.destination;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;

import com.pelmetro.app.R;
import com.pelmetro.app.adapter.DestinationColumnAdapter;
import com.pelmetro.app.base.BaseListAdapter;
import com.pelmetro.app.base.BaseListFragment;
import com.pelmetro.app.entity.DestinationColumn;
import com.pelmetro.app.logic.ApiActions;
import com.pelmetro.app.ui.discover.SpecialColumnActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * Fragment for column
 */
public class DestinationColumnFragment extends BaseListFragment<DestinationColumn> {

    /**
     * Same paging rules as the activity lists: page 0 clears, a short page sets state 2 and a full
     * page sets state 1. When page 0 brings items the list jumps back to the top, and if exactly
     * one item remains afterwards, needCache decides between error type 3 and state 0.
     */
    private void bindData(Bundle data) {
        emptyLayout.setErrorType(4);//有数据，隐藏加载界面
        onRefreshComplete();
        List<DestinationColumn> list = data.getParcelableArrayList("data_list");
        if (pageIndex == 0) {
            adapter.clearData();
        }
        int state;
        if (adapter.getCount() + list.size() == 0) {
            state = 0;
        } else if (list.size() == 0 || list.size() < getPageSize()) {
            state = 2;
            adapter.notifyDataSetChanged();
        } else {
            state = 1;
        }
        adapter.setState(state);
        adapter.addData(list);
        if (pageIndex == 0 && list.size() > 0) {
            listView.setSelection(0);
        }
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
     * The position argument is not used; every call returns a new fragment with no arguments.
     */
    public static Fragment newInstance(int position) {
        DestinationColumnFragment f = new DestinationColumnFragment();
        return f;
    }

    @Override
    protected void handleArguments(int noticeId, Bundle data) {
        switch (noticeId) {
            case 446:
                bindData(data);
                break;
            case 447:
                // A failed request (447) ends the refresh indicator and returns the page index to
                // the last loaded page, leaving existing rows in place.
                onRefreshComplete();
                if (pageIndex > 0) {
                    pageIndex--;
                }
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_destination_column;
    }

    @Override
    protected void onNoRequest() {
        Intent intent = new Intent(ApiActions.ACTION_COLUMN_LIST);
        intent.putExtra("intent_page_index", pageIndex);
        intent.putExtra("intent_page_size", getPageSize());
        intent.putExtra("intent_notice_id_success", 446);
        intent.putExtra("intent_notice_id_failed", 447);
        dispatchIntent(intent);
    }

    @Override
    public BaseListAdapter<DestinationColumn> createAdapter() {
        // Returns the existing adapter when there is one, so repeated calls share a single
        // adapter.
        return adapter == null ? new DestinationColumnAdapter(activity) : adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is read from the clicked view's own adapter rather than the adapter field and
        // cast to DestinationColumn; a null item is ignored.
        if (parent.getAdapter() != null) {
            DestinationColumn column = (DestinationColumn) parent.getAdapter().getItem(position);
            if (column != null) {
                Intent intent = new Intent(activity, SpecialColumnActivity.class);
                intent.putExtra("intent_title",column.getTitle());
                intent.putExtra("intent_is_web_title",false);
                intent.putExtra("intent_id",column.getId());
                intent.putExtra("intent_image",column.getImage());
                startActivity(intent);
            }
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onPause() {
        super.onPause();
        // Page tracking runs under the name DestinationColumn; it ends on pause and starts again
        // on resume.
        MobclickAgent.onPageEnd("DestinationColumn");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("DestinationColumn");
    }
}
