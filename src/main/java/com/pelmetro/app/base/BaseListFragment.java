/*
 * An abstract ListFragment that shows paged list data loaded from a response cache. onCreate gets
 * the ApiRequest from createDataParser. onViewCreated takes the ListView, and initView wires swipe
 * refresh, the empty layout and the list listeners, sets the adapter through refreshAdapter and,
 * unless the fragment is lazy, requests the first page. requestData builds a cache key from
 * getKeyPrefix and pageIndex. When shouldRequest allows it, requestData runs LoadTask, which reads
 * the cached JSON off the main thread, has the ApiRequest parse it into a Bundle and passes that
 * to handleArguments on the main thread. Pull-to-refresh, taps on the empty layout and scrolling
 * to the footer drive pageIndex and the shared static refreshMode. setIArguments maps error codes
 * in incoming bundles to empty-layout states and toasts.
 */
package com.pelmetro.app.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.pelmetro.app.R;
import com.pelmetro.app.api.ApiErrors;
import com.pelmetro.app.api.ApiRequest;
import com.pelmetro.app.component.cache.ResponseCache;
import com.pelmetro.app.core.App;
import com.pelmetro.app.listener.IFragmentArguments;
import com.pelmetro.app.statusbar.StatusBarHelper;
import com.pelmetro.app.ui.user.LoginActivity;
import com.pelmetro.app.utils.NetworkUtils;
import com.pelmetro.app.utils.StringUtils;
import com.pelmetro.app.utils.ToastUtils;
import com.pelmetro.app.widget.EmptyLayout;

import java.lang.ref.WeakReference;

public abstract class BaseListFragment<T extends Parcelable> extends ListFragment implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, IFragmentArguments {

    protected View rootView;
    protected boolean viewCreated = false;
    protected ListView listView;
    protected SwipeRefreshLayout swipeRefreshLayout;
    protected int pageIndex = 0;
    protected int savedErrorState = -1;
    /**
     * Static, so all instances share it. onRefresh sets 1, reaching the footer sets 2, and
     * onRefreshComplete or onDestroyView resets it to 0. onRefresh and onScrollStateChanged check
     * it so a second load does not start while one is running.
     */
    public static int refreshMode = 0;
    /**
     * Only one task runs at a time: loadData cancels the previous one before starting another, and
     * onDestroyView cancels any pending task.
     */
    private AsyncTask<String, Void, Bundle> loadTask; //异步任务
    /**
     * Null unless a subclass overrides createDataParser; while null, shouldRequest returns false,
     * so requestData always ends in onNoRequest.
     */
    private ApiRequest dataParser = null;
    protected boolean swipeRefreshEnabled = true;
    protected EmptyLayout emptyLayout;
    protected Intent intent;
    protected BaseActivity activity;
    protected BaseListAdapter<T> adapter;
    protected boolean isVisibleToUser;
    /**
     * When true, initView skips the first request, and loading waits for tryLazyLoad to see the
     * fragment visible; dataLoaded then stops it loading again.
     */
    protected boolean isLazy;
    protected boolean dataLoaded;

    public abstract BaseListAdapter<T> createAdapter();

    /**
     * Only on KitKat and later, pads the view by the status bar insets for top, right and bottom,
     * with zero left padding.
     */
    public static void applyStatusBarPadding(Activity activity, View view){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            StatusBarHelper statusBarHelper = new StatusBarHelper(activity);
            StatusBarHelper.StatusBarInsets statusBarInsets = statusBarHelper.getInsets();
            view.setPadding(0, statusBarInsets.getTopInset(false), statusBarInsets.getRightInset(), statusBarInsets.getBottomInset());
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (BaseActivity) activity;
    }

    public View findView(int viewId) {
        if (!viewCreated)
            return null;
        else
            return rootView.findViewById(viewId);
    }

