/*
 * A base for RecyclerView lists on top of BaseFragment. initData finds the refresh layout, the
 * empty layout and the RecyclerView, takes the layout manager from cancelLoad, creates the adapter
 * in state 5 and calls the loadData hook. Subclasses fetch data in loadData and then call showData
 * or showMoreData, or handleError on failure. onRefresh resets pageIndex to 0 and sets
 * isRefreshing, and onLoadMore increments pageIndex and sets isLoadingMore. handleError rolls that
 * increment back, and resetLoadState clears the flags.
 */
package com.pelmetro.app.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelmetro.app.R;
import com.pelmetro.app.core.App;
import com.pelmetro.app.net.ApiException;
import com.pelmetro.app.ui.user.LoginActivity;
import com.pelmetro.app.utils.MiscUtils;
import com.pelmetro.app.utils.NetworkUtils;
import com.pelmetro.app.utils.ToastUtils;
import com.pelmetro.app.widget.EmptyLayout;
import com.pelmetro.app.widget.RecyclerRefreshLayout;

import java.util.List;

/**
 * 对RecyclerView + SwipeFreshLayout的封装
 */
public abstract class BaseRecyclerViewFragment<T> extends BaseFragment implements BaseRecyclerAdapter.AdapterListener, RecyclerRefreshLayout.RecyclerRefreshListener{

    protected BaseRecyclerAdapter<T> adapter;
    protected boolean isRefreshing;
    private boolean isLoadingMore;
    protected RecyclerView recyclerView;
    protected RecyclerRefreshLayout refreshLayout2;
    protected EmptyLayout emptyLayout2;
    /**
     * When false, resetLoadState leaves the refresh indicator running and isRefreshing set, so the
     * subclass must call stopRefresh itself.
     */
    protected boolean cancelOnRequest = true;

    @Override
    protected void initRefreshLayout(int viewId) {
        refreshLayout2 = (RecyclerRefreshLayout) findView(viewId);
        // Registering this as the listener routes pull and load-more gestures to onRefresh and
        // onLoadMore below.
        refreshLayout2.setSuperRefreshLayoutListener(this);
        refreshLayout2.setColorSchemeResources(
                R.color.swiperefresh_color1, R.color.swiperefresh_color2, R.color.swiperefresh_color3,
                R.color.swiperefresh_color4);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        initRefreshLayout(R.id.swiperefreshlayout);
        initEmptyLayout(R.id.error_layout);
        recyclerView = (RecyclerView) findView(R.id.recyclerView);
        // cancelLoad supplies the layout manager; subclasses override it to use a grid.
        recyclerView.setLayoutManager(cancelLoad());
        adapter = createAdapter();
        adapter.setState(5, false);
        recyclerView.setAdapter(adapter);
        adapter.setAdapterListener(this);
        setupListeners();

        // The first load starts here, through a hook that does nothing unless overridden.
        loadData();
    }

