/*
 * Shows a paged travelogue list with a search header, and applies collect and uncollect results to
 * its rows. onNoRequest sends ACTION_TRAVELS_LIST with sortType, paging and the notice ids
 * 242/243. handleArguments merges pages and also handles collect replies 208/209 and uncollect
 * replies 210/211, which update the row at intent_position. onPreLoad adds the header, and a tap
 * on it opens SearchTravelsActivity through onClick.
 */
package com.pelmetro.app.ui.discover;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.pelmetro.app.R;
import com.pelmetro.app.adapter.TravelListAdapter;
import com.pelmetro.app.base.BaseListAdapter;
import com.pelmetro.app.base.BaseListFragment;
import com.pelmetro.app.entity.Travels;
import com.pelmetro.app.listener.IFragmentArguments;
import com.pelmetro.app.logic.TravelsLogic;
import com.pelmetro.app.ui.search.SearchTravelsActivity;
import com.pelmetro.app.ui.travels.TravelsDetailActivity;
import com.pelmetro.app.utils.MiscUtils;
import com.pelmetro.app.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 发现-游记圈
 */
public class DiscoverTravelsFragment extends BaseListFragment<Travels> implements IFragmentArguments {

    /**
     * Sent as intent_sort_type with every list request; nothing here changes it from 0.
     */
    private int sortType = 0;
	
    @Override
    protected void handleArguments(int requestId, Bundle arguments) {
        switch (requestId) {
            case 242: {
                handleListResult(arguments);
                break;
            }
            case 243: {
                onRefreshComplete();
                // Steps back so the failed page is retried, never below 0.
                if (pageIndex > 0) {
                    pageIndex--;
                }
                break;
            }
            case 208:
            case 209: {
                onCollectResult(requestId, arguments);
                break;
            }
            case 210:
            case 211: {
                onUncollectResult(requestId, arguments);
                break;
            }

            default:
                break;
        }
    }

    private void handleListResult(Bundle bundle) {
        emptyLayout.setErrorType(4);
        onRefreshComplete();

        // The list is read under the literal key "TravelsLogic.KEY_TRAVELS_LIST", so the sender
        // must use exactly that string.
        List<Travels> dataList = bundle.getParcelableArrayList("TravelsLogic.KEY_TRAVELS_LIST");
        if (pageIndex == 0) {
            adapter.clearData();
        }

        int footerStatus;
        // Footer state: 0 when there are no rows, and 2 when the page is shorter than
        // getPageSize(). A full page gives 1.
        if (adapter.getCount() + dataList.size() == 0) {
            footerStatus = 0;
        } else if (dataList.size() == 0 || dataList.size() < getPageSize()) {
            footerStatus = 2;
            adapter.notifyDataSetChanged();
        } else {
            footerStatus = 1;
        }
        adapter.setState(footerStatus);
        adapter.addData(dataList);

        // With exactly one row, needCache() chooses between error type 3 and adapter state 0.
        if (adapter.getCount() == 1) {
            if (needCache()) {// 如果是默认列表则显示自定义的界面
                emptyLayout.setErrorType(3);
            } else {// 显示adapter默认提示信息
                adapter.setState(0);
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void onCollectResult(int requestId, Bundle arguments) {
        if (requestId == 208) {
            int position = arguments.getInt("intent_position", -1);
            long collectionId = arguments.getLong("intent_collection_id", 0L);
            // Runs only when a position was sent back. The row's like count rises by one and the
            // returned collection id is stored on it; for example, id 57 leads to
            // setUserCollected(57).
            if (position != -1) {
                Travels travels = adapter.getItemAt(position);
                travels.setLikeCount(travels.getLikeCount() + 1);
                travels.setUserCollected(collectionId);// 设置用户已收藏该游记，并存储用户收藏标识id
                adapter.notifyDataSetChanged();
            }
        } else {
            ToastUtils.showWithDuration(activity, "收藏失败", 0);
        }
    }

    private void onUncollectResult(int requestId, Bundle arguments) {
        if (requestId == 210) {
            int position = arguments.getInt("intent_position", -1);
            Travels travels = adapter.getItemAt(position);
            int likeCount = travels.getLikeCount();
            // Clamps at zero: a count of 1 or 0 becomes 0, and 5 becomes 4.
            travels.setLikeCount(likeCount > 1 ? likeCount - 1 : 0);
            // 0L marks the travelogue as not collected.
            travels.setUserCollected(0L);// 设置用户未收藏游记，并置空用户收藏标识id
            adapter.notifyDataSetChanged();
        } else {
            ToastUtils.showWithDuration(activity, "取消收藏失败", 0);
        }
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_discover_travels;
    }

    @Override
    protected void onNoRequest() {
        Intent intent = new Intent(TravelsLogic.ACTION_TRAVELS_LIST);
        intent.putExtra("intent_sort_type", sortType);
        intent.putExtra("intent_page_index", pageIndex);
        intent.putExtra("intent_page_size", getPageSize());
        intent.putExtra("intent_notice_id_success", 242);
        intent.putExtra("intent_notice_id_failed", 243);
        dispatchIntent(intent);
    }

    @Override
    public BaseListAdapter<Travels> createAdapter() {
        // Returns the existing adapter when present, so loaded rows are not replaced.
        if (adapter == null) {
            return new TravelListAdapter(activity);
        } else {
            return adapter;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_layout: {
                Intent intent = new Intent(activity, SearchTravelsActivity.class);
                startActivity(intent);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent.getAdapter() != null) {
            // Reads the item through parent.getAdapter() because the list has a header view. With
            // a header, ListView wraps the adapter, and the click position counts the header, so
            // the wrapped getItem maps the position correctly.
            Travels travels = (Travels) parent.getAdapter().getItem(position);
            if (travels != null) {
                Intent intent = new Intent(activity, TravelsDetailActivity.class);
                intent.putExtra("intent_travels_id", travels.getId());// 传游记id
                startActivity(intent);
            }
        }
    }
    
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("DiscoverTravels");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("DiscoverTravels");
    }

    /** 自定义listView的headerView */
    @Override
    protected void onPreLoad() {
        // Inflated without a parent and given 10dp top and 3dp bottom padding. Clicks on
        // header_layout go to onClick, which opens SearchTravelsActivity.
        View headerView = LayoutInflater.from(activity).inflate(R.layout.inc_tab_header_search, null);
        headerView.setPadding(0, MiscUtils.dpToPx(activity, 10.0F), 0, MiscUtils.dpToPx(activity, 3.0F));
        TextView tvView = (TextView) headerView.findViewById(R.id.tv_search);
        tvView.setText("搜游记");
        headerView.findViewById(R.id.header_layout).setOnClickListener(this);
        listView.addHeaderView(headerView);
    }
}
