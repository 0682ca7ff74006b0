/*
 * Base for fragments hosted by a BaseActivity. onAttach and onCreate store the host, its Intent
 * and the ApiRequest from createApi. onViewCreated then stores the root view and calls the
 * subclass's initData, and onDestroyView cancels work and clears the view. Data arrives through
 * setIArguments or through a cache read, which requestData starts when shouldLoadFromNetwork
 * allows it; LoadTask reads the cache off the main thread and reports through onResult.
 * Pull-to-refresh and empty-layout taps both go through requestData(true), guarded by a static
 * refreshState that resetRefresh clears.
 */
package com.pelmetro.app.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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
import com.pelmetro.app.net.ApiException;
import com.pelmetro.app.statusbar.StatusBarHelper;
import com.pelmetro.app.ui.user.LoginActivity;
import com.pelmetro.app.utils.MiscUtils;
import com.pelmetro.app.utils.NetworkUtils;
import com.pelmetro.app.utils.StringUtils;
import com.pelmetro.app.utils.ToastUtils;
import com.pelmetro.app.widget.EmptyLayout;

import java.lang.ref.WeakReference;

/**
 * @func Fragment 父类，包含Fragment的通用功能 跟BaseActivity搭配使用
 */
public abstract class BaseFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, IFragmentArguments{
	/**
	 * Static and separate from BaseActivity.refreshState; shared by every BaseFragment and 1 while
	 * a refresh is running.
	 */
	public static int refreshState = 0;
	/**
	 * Set in onAttach; the cast requires the host to be a BaseActivity.
	 */
	protected BaseActivity activity;
	/** fragment所在Activity的Intent */
	protected Intent intent;

	/** 绑定布局 */
	protected View rootView;

	/** fragment关联的Inflater */
	protected LayoutInflater inflater;

	/** fragment可见状态 */
	protected boolean userVisible;

	/** 数据是否加载完毕 */
	protected boolean dataLoaded;

	/** fragment刷新器 */
	protected SwipeRefreshLayout refreshLayout;

	/** fragment空布局 */
	protected EmptyLayout emptyLayout;

	/** 事件注册和反注册的Subscription */
	public rx.subscriptions.CompositeSubscription subscriptions;

	/** 数据加载的异步线程 */
	private AsyncTask<String, Void, Bundle> loadTask;

	/** View是否已创建 */
	protected boolean viewCreated = false;

	protected android.os.Handler handler = new android.os.Handler();

	/** 销毁时空布局的状态 */
	protected int lastErrorState = -1;
	
	/**
	 * Page used in getCacheKey; onRefresh resets it to 0.
	 */
	protected int pageIndex = 0;

	/** 请求的api */
	private ApiRequest api = null;

    /**
     * @param activity
     * @param top  titlebar 部分的布局，必须。
     */
    public static void setStatusBarPadding(Activity activity, View top) {
        // Only on API 19 or newer; older devices keep the view's padding. Left padding becomes 0,
        // top becomes the status-bar inset, and right and bottom take the other insets.
        if (Build.VERSION.SDK_INT >= 19) {
            StatusBarHelper statusBarHelper = new StatusBarHelper(activity);
            StatusBarHelper.StatusBarInsets insets = statusBarHelper.getInsets();

            top.setPadding (0, insets.getTopInset (false), insets.getRightInset (),insets.getBottomInset ());
        }
    }
	/**
	 * @category 开始加载数据
	 * @param cacheKey
	 *            缓存主键
	 * @return void
	 */
	private void startLoad(String cacheKey) {
		// Cancelling first keeps at most one LoadTask running, and the task holds the activity
		// only weakly.
		cancelLoad();
		loadTask = new LoadTask(getActivity()).execute(cacheKey);
	}

	private void cancelLoad() {
		if (loadTask != null) {
			// A cancelled AsyncTask skips onPostExecute, so its result never reaches onResult.
			loadTask.cancel(true);
			loadTask = null;
		}
	}

