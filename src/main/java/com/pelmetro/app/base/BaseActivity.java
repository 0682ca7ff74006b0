/*
 * Base for the app's activities. onCreate puts the activity in ActivityStack, calls the subclass's
 * initView and registers with EventBus, and onDestroy undoes each step after calling release.
 * Network results reach the UI two ways: handleResult posts a type and Bundle to the main thread,
 * hands them to onDataReceived and then reacts to any error_code, while handleError reacts to a
 * Throwable. Either path can clear the session, show toasts and set emptyLayout to error type 1.
 * Pull-to-refresh and empty-layout taps both end in reload, guarded by the static refreshState
 * that finishRefresh clears. showHint draws full-screen popups for events tagged "showUpDialog".
 */
package com.pelmetro.app.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.pelmetro.app.R;
import com.pelmetro.app.api.ApiErrors;
import com.pelmetro.app.core.ActivityStack;
import com.pelmetro.app.core.App;
import com.pelmetro.app.entity.MessageEvent;
import com.pelmetro.app.net.ApiException;
import com.pelmetro.app.ui.user.CompleteUserinfoActivity;
import com.pelmetro.app.ui.user.LoginActivity;
import com.pelmetro.app.utils.LogUtils;
import com.pelmetro.app.utils.MiscUtils;
import com.pelmetro.app.utils.NetworkUtils;
import com.pelmetro.app.utils.StatusBarUtils;
import com.pelmetro.app.utils.ToastUtils;
import com.pelmetro.app.widget.EmptyLayout;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * @func Activity的父类，包含Activity的通用功能
 */