    protected String getCacheKey() {
        // Each page gets its own key: with prefix "news" and pageIndex 2 this gives "news_2"; a
        // blank or null prefix gives a null key.
        return StringUtils.isBlank(getKeyPrefix()) ? null : new StringBuilder(getKeyPrefix()).append("_").append(pageIndex).toString();
    }

    protected void tryLazyLoad() {
        // All four conditions must hold, so a visibility hint that arrives before the view exists
        // does nothing here.
        if(viewCreated && isVisibleToUser && !dataLoaded && isLazy)
            forceLoad();
    }

    protected void forceLoad() {
        // dataLoaded is set before the request, so later visibility changes do not start another
        // load through tryLazyLoad.
        dataLoaded = true;
        requestData(true);
    }

    protected void onInvisible() {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A visible hint records visibility and attempts a lazy load; a hidden hint calls the
        // onInvisible hook.
        if(getUserVisibleHint()) {
            this.isVisibleToUser = true;
            tryLazyLoad();
        } else {
            this.isVisibleToUser = false;
            onInvisible();
        }
    }

    /**
     * 加载任务
     */
    private class LoadTask extends AsyncTask<String, Void, Bundle> {
        /**
         * A weak reference, so a pending task does not keep the activity from being collected.
         */
        private final WeakReference<Context> contextRef;
        private LoadTask(Context context) {
            this.contextRef = new WeakReference<>(context);
        }

        @Override
        protected Bundle doInBackground(String... params) {
            // Runs on the background thread and reads only the cache, with no network call.
            return loadInBackground(params);
        }

        @Override
        protected void onPostExecute(Bundle result) {
            // Runs on the main thread, so handleArguments may update views.
            deliverResult(result);
        }

        /* 在后台获取数据 */
        private Bundle loadInBackground(String[] params) {
            // 获取json
            JSONObject jsonObject = ResponseCache.readCache(contextRef.get(), params[0]);
            Bundle bundle = new Bundle();
            dataParser.parseResponse(jsonObject, bundle);
            return bundle;
        }

        private void deliverResult(Bundle result) {
            super.onPostExecute(result);
            // Chooses the success or fail code from the parser's cacheEnabled flag, not from
            // whether parsing produced data.
            if (dataParser.cacheEnabled)
                handleArguments(dataParser.getSuccessCode(), result);
            else
                handleArguments(dataParser.getFailCode(), result);
        }
    }

    // cancel task
    private void cancelLoading() {
        if (loadTask != null) {
            // AsyncTask does not call onPostExecute for a cancelled task, so a stale result is
            // never delivered.
            loadTask.cancel(true);//interrupt thread
            loadTask = null;
        }
    }

    /**
     * load cache data
     */
    private void loadData(String key) {
        cancelLoading();
        loadTask = new LoadTask(getActivity()).execute(key);
    }

    //初始化SwipeRefreshLayout
    protected void initSwipeRefresh(int swipeRefreshId) {
        swipeRefreshLayout = (SwipeRefreshLayout) findView(swipeRefreshId);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(
                R.color.swiperefresh_color1, R.color.swiperefresh_color2, R.color.swiperefresh_color3,
                R.color.swiperefresh_color4);
    }


    protected abstract void handleArguments(int id, Bundle bundle);
    public void dispatchIntent(Intent intent) {
        App.getInstance().startApiService(intent);
    }

    protected void initView(Bundle savedInstanceState) {
        // setSwipeRefreshEnabled must be called before the view is created to take effect.
        if(swipeRefreshEnabled)
            initSwipeRefresh(R.id.swiperefreshlayout);
        // initEmptyLayout uses the found view at once, so the layout from getLayoutId must contain
        // error_layout, and swiperefreshlayout too when refresh is enabled.
        initEmptyLayout(R.id.error_layout);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);