	/**
	 * @category 下拉刷新器初始化
	 * @classification 控件通用初始化
	 *
	 * @param refreshLayoutResId
	 * @return void
	 * @exception
	 */
	protected void initRefreshLayout(int refreshLayoutResId) {

		// findView returns null until onViewCreated, so this and initEmptyLayout must be called
		// from initData or later.
		refreshLayout = (SwipeRefreshLayout) findView(refreshLayoutResId);
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setColorSchemeResources(R.color.swiperefresh_color1,
				R.color.swiperefresh_color2,
				R.color.swiperefresh_color3,
				R.color.swiperefresh_color4);
	}

	/**
	 * Receives LoadTask results and each result passed to setIArguments, on the main thread.
	 */
	protected abstract void onResult(final int type, final Bundle data);
	/**
	 * @category 外部Intent或广播可以通过此函数进行Activity调用
	 * @classification 外部Intent调用
	 * @param intent 要执行的Api服务
	 */
	public void dispatchIntent(Intent intent) {
		App.getInstance().startApiService(intent);
	}
	/**
	 * @category fragment 初始化数据
	 * @classification fragment 初始化数据
	 *
	 * @param savedInstanceState
	 * @return void
	 * @exception
	 */
	protected abstract void initData(final Bundle savedInstanceState);