    @Override
    protected void handleError(Throwable e) {
        if (isLoadingMore) {
            // Undoes the increment from onLoadMore so a retry asks for the same page again: going
            // from 1 to 2 fails, pageIndex returns to 1, and the next onLoadMore asks for 2 again.
            pageIndex--;
        }
        resetLoadState();
        // The exception's message is always shown; when offline, a fixed network toast follows.
        ToastUtils.show(activity, e.getMessage());
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtils.show(App.getContext(), "\u7f51\u7edc\u8fde\u63a5\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u8bbe\u7f6e\uff01");
            if (emptyLayout2 != null && (emptyLayout2.isLoading() || emptyLayout2.getErrorState() != 4)) {
                emptyLayout2.setErrorType(1);
            }
        } else if (e instanceof ApiException) {
            ApiException apiException = (ApiException) e;
            // Code 1000 clears the session and opens LoginActivity, leaving the empty layout
            // unchanged.
            if (apiException.getCode() == 1000) {
                App.getInstance().clearSession();

                Intent intent = new Intent(activity, LoginActivity.class);
                MiscUtils.startIntent(activity, intent);
            } else {
                if (emptyLayout2 != null && (emptyLayout2.isLoading() || emptyLayout2.getErrorState() != 4)) {
                    emptyLayout2.setErrorType(1);
                }
            }
        } else if (emptyLayout2 != null && (emptyLayout2.isLoading()
                || emptyLayout2.getErrorState() != 4)) {
            emptyLayout2.setErrorType(1);
        }

    }

    protected abstract BaseRecyclerAdapter<T> createAdapter();


    protected void setupListeners() {

    }

    protected void loadData() {

    }

    /**
     * 数据为空时是否显示空数据布局
     */
    protected boolean showEmptyError() {
        return true;
    }

    /**
     * 加载完成后显示数据
     */
    protected void showData(List<T> items) {
        resetLoadState();
        // Page 0 clears old items, so a first page or refresh replaces the list while later pages
        // append.
        if (pageIndex == 0) {
            adapter.clear();
        }
        emptyLayout2.setErrorType(4);
        if (items != null) {
            if (isRefreshing) {
                adapter.clear();
                adapter.addAll(items);
                refreshLayout2.setCanLoadMore(true);
            } else {
                adapter.addAll(items);
            }
            // A short page gives state 1 and a full page gives 8; with a page size of 20, 12 items
            // give 1 and 20 give 8.
            adapter.setState(items.size() < App.pageSize ? 1 : 8, true);

            if (adapter.getItems().size() > 0) {
                emptyLayout2.setErrorType(4);
                refreshLayout2.setVisibility(View.VISIBLE);
            } else {
                // If the list is still empty, type 3 is shown, or type 4 when showEmptyError
                // returns false.
                emptyLayout2.setErrorType(showEmptyError() ? 3 : 4);
            }
        } else {
            // Null items keep the current list and set state 1.
            adapter.setState(1, false);
        }
    }

    /**
     *  初始化EmpryLayout
     */
    @Override
    protected void initEmptyLayout(int emptyLayoutId) {
        emptyLayout2 = (EmptyLayout) findView(emptyLayoutId);
        emptyLayout2.setErrorType(2);
        emptyLayout2.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets BaseFragment's static refreshState and reloads without changing pageIndex.
                BaseFragment.refreshState = 1;
                emptyLayout2.setErrorType(2);
                loadData();
            }
        });
    }

    /**
     * 清空后重新显示数据
     */
    protected void showMoreData(List<T> items) {
        // Replaces the whole contents, not just one page; null items change only the error type.
        int emptyState = 4;
        resetLoadState();
        emptyLayout2.setErrorType(4);
        if (items != null) {
            adapter.clear();//清除，重新插入
            adapter.addAll(items);

            if (adapter.getItems().size() > 0) {
                emptyLayout2.setErrorType(4);
                refreshLayout2.setVisibility(View.VISIBLE);
                adapter.setState(1, false);
            } else {
                emptyLayout2.setErrorType(showEmptyError() ? 3 : emptyState);
            }
        }
    }

    protected void resetLoadState() {
        // Always clears isLoadingMore, so the next handleError does not roll pageIndex back.
        isLoadingMore = false;
        if (cancelOnRequest) {
            stopRefresh();
        }
    }


    protected void stopRefresh() {
        refreshLayout2.onComplete();
        isRefreshing = false;
    }

    /**
     * 子类重写，改成 Grid的，或 StaggeredGrid的 LayoutManager
     * @return
     */
    protected RecyclerView.LayoutManager cancelLoad() {
        return new LinearLayoutManager(activity);
    }



    //--下拉刷新--//
    @Override
    public void onRefresh() {
        pageIndex = 0;
        // isRefreshing makes showData clear the adapter and re-enable load more.
        isRefreshing = true;
        isLoadingMore = false;
        loadData();
    }

    @Override
    public void onLoadMore() {
        // Increments before loading; handleError reverts it if the load fails.
        pageIndex++;
        isLoadingMore = true;
        loadData();
    }
}