        // The adapter is set before any request, so a delivered result has an adapter to go into.
        refreshAdapter();
        if(!isLazy)
            requestData(false);
    }

    //加载图片
    protected void loadImage(SimpleDraweeView simpleDraweeView, String imgUrl) {
        // Width and height stay 0 until the view has been measured; then no ResizeOptions are set
        // and the image is decoded at full size.
        int imgWidth = 0;
        int imgHeight = 0;
        if(simpleDraweeView != null) {
            imgWidth = simpleDraweeView.getWidth();
            imgHeight = simpleDraweeView.getHeight();
        }
        Uri uri = Uri.parse(imgUrl);
        ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(uri);
        builder.setProgressiveRenderingEnabled(true);
        if(imgWidth > 0 && imgHeight > 0)
            builder.setResizeOptions(new ResizeOptions(imgWidth, imgHeight));
        ImageRequest imageRequest = builder.build();
        // Passing the old controller lets Fresco reuse it instead of building a new one for every
        // bind.
        DraweeController controller = Fresco.newDraweeControllerBuilder().
                setOldController(simpleDraweeView.getController()).setImageRequest(imageRequest).build();
        simpleDraweeView.setController(controller);
    }

    /**
     * 是否显示刷新控件
     */
    public void setSwipeRefreshEnabled(boolean swipeRefreshEnable) {
        swipeRefreshEnabled = swipeRefreshEnable;
    }

    protected int getLayoutId() {
        return R.layout.fragment_refresh_listview;
    }

    //初始化EmpryLayout
    protected void initEmptyLayout(int emptyLayoutId) {
        emptyLayout = (EmptyLayout) findView(emptyLayoutId);
        emptyLayout.setErrorType(2);
        emptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pageIndex = 0;
                // A tap goes back to page 0 and marks refreshMode 1, which blocks onRefresh and
                // footer loads; requestData(true) skips the page-0 cache shortcut.
                refreshMode = 1;
                emptyLayout.setErrorType(2);
                requestData(true);
            }
        });
    }

    protected boolean checkLogin(boolean callback) {
        boolean isLoggedIn = App.getInstance().isLoggedIn();
        // When callback is true and the user is not logged in, LoginActivity is opened; the return
        // value still reports the login state from before.
        if(callback && !isLoggedIn) {
            // 界面跳转
            Intent intent = new Intent(activity, LoginActivity.class);
            startActivity(intent);
        }
        return isLoggedIn;
    }

    protected String getKeyPrefix() {
        return null;
    }


    /**
     * handle adapter state
     */
    protected void refreshAdapter() {
        // A reused adapter, as when the view is recreated, gives error type 4. A new adapter gives
        // type 2, or type 4 when shouldShowLoading is false. A savedErrorState other than -1
        // overrides both; for example, a layout at type 1 when its view was destroyed comes back
        // as 1.
        onPreLoad();
        if (adapter != null) {
            listView.setAdapter(adapter);
            emptyLayout.setErrorType(4);
        } else {
            adapter = createAdapter();
            listView.setAdapter(adapter);
            if (shouldShowLoading()) {
                emptyLayout.setErrorType(2);
                refreshMode = 0;
            } else
                emptyLayout.setErrorType(4);
        }
        if (savedErrorState != -1)
            emptyLayout.setErrorType(savedErrorState);
    }

    protected void requestData(boolean forceRefresh) {
        // Also computed inside shouldRequest; both calls use the same pageIndex, so they agree.
        String key = getCacheKey();
        if (shouldRequest(forceRefresh))
            loadData(key);
        else onNoRequest();
    }

    protected void onNoRequest(){}

    protected void onRefreshComplete() {
        hideRefreshing();
        refreshMode = 0;
    }

    protected boolean shouldRequest(boolean forceRefresh) {
        // A load runs only with a parser, and only in one of three cases: offline; on page 0 with
        // a cache and no forced refresh; or on a later page with an unexpired cache. For example,
        // online, forced, on page 0 gives false and ends in onNoRequest.
        boolean request = false;
        String key = getCacheKey();
        if (dataParser != null) {
            if (!NetworkUtils.isNetworkAvailable())    //网络无网络时不去请求，直接获取缓存
                request = true;
            else if (ResponseCache.hasCache(getActivity(), key) && !forceRefresh && pageIndex == 0)
                request = true;
            else if (ResponseCache.hasCache(getActivity(), key)
                    && !ResponseCache.isCacheExpired(getActivity(), key) && pageIndex != 0)
                request = true;
        }
        return request;
    }

    @Override
    public void onRefresh() {
        // Ignored while refreshMode is 1; the field is static, so a refresh in another instance
        // also blocks this one.
        if (refreshMode != 1) {
            // Jumps to the top and restarts from page 0 before forcing the request.
            listView.setSelection(0);
            showRefreshing();
            pageIndex = 0;
            refreshMode = 1;
            requestData(true);
        }
    }

    /**
     * show refresh layout
     */
    protected void showRefreshing() {
        if(swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(true);
            swipeRefreshLayout.setEnabled(false);
        }
    }

    /**
     * hide refresh layout
     */
    protected void hideRefreshing() {
        if(swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
            swipeRefreshLayout.setEnabled(true);
        }
    }

    /**
     * Override to return false so that a new adapter starts at error type 4 instead of 2.
     */
    protected boolean shouldShowLoading() {
        return true;
    }

    protected int getPageSize() {
        return App.pageSize;
    }

    protected boolean needCache() {
        return true;
    }

    protected ApiRequest createDataParser() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        intent = getActivity().getIntent();
        // The parser is created here, before the view exists, so the first requestData from
        // initView can use it.
        dataParser = createDataParser();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onDestroyView() {
        if (emptyLayout != null)
            savedErrorState = emptyLayout.getErrorState();
        // Cancels the pending task so its result is not delivered after the view is gone.
        cancelLoading();
        refreshMode = 0;
        super.onDestroyView();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Nothing is loaded when the adapter is empty or a refresh (1) or footer load (2) is
        // running.
        if (adapter == null || adapter.getCount() == 0)
            return;
        else if (refreshMode == 2 || refreshMode == 1)
            return;
        boolean scrollEnd = false;
        // The end is reached when the footer's position equals the last visible position; any
        // exception counts as not at the end.
        try {
            if (view.getPositionForView(adapter.getFooterView()) == view
                    .getLastVisiblePosition())
                scrollEnd = true;
        } catch (Exception e) {
            scrollEnd = false;
        }
        // For example, on page 0 with the footer visible and adapter state 1, pageIndex becomes 1,
        // refreshMode becomes 2, and the key becomes prefix_1. refreshMode only returns to 0
        // through onRefreshComplete or onDestroyView.
        if (refreshMode == 0 && scrollEnd
                && (adapter.getState() == 1 || adapter.getState() == 5)) {
            pageIndex++;
            refreshMode = 2;
            requestData(false);
            adapter.setFooterViewLoading();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCreated = true;
        rootView = view;
        listView = getListView();
        initView(savedInstanceState);
    }

    protected void onPreLoad() {

    }

    @Override
    public void setIArguments(int id, Bundle bundle) {
        // The subclass handles the bundle first, and the empty layout and toast are updated after
        // that.
        handleArguments(id, bundle);
        if(bundle.containsKey("error_code")) {
            int errorCode = bundle.getInt("error_code");
            // Network, request and connect errors set error type 1 only when the layout is loading
            // or at state 0, and toast error_msg. Any other code except 200 sets type 1 when the
            // layout is loading or not at 4, with no toast.
            if (errorCode == ApiErrors.NETWORK_ERROR || errorCode == ApiErrors.REQUEST_ERROR || errorCode == ApiErrors.CONNECT_ERROR) {
                if(emptyLayout != null && (emptyLayout.isLoading()  || emptyLayout.getErrorState() == 0)) {
                    emptyLayout.setErrorType(1);
                }

                ToastUtils.show(activity, bundle.getString("error_msg"));
            } else if (errorCode != 200) {
                if(emptyLayout != null && (emptyLayout.isLoading() || emptyLayout.getErrorState() != 4)) {
                    emptyLayout.setErrorType(1);
                }
            }
        }
    }
}
