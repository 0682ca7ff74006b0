/*
 * An abstract ListFragment base that holds the inflated root view, an optional SwipeRefreshLayout
 * and an EmptyLayout, and passes incoming arguments to subclasses. onCreateView inflates
 * getLayoutId(). onViewCreated stores the root and marks the view created, then calls initData,
 * where subclasses are expected to call initSwipeRefresh and initEmptyLayout. A tap on the empty
 * layout resets paging and calls reload, which ends in the onRetry hook. Subclasses call
 * onLoadFinished to stop the spinner and clear the shared refreshMode. When the view is destroyed,
 * the empty layout's state is kept in savedErrorState.
 */
package com.pelmetro.app.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelmetro.app.R;
import com.pelmetro.app.core.App;
import com.pelmetro.app.listener.IFragmentArguments;
import com.pelmetro.app.widget.EmptyLayout;

public abstract class BaseListExpandFragment extends ListFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, IFragmentArguments{
    protected View rootView;
    protected boolean viewCreated = false;
    protected SwipeRefreshLayout swipeRefreshLayout;
    protected int pageIndex = 0;
    protected int savedErrorState = -1;
    /**
     * Static, so every instance of this class shares it. onLoadFinished and onDestroyView reset it
     * to 0, and a tap on the empty layout sets it to 1.
     */
    public static int refreshMode = 0;
    protected EmptyLayout emptyLayout;
    protected Intent intent;
    protected BaseActivity activity;

    /**
     * Returns null until onViewCreated has stored rootView, so the init helpers below only work
     * from initData or later; before that their casts yield null and the next call on it throws.
     */
    public View findView(int viewId) {
        if (!viewCreated)
            return null;
        else
            return rootView.findViewById(viewId);
    }

    protected abstract void initData(Bundle bundle);
    protected abstract int getLayoutId();

    @Override
    public void setIArguments(int id, Bundle bundle) {
        handleArguments(id, bundle);
    }
    protected abstract void handleArguments(int id, Bundle bundle);

    public void dispatchIntent(Intent intent) {
        App.getInstance().startApiService(intent);
    }

    /**
     * The reset flag is ignored here; every reload goes to onRetry, which does nothing unless a
     * subclass overrides it.
     */
    protected void reload(boolean reset) {
        onRetry();
    }

    protected void onRetry() {

    }

    //数据加载完成
    protected void onLoadFinished() {
        stopRefreshing();
        refreshMode = 0;
    }

    //初始化EmpryLayout
    protected void initEmptyLayout(int emptyLayoutId) {
        emptyLayout = (EmptyLayout) findView(emptyLayoutId);
        // A tap restarts from the first page and flags refreshMode 1 in the static field shared by
        // all instances, then sets error type 2 before reloading.
        emptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pageIndex = 0;
                refreshMode = 1;
                emptyLayout.setErrorType(2);
                reload(true);
            }
        });
    }

    //停止刷新
    protected void stopRefreshing() {
        // The null check lets subclasses call this even when initSwipeRefresh never ran.
        if(swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
            swipeRefreshLayout.setEnabled(true);
        }
    }

    //初始化SwipeRefreshLayout
    protected void initSwipeRefresh(int swipeRefreshId) {
        swipeRefreshLayout = (SwipeRefreshLayout) findView(swipeRefreshId);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(
                R.color.swiperefresh_color1, R.color.swiperefresh_color2, R.color.swiperefresh_color3,
                R.color.swiperefresh_color4);
    }

    //开始刷新
    protected void startRefreshing() {
        if(swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(true);
            // Disabling the layout while it spins stops a second pull gesture during a load;
            // stopRefreshing enables it again.
            swipeRefreshLayout.setEnabled(false);
        }
    }

    @Override
    public void onAttach(android.app.Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host activity is not a BaseActivity.
        this.activity = (BaseActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captures the host activity's intent once, when the fragment is created.
        intent = getActivity().getIntent();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onDestroyView() {
        // The state is kept in a field of the fragment, which outlives the destroyed view.
        if (emptyLayout != null)
            savedErrorState = emptyLayout.getErrorState();
        // The static is reset here so a refresh flag set by this fragment does not remain after
        // its view is gone, for any instance.
        refreshMode = 0;
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // viewCreated is set before initData so that findView works inside it.
        viewCreated = true;
        rootView = view;
        initData(savedInstanceState);
    }
}
