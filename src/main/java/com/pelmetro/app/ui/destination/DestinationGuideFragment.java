/*
 * Shows every destination guide in a paged grid with a search header and a loading footer.
 * initData builds the footer, click and auto-load listeners, attaches the adapter through
 * cancelLoad and asks for the first page. onLoadEmpty sends the page index, page size 20 and
 * result codes 64 and 65, and onResult routes the reply to onGuidesLoaded or rolls the page back.
 * Two paths ask for the next page, the AutoLoadListener callback and onScrollStateChanged; both
 * raise pageIndex and set refreshState to 2 only when refreshState is 0 and the adapter state is 1
 * or 5.
 */
package com.pelmetro.app.ui.destination;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelmetro.app.R;
import com.pelmetro.app.adapter.DestinationStrategyAdapter;
import com.pelmetro.app.base.BaseFragment;
import com.pelmetro.app.entity.Destination;
import com.pelmetro.app.listener.AutoLoadListener;
import com.pelmetro.app.logic.ApiActions;
import com.pelmetro.app.ui.search.SearchGuideActivity;
import com.pelmetro.app.utils.LogUtils;
import com.pelmetro.app.utils.MiscUtils;
import com.pelmetro.app.widget.GridViewWithHeaderAndFooter;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 目的地攻略列表 所有攻略列表页
 * Guide list fragment all guide
 */
public class DestinationGuideFragment extends BaseFragment implements AbsListView.OnScrollListener {
    private GridViewWithHeaderAndFooter guideList;
    private TextView footerText;
    private ProgressBar footerProgress;
    private DestinationStrategyAdapter guideAdapter;
    private AutoLoadListener.AutoLoadCallBack loadCallback;

    /**
     * 获取攻略页数据成功时回调
     */
    private void onGuidesLoaded(Bundle output) {
        emptyLayout.setErrorType(4);
        resetRefresh();

        List<Destination> tmpList = output.getParcelableArrayList("data_list");
        // Page 0 replaces the list; later pages append to it.
        if (pageIndex == 0) {
            guideAdapter.clearData();
        }

        int status;
        // The status follows the page size of 20 sent in onLoadEmpty. For example, 0 rows in total
        // gives 0, a page of 13 rows gives 2 (all loaded), and a full page of 20 gives 1 (more may
        // follow). Only states 1 and 5 let the next page load.
        if ((guideAdapter.getCount() + tmpList.size()) == 0) {
            status = 0;
            footerText.setText("暂无内容");
            footerProgress.setVisibility(View.GONE);
        } else if (tmpList.size() == 0 || tmpList.size() < 20) {
            // list is not full
            status = 2;
            footerText.setText("已加载全部");
            footerProgress.setVisibility(View.GONE);
            guideAdapter.notifyDataSetChanged();
        } else {
            status = 1;
            footerText.setText("加载中...");
            footerProgress.setVisibility(View.VISIBLE);
        }

        // The state is set before the new rows are added.
        guideAdapter.setState(status);
        guideAdapter.addData(tmpList);

        if (guideAdapter.getCount() == 1) {
            emptyLayout.setErrorType(3);
        }

    }

    /**
     * Runs once per initData, after the footer is added. An existing adapter is reattached;
     * otherwise a new one is made and refreshState 0 lets auto-loading start.
     */
    private void cancelLoad() {
        addSearchHeader();

        if (null != guideAdapter) {
            guideList.setAdapter(guideAdapter);
            emptyLayout.setErrorType(4);
        } else {
            guideAdapter = new DestinationStrategyAdapter(activity);

            guideList.setAdapter(guideAdapter);
            emptyLayout.setErrorType(2);
            refreshState = 0;
        }

        // A saved error state other than -1 overrides the type chosen above.
        if (lastErrorState != -1) {
            emptyLayout.setErrorType(lastErrorState);
        }

    }