	/**
	 * @category 加载图片
	 * @param simpleDraweeView
	 * @param url
	 * @return void
	 */
	protected void loadImage(final SimpleDraweeView simpleDraweeView, String url) {
		int width = 0;
		int height = 0;
		if (simpleDraweeView != null) {
			width = simpleDraweeView.getWidth();
			height = simpleDraweeView.getHeight();
		}
		ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url));
		builder.setProgressiveRenderingEnabled(true);

		if (width > 0 && height > 0) {
			ResizeOptions resizeOptions = new ResizeOptions(width, height);
			builder.setResizeOptions(resizeOptions);
		}

		ImageRequest request = builder.build();

		DraweeController controller = Fresco.newDraweeControllerBuilder()
				.setOldController(simpleDraweeView.getController())
				.setImageRequest(request)
				.build();

		simpleDraweeView.setController(controller);
	}

	/**
	 * @category 请求失败
	 * @param e
	 * @return void
	 */
	protected void handleError(Throwable e) {
		ToastUtils.show(activity, e.getMessage());
		if (!NetworkUtils.isNetworkAvailable()) {
			ToastUtils.show(App.getContext(), "网络连接失败，请检查网络设置！");
			if (emptyLayout != null
					&& (emptyLayout.isLoading() || emptyLayout.getErrorState() != 4))
				emptyLayout
						.setErrorType(1);
		} else if (e instanceof ApiException) {
			int errorCode = ((ApiException) e).getCode();
			if (errorCode == ApiErrors.U_NOT_LOGIN) {
				App.getInstance().clearSession();
				Intent intent = new Intent(activity, LoginActivity.class); // 跳转到登录页面
				MiscUtils.startIntent(activity, intent);
			} else {
				if (emptyLayout != null
						&& (emptyLayout.isLoading() || emptyLayout.getErrorState() != 4)) {
					emptyLayout
							.setErrorType(1);
				}
			}
		} else {
			if (emptyLayout != null
					&& (emptyLayout.isLoading() || emptyLayout.getErrorState() != 4))
				emptyLayout
						.setErrorType(1);
		}
	}

	/**
	 * @category 判断是否登录，没有登录则弹出登录页面
	 * @param needLogin
	 * @return boolean: 已登录：true 未登录：false
	 */
	protected boolean checkLogin(boolean needLogin) {
		boolean isLogin = App.getInstance().isLoggedIn();
		if (needLogin && !isLogin) {
			startActivity(new Intent(activity, LoginActivity.class));
		}
		return isLogin;
	}

	/**
	 * @category 创建请求api
	 * @return ApiRequest
	 */
	protected ApiRequest createApi() {
		// Default null, which makes shouldLoadFromNetwork always false, so requestData only calls
		// onLoadEmpty.
		return null;
	}

	/**
	 * @category 空白布局初始化
	 * @param resId
	 * @return void
	 */
	protected void initEmptyLayout(int resId) {
		emptyLayout = (EmptyLayout) findView(resId);
		emptyLayout.setErrorType(2);
		emptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap sets refreshState without showing the spinner and forces the refresh
				// branch through requestData(true).
				refreshState = 1;
				emptyLayout.setErrorType(2);
				requestData(true);
			}
		});
	}

	/**
	 * @category 请求数据
	 * @param frcRefresh
	 *            是否强制刷新
	 * @return void
	 */
	protected void requestData(boolean frcRefresh) {
		// The key is null when getCacheName is blank.
		String key = getCacheKey();
		// 判断请求条件
		if (shouldLoadFromNetwork(frcRefresh)) {
			startLoad(key);
		} else {
			onLoadEmpty();
		}
	}

	/**
	 * 查找View findViewById
	 *
	 * @category 查找View
	 * @classification Fragment 的findView
	 *
	 * @param id
	 * @return View未创建时返回null
	 * @see
	 **/
	@SuppressWarnings("unchecked")
	public <T extends View> T findView(int id) {
		// Returns null before onViewCreated and after onDestroyView. The cast is unchecked, so a
		// wrong T throws ClassCastException in the caller.
		return !viewCreated ? null : (T) rootView.findViewById(id);
	}

	/**
	 * @category 结束刷新
	 * @return void
	 */
	protected void resetRefresh() {
		// Must be called when a load ends; otherwise refreshState stays 1 and later pulls are
		// ignored.
		hideRefreshing();
		refreshState = 0;
	}


	/**
	 * @category 是否启动加载任务
	 * @param isRefresh
	 *            是否是手动刷新请求
	 * @return boolean true:启动加载任务 false:不加载
	 */
	protected boolean shouldLoadFromNetwork(boolean isRefresh) {
		// True, which starts a cache read, only when an api exists and one of three cases holds:
		// the device is offline; a cache entry exists, this is not a forced refresh and pageIndex
		// is 0, even if the entry has expired; or an unexpired entry exists and pageIndex is not
		// 0. For example, an online pull-to-refresh has pageIndex 0 and isRefresh true, so no case
		// matches and requestData calls onLoadEmpty.
		boolean isLoadFromNetwork = false;
		String key = getCacheKey();
		if (api != null) {
			if (!NetworkUtils.isNetworkAvailable()) {// 判断网络状态
				// Offline returns true without checking that a cache entry exists.
				isLoadFromNetwork = true;
			} else if (ResponseCache.hasCache(getActivity(), key) && !isRefresh && pageIndex == 0) {
				isLoadFromNetwork = true;
			} else if (ResponseCache.hasCache(getActivity(), key) && !ResponseCache.isCacheExpired(getActivity(), key) && pageIndex != 0) {
				isLoadFromNetwork = true;
			}
		}

		return isLoadFromNetwork;
	}

	/**
	 * @category 显示加载动画
	 *
	 * @return void
	 * @exception
	 */
	protected void showRefreshing() {
		if (refreshLayout != null) {
			// The layout is disabled while refreshing; hideRefreshing enables it again.
			refreshLayout.setRefreshing(true);
			refreshLayout.setEnabled(false);
		}
	}

	@Override
	public void onRefresh() {
		// Ignored while refreshState is 1.
		if(refreshState != 1){
			showRefreshing();
			// Reset before requestData so the cache key is built for page 0.
			pageIndex = 0;
			refreshState = 1;
			requestData(true);
		}
	}

	/**
	 * @category 隐藏加载动画
	 *
	 * @return void
	 * @exception
	 */
	protected void hideRefreshing() {
		if (refreshLayout != null) {
			refreshLayout.setRefreshing(false);
			refreshLayout.setEnabled(true);
		}
	}
	/*
	 * 加载为空
	 */
	protected void onLoadEmpty() {

	};

	/**
	 * 获得布局资源id
	 * @category
	 * @return
	 */
	protected abstract int getLayoutId();


	/**
	 * @category 可见调用
	 * @return void
	 */
	protected void lazyLoad() {
		// Runs only when all three hold: viewCreated comes from onViewCreated and userVisible from
		// setUserVisibleHint.
		if (viewCreated && userVisible && !dataLoaded) {
			onFirstLoad();
		}
	}

	/**
	 * @category 不可见调用
	 * @return void
	 */
	protected void onInvisible() {

	}
	/**
	 * 加载数据，只调用一次
	 * @category 第一次加载数据，子类可重写
	 * @return void
	 */
	protected void onFirstLoad() {
		// Overrides must keep setting dataLoaded, for example by calling super; otherwise lazyLoad
		// calls onFirstLoad again every time the fragment becomes visible.
		dataLoaded = true;
	}

	/**
	 * @category 需要在子类重写，采用本地缓存读取数据
	 * @return void
	 */
	protected String getCacheName() {
		// null or blank makes getCacheKey return null.
		return null;
	}

	/**
	 * @category 缓存主键
	 * @return String
	 */
	protected String getCacheKey() {
		if (StringUtils.isBlank(getCacheName()))
			return null;

		// For example, name "orders" with pageIndex 2 gives the key "orders_2".
		return new StringBuilder(getCacheName()).append("_").append(pageIndex)
				.toString();
	}

	/**
	 * @category 异步加载数据
	 */
	private class LoadTask extends AsyncTask<String, Void, Bundle> {

		/**
		 * Weak so that a running task doesn't keep a destroyed activity alive; get() may return
		 * null by the time doLoad runs.
		 */
		private final WeakReference<Context> contextRef;

		private LoadTask(Context context) {
			contextRef = new WeakReference<>(context);
		}

		protected Bundle doLoad(String... params) {
			// Runs on the AsyncTask worker thread; parseResponse fills the new Bundle from the
			// cached JSON.
			JSONObject response = ResponseCache.readCache(contextRef.get(),
					params[0]);
			Bundle bundle = new Bundle();
			api.parseResponse(response, bundle);

			return bundle;
		}

		protected void onLoaded(Bundle bundle) {
			super.onPostExecute(bundle);
			// The result type is the api's success code when cacheEnabled is true and its fail
			// code otherwise.
			if (api.cacheEnabled) {
                onResult(api.getSuccessCode(), bundle);
			} else {
				onResult(api.getFailCode(), bundle);
			}
		}

		@Override
		protected Bundle doInBackground(String... params) {
			return doLoad(params);
		}

		@Override
		protected void onPostExecute(Bundle bundle) {
			onLoaded(bundle);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A host that is not a BaseActivity throws ClassCastException here.
		this.activity = (BaseActivity) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 获得fragment所在Activity的intent
		intent = getActivity().getIntent();
		// Created once per fragment instance, before any view exists, so it is in place for the
		// first initData.
		api = createApi(); // 初始化API请求
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		// attachToRoot is false because the fragment manager adds the returned view to container
		// itself.
		return inflater.inflate(getLayoutId(), container, false);
	}

	@Override
	public void onDestroyView() {
		// The error state is saved before the view goes.
		if (emptyLayout != null)
			lastErrorState = emptyLayout.getErrorState();
		// A pending cache read is cancelled so that onResult does not run for a destroyed view.
		cancelLoad();
		// Static, so this clears the flag for every BaseFragment.
		refreshState = 0;
		// From here findView returns null until the view is created again.
		viewCreated = false;
		rootView = null;
		// 取消注册rx订阅
		if (null != subscriptions && !subscriptions.isUnsubscribed()) {
			subscriptions.unsubscribe();
		}
		super.onDestroyView();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Set before initData so findView and the init helpers work inside it. subscriptions is
		// rebuilt each time because onDestroyView unsubscribed the old set.
		viewCreated = true;
		rootView = view;
		subscriptions = new rx.subscriptions.CompositeSubscription();
		initData(savedInstanceState);
	}

	@Override
	public void setIArguments(int type, Bundle args) {
		// The subclass sees the result first; only the three network-type error codes get shared
		// handling here.
		onResult(type, args);
		if (args.containsKey("error_code")) {
			int errorCode = args.getInt("error_code");
			if (errorCode == ApiErrors.NETWORK_ERROR || errorCode == ApiErrors.REQUEST_ERROR
					|| errorCode == ApiErrors.CONNECT_ERROR) {
				// Error type 1 when the layout is loading or its state is 0; then error_msg is
				// shown as a toast.
				if (emptyLayout != null
						&& (emptyLayout.isLoading() || emptyLayout.getErrorState() == 0))
					emptyLayout.setErrorType(1);
				ToastUtils.show(activity, args.getString("error_msg"));
			}
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Becoming visible may start onFirstLoad through lazyLoad, and becoming hidden calls
		// onInvisible.
		if (getUserVisibleHint()) {
			userVisible = true;
			lazyLoad();
		} else {
			userVisible = false;
			onInvisible();
		}
	}
}
