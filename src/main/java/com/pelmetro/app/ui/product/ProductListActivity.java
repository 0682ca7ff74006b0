/*
 * Shows a paged product list. When setupAdapter creates the adapter it starts the first load, and
 * onRefreshStart sends pageIndex and the page size. The success notice 400 reaches showList, while
 * the failure notice 401 steps pageIndex back. Scrolling to the footer while idle, with adapter
 * state 1 or 5, advances pageIndex and loads the next page. pageIndex, refreshState and the
 * adapter state link these steps; tapping a row opens ProductDetailActivity with that product's
 * id.
 */
package com.pelmetro.app.ui.product;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelmetro.app.R;
import com.pelmetro.app.adapter.ProductAdapter;
import com.pelmetro.app.base.BaseActivity;
import com.pelmetro.app.core.App;
import com.pelmetro.app.entity.Product;
import com.pelmetro.app.logic.CommonLogic;
import com.pelmetro.app.utils.LogUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 装备列表
 */
public class ProductListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private ListView productListView;
    private ProductAdapter adapter;

    /**
     * Page 0 clears old rows so a refresh replaces them. Adapter state: no rows at all gives 0, a
     * full page gives 1 and a shorter page gives 2. With a page size of 20, a reply of 20 items
     * gives 1 and a reply of 7 gives 2.
     */
    private void showList(Bundle data) {
        emptyLayout.setErrorType(4);
        finishRefresh();
        List<Product> list = data.getParcelableArrayList("data_list");

        if (pageIndex == 0) {
            adapter.clearData();
        }
        int type;

        if (adapter.getCount() + list.size() == 0) {
            type = 0;
        } else if (list.size() != 0 && list.size() >= getPageSize()) {
            type = 1;
        } else {
            type = 2;
            adapter.notifyDataSetChanged();
        }
        adapter.setState(type);
        adapter.addData(list);

        // When the adapter reports a count of 1, the auto-load setting decides between showing
        // error type 3 and forcing adapter state 0.
        if  (adapter.getCount() == 1) {
            if (isAutoLoad()) {
                emptyLayout.setErrorType(3);
            } else {
                adapter.setState(0);
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void bindBackButton() {
        findViewById(R.id.btn_back).setOnClickListener(this);
    }

    private void initViews() {
        setTitleText(R.id.tv_title, "装备", R.color.text_header);
        initClickView(R.id.btn_back);

        productListView = (ListView) findViewById(R.id.listview);
        setListView(productListView);
        initRefreshLayout(R.id.swiperefreshlayout);
        initEmptyLayout(R.id.error_layout);

        productListView.setOnScrollListener(this);
        productListView.setOnItemClickListener(this);
    }

    /**
     * An existing adapter is only reattached. A new one starts the initial load with refreshState
     * 0 when the screen is refreshable. A cached error state other than -1 finally overrides
     * either choice.
     */
    private void setupAdapter() {
        if (adapter != null) {
            listView.setAdapter(adapter);
            emptyLayout.setErrorType(4);
        } else {
            adapter = new ProductAdapter(context);
            listView.setAdapter(adapter);
            if (isRefreshable()) {
                emptyLayout.setErrorType(2);
                refreshState = 0;
                reload(false);
            } else {
                emptyLayout.setErrorType(4);
            }
        }
        //有错误缓存
        if (lastErrorState != -1) {
            emptyLayout.setErrorType(lastErrorState);
        }
    }

    @Override
    protected void onScrollStateChange(AbsListView view, int scrollState) {
        if (adapter == null) {
            return;
        }
        if (adapter.getCount() == 0) {
            return;
        }
        // skip while a load is already running
        if (refreshState == 2 || refreshState == 1) {
            return;
        }
        // End is reached when the footer's position equals the last visible one; if
        // getPositionForView throws, that counts as not at the end.
        boolean isScrollEnd = false;
        try {
            if (view.getPositionForView(adapter.getFooterView()) == view.getLastVisiblePosition()) {
                isScrollEnd = true;
            }
        } catch (Exception e) {
            isScrollEnd = false;
        }
        LogUtils.logDebug("scrollEnd", "" + isScrollEnd);
        if (refreshState == 0 && isScrollEnd) {
            // Only adapter states 1 and 5 page forward. pageIndex is incremented before reload so
            // onRefreshStart requests the next page, and refreshState 2 blocks further triggers.
            if (adapter.getState() == 1 || adapter
                    .getState() == 5) {
                pageIndex++;
                refreshState = 2;
                reload(false);
                adapter.setFooterViewLoading();
            }
        }
    }

    @Override
    protected void onDataReceived(int noticeId, Bundle data) {
        switch (noticeId) {
            case 400:
                showList(data);
                break;
            // Undoes the scroll handler's increment so the next attempt asks for the same page;
            // page 0 never goes negative.
            case 401:
                finishRefresh();
                if (pageIndex > 0) {
                    pageIndex--;
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onRefreshStart() {
        Intent intent = new Intent(CommonLogic.ACTION_GET_PRODUCT_LIST);
        intent.putExtra("intent_page_index", pageIndex);
        intent.putExtra("intent_page_size", getPageSize());
        intent.putExtra("intent_notice_id_success", 400);
        intent.putExtra("intent_notice_id_failed", 401);
        dispatchIntent(intent);
    }

    @Override
    protected void initView() {
        // Registers for 400 and 401 so they reach onDataReceived; release undoes the registration.
        App.getInstance().registerActivityEvents(this, 400, 401);
    }

    @Override
    protected void release() {
        App.getInstance().unregisterActivity(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must run before setupAdapter, which relies on the list view and empty layout
        // it sets.
        setContentView(R.layout.activity_equipment);
        initViews();
        setupAdapter();
        bindBackButton();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Positions with no product, which getItemAt returns as null, are ignored.
        Product product = adapter.getItemAt(position);
        if (product != null) {
            Intent intent = new Intent(context, ProductDetailActivity.class);
            intent.putExtra("intent_product_id", product.getId());
            startActivity(intent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