    private void addSearchHeader() {
        // A new header is inflated on each call; taps on header_layout reach onClick.
        View headerView = LayoutInflater.from(activity).inflate(R.layout.inc_tab_header_search, null);
        headerView.setPadding(0, MiscUtils.dpToPx(activity, 10.0F),
            0, MiscUtils.dpToPx(activity, 3.0F));
        TextView searchLabel = (TextView) headerView.findViewById(R.id.tv_search);
        searchLabel.setText("搜攻略");
        headerView.findViewById(R.id.header_layout).setOnClickListener(this);

        guideList.addHeaderView(headerView);
    }

    @Override
    protected void onResult(int wichApi, Bundle output) {
        switch (wichApi) {
            case 64:
                onGuidesLoaded(output);
                break;
            case 65:
                resetRefresh();
                // A failed page is given back. For example, a scroll that raised pageIndex from 2
                // to 3 returns it to 2, so the same page is asked for next time; page 0 stays 0.
                if (pageIndex > 0) {
                    pageIndex--;
                }
                break;
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        initEmptyLayout(R.id.error_layout);
        initRefreshLayout(R.id.swiperefreshlayout);
        guideList = (GridViewWithHeaderAndFooter) findView(R.id.gv_cities);

        View footerView = View.inflate(activity, R.layout.load_more_list_footer, null);
        guideList.addFooterView(footerView);
        footerText = (TextView) footerView.findViewById(R.id.text);
        footerProgress = (ProgressBar) footerView.findViewById(R.id.progressbar);
        guideList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Destination guide = (Destination) guideAdapter.getItemAt(position);
                if (guide == null) {
                    return;
                }
                Intent intent = new Intent(activity, CityGuideDetailActivity.class);
                intent.putExtra("intent_destination", guide);
                startActivity(intent);
            }
        });

        // refreshState 2 marks a page load in progress, so repeated scroll callbacks do not ask
        // for the same page again.
        loadCallback = new AutoLoadListener.AutoLoadCallBack() {
            @Override
            public void execute() {
                if (refreshState == 0) {
                    if (guideAdapter.getState() == 1 || guideAdapter.getState() == 5) {
                        pageIndex++;
                        refreshState = 2;
                        requestData(false);
                        footerText.setText("加载中...");
                        footerProgress.setVisibility(View.VISIBLE);
                    }
                }
            }
        };
        AutoLoadListener loadListener = new AutoLoadListener(loadCallback);
        guideList.setOnScrollListener(loadListener);

        cancelLoad();
        requestData(false);

    }

    @Override
    protected void onLoadEmpty() {
        Intent intent = new Intent(ApiActions.ACTION_CITY_LIST);
        intent.putExtra("intent_page_index", pageIndex);
        intent.putExtra("intent_page_size", 20);
        // Codes 64 and 65 are the values onResult switches on.
        intent.putExtra("intent_notice_id_success", 64);
        intent.putExtra("intent_notice_id_failed", 65);
        dispatchIntent(intent);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_destination_guide;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.header_layout:
                // 搜指定攻略搜索
                Intent intent = new Intent(activity, SearchGuideActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("DestinationGuide");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("DestinationGuide");
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // end scroll
        if (null != guideAdapter && guideAdapter.getCount() != 0
            && refreshState != 2
            && refreshState != 1) {
            // Second paging trigger: the list counts as scrolled to the end when the footer's
            // position equals the last visible position. Any exception from the lookup leaves
            // isEnd false, so no page is requested.
            boolean isEnd = false;
            try {
                isEnd =
                    view.getPositionForView(guideAdapter.getFooterView()) == view.getLastVisiblePosition();
            } catch (Exception e) {
            }

            LogUtils.logInfo("scrollEnd", "" + isEnd);

            if (refreshState == 0 && isEnd) {
                if (guideAdapter.getState() == 1 || guideAdapter.getState() == 5) {
                    pageIndex++;
                    refreshState = 2;
                    requestData(false);
                    guideAdapter.setFooterViewLoading();
                    footerText.setText("加载中");
                    footerProgress.setVisibility(View.VISIBLE);
                }
            }
        }
    }


}