public abstract class BaseActivity extends FragmentActivity
		implements
			View.OnClickListener, AbsListView.OnScrollListener, SwipeRefreshLayout.OnRefreshListener {
	/**
	 * Static, so one flag is shared by every BaseActivity instance. While it is 1, onRefresh does
	 * nothing until finishRefresh or onDestroy sets it back to 0.
	 */
	public static int refreshState = 0;
	/**
	 * Same object as this; the anonymous listeners below use it as their Context.
	 */
	protected BaseActivity context;

	/** Activity Title栏,使用BaseActivity的标题栏的TextView */
	protected TextView titleView;

	/** Activity Title栏,使用BaseActivity的操作栏的TextView */
	protected TextView actionView;

	/** Activity Title栏中的可点击区域 */
	protected View clickableView;

	/** Activity 下拉刷新器 */
	protected SwipeRefreshLayout refreshLayout;

	/** Activity 空布局 */
	protected EmptyLayout emptyLayout;

	/** 事件注册和反注册的Subscription */
	public rx.subscriptions.CompositeSubscription subscriptions;

	/**
	 * Created on the thread that builds the activity, normally the main thread, so work posted by
	 * handleResult runs there.
	 */
	protected android.os.Handler handler = new android.os.Handler();

	/** 数据列表 */
	protected ListView listView = null;

	/** 销毁时空布局的状态 */
	protected int lastErrorState = -1;
	
	/**
	 * Page of data to load; onRefresh and the empty-layout tap set it back to 0 before reloading.
	 */
	protected int pageIndex = 0;

	/**
	 * @category Activity初始化函数 初始化控件等资源
	 * @classification Activity初始化
	 *
	 * @param savedInstanceState
	 * @return void
	 * @exception
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with removeActivity as the last step of onDestroy.
		ActivityStack.getInstance().addActivity(this); // 将Activity添加到栈中，用于退出
		context = this;
		// initView runs before subscriptions is created and before EventBus registration, so
		// subscriptions is still null inside initView and must not be used there.
		initView();
		subscriptions = new rx.subscriptions.CompositeSubscription();
		// Registration is what lets shouDiaEvent receive posts tagged "showUpDialog"; onDestroy
		// unregisters.
		EventBus.getDefault().register(this);
		Log.e("wedrive", "onCreate: " + this.getClass().getSimpleName());
	}

	/**
	 * EventBus calls this for events posted with this tag and forwards the event's type and value
	 * to showHint.
	 */
	@Subscriber(tag = "showUpDialog")
	private void shouDiaEvent(MessageEvent messageEvent) {
		showHint(messageEvent.getType(), messageEvent.getValue());
	}

	/**
	 * True between onResume and onPause; showHint shows the type 0 and type 1 popups only while it
	 * is true.
	 */
	private boolean resumed = false;

	/**
	 * @category 显示完善资料提示，签到成功的提示和升级提示的对话框
	 *
	 * @param type
	 *            0显示签到提示 1显示升级提示 3显示完善资料提示
	 * @return void
	 * @exception
	 */
	public void showHint(final int type, int value) {
		// Each popup is anchored to the window's decor view, which is a FrameLayout.
		FrameLayout rootView = (FrameLayout) getWindow().getDecorView();
		// While paused, types 0 and 1 are dropped, not queued.
		if (resumed) {
			if (type == 0) {
				View view = View.inflate(this, R.layout.act_ui_alphahint, null);
				final PopupWindow mPopWindow = new PopupWindow(view,
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);

				// A non-null background together with setOutsideTouchable lets a touch outside the
				// popup dismiss it; setFocusable lets the popup take key events such as back.
				mPopWindow.setBackgroundDrawable(new ColorDrawable(
						Color.TRANSPARENT));
				mPopWindow.setFocusable(true);
				mPopWindow.setOutsideTouchable(true);
				TextView tv_sign_in = (TextView) view
						.findViewById(R.id.tv_ui_qiandao222);
				// A value of 0 keeps the layout's own text; for example, value 20 shows
				// "获得20点经验值".
				if (value != 0) {
					tv_sign_in.setText("获得" + value + "点经验值");
				}
				view.findViewById(R.id.iv_act_ui_alphahint_close)
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if (mPopWindow != null) {
									mPopWindow.dismiss();
								}
							}
						});

				view.findViewById(R.id.rl_qiandao).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if (mPopWindow != null) {
									mPopWindow.dismiss();
								}
							}
						});
				mPopWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
			}
			if (type == 1) {
				View view = View.inflate(this,
						R.layout.act_ui_alphahint_upgrade, null);
				final PopupWindow mPopWindow = new PopupWindow(view,
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				mPopWindow.setBackgroundDrawable(new ColorDrawable(
						Color.TRANSPARENT));
				mPopWindow.setFocusable(true);
				mPopWindow.setOutsideTouchable(true);

				TextView tv_lv = (TextView) view.findViewById(R.id.tv_lv);
				if (value != 0) {
					// For example, value 3 shows "V3"; 0 keeps the layout's text.
					tv_lv.setText("V" + value);
				}
				view.findViewById(R.id.iv_act_ui_alphahint_close)
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if (mPopWindow != null) {
									mPopWindow.dismiss();
								}
							}
						});
				view.findViewById(R.id.rl_shengji).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if (mPopWindow != null) {
									mPopWindow.dismiss();
								}
							}
						});
				mPopWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);

			}
		}
		// Type 3 is tested outside the resumed check, so it shows even while paused; any type
		// other than 0, 1 or 3 shows nothing.
		if (type == 3) {
			View view = View.inflate(this, R.layout.act_ui_alphahint_guide,
					null);
			ImageView imageView = (ImageView) view
					.findViewById(R.id.iv_act_ui_alphahint_guide);
			final PopupWindow mPopWindow = new PopupWindow(view,
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tapping the image opens CompleteUserinfoActivity and then dismisses the
					// popup.
					context.startActivity(new Intent(context,
							CompleteUserinfoActivity.class));
					mPopWindow.dismiss();
				}
			});

			view.findViewById(R.id.iv_act_ui_alphahint_close)
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (mPopWindow != null)
								mPopWindow.dismiss();
						}
					});

			view.findViewById(R.id.rl_main).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (mPopWindow != null) {
								mPopWindow.dismiss();
							}
						}
					});

			mPopWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			mPopWindow.setFocusable(true);
			mPopWindow.setOutsideTouchable(true);

			mPopWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		resumed = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * @category 释放Activity资源
	 * @classification Activity资源释放
	 *
	 * @param
	 * @return void
	 * @exception
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Subclass cleanup runs before the base state below is saved and torn down.
		release();
		// 取消注册rx订阅
		if (emptyLayout != null)
			lastErrorState = emptyLayout.getErrorState();
		// Unsubscribing a CompositeSubscription also unsubscribes everything added to it, and
		// anything added afterwards is unsubscribed at once.
		if (null != subscriptions && !subscriptions.isUnsubscribed()) {
			subscriptions.unsubscribe();
		}
		EventBus.getDefault().unregister(this);
		// refreshState is static, so this clears the flag for every BaseActivity, including one
		// still loading.
		refreshState = 0;
		ActivityStack.getInstance().removeActivity(this); // 将Activity从Activity栈中移除

	}

	/**
	 * @category 设置操作栏按钮的背景并绑定点击事件
	 *
	 * @param actionButtonId
	 * @param resId
	 */
	@TargetApi(16)
	protected void setActionBackground(int actionButtonId, Drawable resId) {
		// actionView is replaced by whatever view this id finds. A null drawable keeps the current
		// background, but the click is still routed to onClick.
		actionView = (TextView) findViewById(actionButtonId);
		if (null != resId) {
			// setBackground needs API 16, which matches the @TargetApi(16) on this method.
			actionView.setBackground(resId);
		}
		actionView.setOnClickListener(this);
	}

	/**
	 * @category 在主线程处理请求结果
	 * @param type
	 * @param data
	 */
	public void handleResult(final int type, final Bundle data) {

		// Whatever thread calls handleResult, posting moves onDataReceived and all UI changes onto
		// the handler's thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					// The subclass sees every result, errors included, before the shared error
					// handling below.
					onDataReceived(type, data);
					// A Bundle without error_code gets no shared handling. A null Bundle throws
					// here, and the catch below only logs it.
					if (data.containsKey("error_code")) {
						int errorCode = data.getInt("error_code");
						// Not-logged-in clears the session and opens the login screen; the empty
						// layout is left as it is.
						if (errorCode == ApiErrors.U_NOT_LOGIN) {
							App.getInstance().clearSession();
							Intent intent = new Intent(context,
									LoginActivity.class); // 跳转到登录页面
							MiscUtils.startIntent(context, intent);
						} else if (errorCode == ApiErrors.NETWORK_ERROR || errorCode == ApiErrors.REQUEST_ERROR
								|| errorCode == ApiErrors.CONNECT_ERROR) {
							// The empty layout switches to error type 1 only when it is loading or
							// its state is not 4, so an idle layout in state 4 is left unchanged.
							// A toast with error_msg follows.
							if (emptyLayout != null
									&& (emptyLayout.isLoading() || emptyLayout
											.getErrorState() != 4))
								emptyLayout
										.setErrorType(1);
							ToastUtils.show(context,
									data.getString("error_msg"));
						} else if (errorCode != 200) {
							// Any other code except 200 gets the same error type but no toast;
							// code 200 passes with no change.
							if (emptyLayout != null
									&& (emptyLayout.isLoading() || emptyLayout
											.getErrorState() != 4))
								emptyLayout
										.setErrorType(1);
						}
					}
				} catch (Exception e) {
					// Exceptions from onDataReceived or from the handling above are logged and
					// swallowed, so nothing propagates out of the posted Runnable.
					LogUtils.logError("mUIHandler", e.toString(), e);
				}
			}
		});
	}

	/**
	 * @category Activity的ActionBar初始化
	 * @classification Activity的ActionBar初始化
	 *
	 * @param actionTextId
	 * @param text
	 * @param colorId
	 * @return void
	 * @exception
	 */
	protected void setActionText(int actionTextId, String text, int colorId) {
		actionView = (TextView) findViewById(actionTextId);
		actionView.setText(text);
		// colorId 0 keeps the layout's text color; any other value is read as a color resource id.
		if (0 != colorId) {
			actionView.setTextColor(getResources().getColor(colorId));
		}
		actionView.setOnClickListener(this);
	}

	/**
	 * @category Activity的Title初始化
	 * @classification Activity的Title初始化
	 *
	 * @param textId
	 * @param text
	 * @param colorId
	 * @return void
	 * @exception
	 */
	protected void setTitleText(int textId, String text, int colorId) {
		// Same color rule as setActionText, but no click listener is attached to the title.
		titleView = (TextView) findViewById(textId);
		titleView.setText(text);
		if (0 != colorId) {
			titleView.setTextColor(getResources().getColor(colorId));
		}
	}

	/**
	 * @category 判断是否登录，没有登录则弹出登录页面
	 * @param needLogin
	 * @return boolean: 已登录：true 未登录：false
	 */
	protected boolean checkLogin(boolean needLogin) {
		// Returns the state read before any navigation. With needLogin true and no session, it
		// starts LoginActivity and still returns false, so callers should stop on false.
		boolean isLogin = App.getInstance().isLoggedIn();
		if (needLogin && !isLogin) {
			startActivity(new Intent(context, LoginActivity.class));
		}
		return isLogin;
	}

	/**
	 * @category 初始化Activity中可点击的布局
	 * @param resId
	 * @return void
	 */
	protected void initClickView(int resId) {

		// Clicks go to this activity's onClick, which actionView also uses, so subclasses tell
		// them apart by view id.
		clickableView = findViewById(resId);
		clickableView.setOnClickListener(this);
	}

	/**
	 * @category 沉浸式状态栏设置
	 * @classification Activity的标题栏初始化
	 *
	 * @return void
	 * @exception
	 */
	protected void applyStatusBar(Activity activity) {
		// Applies the status bar style to this activity through context.
		StatusBarUtils.setStatusBar(context);
	}

	/**
	 * Called from onCreate after super.onCreate. The helpers below use findViewById, so they only
	 * work once the content view has been set here.
	 */
	protected abstract void initView();

	/**
	 * Called from onDestroy for subclass cleanup.
	 */
	protected abstract void release();

	/**
	 * Receives each result passed to handleResult, on the handler's thread.
	 */
	protected abstract void onDataReceived(int type, Bundle args);

	/**
	 * @category 外部Intent或广播可以通过此函数进行Activity调用
	 * @classification 外部Intent调用
	 * @param intent 要执行的Api服务
	 */
	public void dispatchIntent(Intent intent) {
		// Hands the intent to the app-wide API service.
		App.getInstance().startApiService(intent);
	}

	/**
	 * @category ListView 滚动回调
	 * @param view
	 * @param firstVisibleItem
	 * @param visibleItemCount
	 * @param totalItemCount
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Forwards to onScrollChange so subclasses override a plain hook; both hooks do nothing by
		// default.
		onScrollChange(view, firstVisibleItem, visibleItemCount, totalItemCount);
	}

	/**
	 * @category ListView 滚动回调
	 * @param view
	 * @param scrollState
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		onScrollStateChange(view, scrollState);
	}

	/**
	 * @category 子类可以重写此函数
	 * @param view
	 * @param scrollState
	 */
	protected void onScrollStateChange(AbsListView view, int scrollState) {

	}

	/**
	 * @category 列表滚动调用
	 * @param view
	 * @param firstVisibleItem
	 * @param visibleItemCount
	 * @param totalItemCount
	 */
	protected void onScrollChange(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	/**
	 * @category 设置列表
	 * @param listView
	 * @return void
	 */
	protected void setListView(ListView listView) {
		// Only stores the reference; no listener is attached here.
		this.listView = listView;
	}

	/**
	 * @category 加载图片
	 * @param simpleDraweeView
	 * @param url
	 * @return void
	 */
	protected void loadImage(final SimpleDraweeView simpleDraweeView, String url) {
		// Width and height stay 0 when the view is null or has not been laid out yet.
		int width = 0;
		int height = 0;
		if (simpleDraweeView != null) {
			width = simpleDraweeView.getWidth();
			height = simpleDraweeView.getHeight();
		}
		ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url));
		builder.setProgressiveRenderingEnabled(true);

		// Resizes only when both sizes are positive. For example, a 300x200 view asks the pipeline
		// to decode near 300x200, while an unmeasured 0x0 view loads the image at full size.
		if (width > 0 && height > 0) {
			ResizeOptions resizeOptions = new ResizeOptions(width, height);
			builder.setResizeOptions(resizeOptions);
		}

		ImageRequest request = builder.build();

		// Passing the old controller lets Fresco reuse it for the new request.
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
	public void handleError(Throwable e) {
		// The message is always shown first. Offline adds a second network toast. ApiException
		// code 1000 clears the session and opens login. Other API codes only update the empty
		// layout.
		ToastUtils.show(context, e.getMessage());
		if (!NetworkUtils.isNetworkAvailable()) {
			ToastUtils.show(App.getContext(), "网络连接失败，请检查网络设置！");
			if (emptyLayout != null
					&& (emptyLayout.isLoading() || emptyLayout.getErrorState() != 4))
				emptyLayout.setErrorType(1);
		} else if (e instanceof ApiException) {
			int errorCode = ((ApiException) e).getCode();
			if (errorCode == ApiErrors.U_NOT_LOGIN) {
				App.getInstance().clearSession();
				Intent intent = new Intent(context, LoginActivity.class); // 跳转到登录页面
				MiscUtils.startIntent(context, intent);
			} else {
				if (emptyLayout != null
						&& (emptyLayout.isLoading() || emptyLayout.getErrorState() != 4)) {
					emptyLayout.setErrorType(1);
				}
			}
		} else {
			// Non-API failures while online get the same empty-layout treatment as API errors
			// other than not-logged-in.
			if (emptyLayout != null
					&& (emptyLayout.isLoading() || emptyLayout.getErrorState() != 4))
				emptyLayout.setErrorType(1);
		}
	}

	@Override
	public void onRefresh() {
		// A second pull while refreshState is 1 is ignored, and the spinner is not started again.
		if(refreshState != 1){
			showRefreshing();
			// Reset before reload so the subclass loads from the first page.
			pageIndex = 0;
			refreshState = 1;
			reload(true);
		}
	}

	/**
	 * 重新加载数据
	 *
	 * @param isRefresh 是否强制刷新（下拉刷新 或 空布局点击刷新）
	 * @category
	 */
	protected void reload(boolean isRefresh) {
		// By default this only calls onRefreshStart. Subclasses override it to fetch data, and
		// finishRefresh must follow.
		onRefreshStart();
	}

	/**
	 * @category 下拉刷新器初始化
	 * @classification Activity 控件通用初始化
	 *
	 * @param refreshId
	 * @return void
	 * @exception
	 */
	protected void initRefreshLayout(int refreshId) {


		// This activity is the refresh listener, so a pull gesture calls onRefresh above.
		refreshLayout = (SwipeRefreshLayout) findViewById(refreshId);
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setColorSchemeResources(R.color.swiperefresh_color1,
				R.color.swiperefresh_color2,
				R.color.swiperefresh_color3,
				R.color.swiperefresh_color4);

	}

	/**
	 * @category 空白布局初始化
	 * @param resId
	 * @return void
	 */
	protected void initEmptyLayout(int resId) {
		emptyLayout = (EmptyLayout) findViewById(resId);
		// Starts in type 2, the same type set again when the layout is tapped.
		emptyLayout.setErrorType(2);
		emptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap resets to page 0 and sets refreshState without showing the spinner, so
				// pull-to-refresh is ignored until finishRefresh.
				pageIndex = 0;
				refreshState = 1;
				emptyLayout.setErrorType(2);
				reload(true);
			}
		});
	}

	/**
	 * @category 刷新开始回调
	 * @return void
	 */
	protected void onRefreshStart() {

	}

	/**
	 * @category 刷新完成
	 * @return void
	 */
	protected void finishRefresh() {
		// Subclasses must call this when a load ends. Otherwise refreshState stays 1 and every
		// later pull-to-refresh is ignored until an activity is destroyed.
		hideRefreshing();
		refreshState = 0;
	}

	/**
	 * @category 显示加载动画
	 *
	 * @return void
	 * @exception
	 */
	protected void showRefreshing() {
		if (refreshLayout != null) {
			// The layout is disabled while refreshing so a second pull can't start; hideRefreshing
			// enables it again.
			refreshLayout.setRefreshing(true);
			refreshLayout.setEnabled(false);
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

	/**
	 * 是否可以下拉刷新 子类可重写
	 *
	 * @category
	 * @return
	 */
	protected boolean isRefreshable() {
		// Default true; subclasses override.
		return true;
	}

	protected int getPageSize() {
		// Default page size comes from App.pageSize.
		return App.pageSize;
	}

	/**
	 * @category 列表是否自动加载
	 * @return boolean
	 */
	protected boolean isAutoLoad() {
		// Default true; subclasses override.
		return true;
	}

	/**
	 * @category 包装Activity的Context
	 * @param newBase
	 */
	@Override
	protected void attachBaseContext(Context newBase) {
		// Wrapping the base context lets Calligraphy apply its font settings to views this
		// activity inflates.
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}
}
