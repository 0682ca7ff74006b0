/*
 * Application singleton that starts image loading and push, restores the login from stored
 * preferences, and routes results broadcast by ApiService to the activities registered for each
 * event id. Activities register event ids and unregister on destroy. startApiService sends work to
 * ApiService, whose broadcast comes back through the receiver set up in onCreate and on to
 * dispatchEvent. Session and preferences go through AppStorage.
 */
package com.pelmetro.app.core;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.amap.api.location.AMapLocation;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.lidroid.xutils.DbUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.pelmetro.app.R;
import com.pelmetro.app.api.ApiClient;
import com.pelmetro.app.api.ApiService;
import com.pelmetro.app.base.BaseActivity;
import com.pelmetro.app.collection.ActivityRegistry;
import com.pelmetro.app.entity.User;
import com.pelmetro.app.utils.LocationUtils;
import com.pelmetro.app.utils.StringUtils;

import java.util.List;
import java.util.Properties;
import java.util.UUID;

import cn.jpush.android.api.JPushInterface;

/**
 * 应用入口：初始化各个库，保存会话、配置和定位，把逻辑类发出的事件分发给登记了事件号的界面
 */
public class App extends Application {

	/** 列表每页的条数 */
	public static int pageSize = 20;

	/**
	 * Set in onCreate, so getInstance and getContext return null before the Application is
	 * created.
	 */
	private static App instance;

	/** 事件号 -> 登记的界面 */
	private final ActivityRegistry<Integer, BaseActivity> eventActivities = new ActivityRegistry<Integer, BaseActivity>();

	private long loginUid;
	private DbUtils dbUtils;
	private AMapLocation lastLocation;
	private long lastLocationTime;
	private DisplayImageOptions displayOptions;

	public static App getInstance() {
		return instance;
	}

	public static Context getContext() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		Fresco.initialize(this);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.bg_no_pic)
				.showImageForEmptyUri(R.mipmap.bg_no_pic).showImageOnFail(R.mipmap.bg_no_pic)
				.cacheInMemory(true).cacheOnDisk(true).build();
		JPushInterface.init(this);
		// Runs at process start so isLoggedIn reflects the stored uid from then on.
		restoreSession();
		// ApiService广播逻辑类的结果，这里转给登记了该事件号的界面
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// A broadcast without the event id extra is dispatched as event 0.
				dispatchEvent(intent.getIntExtra("ApiService.Update_UI_EventId", 0), intent.getExtras());
			}
		};
		IntentFilter filter = new IntentFilter("ApiService.Update_UI_ActionId");
		// From Tiramisu on, the receiver is registered as not exported, so only broadcasts from
		// this app reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	private void dispatchEvent(int eventId, Bundle data) {
		List<BaseActivity> activities = eventActivities.get(eventId);
		// With no registration for the id, the result is dropped.
		if (activities == null) {
			return;
		}
		// 事件给最后登记它的界面（最上层的那个）：下面的界面没有发这个请求，也不该收到别人的结果
		BaseActivity activity = activities.get(activities.size() - 1);
		// Each handler gets its own Bundle copy, or an empty one when the intent had no extras, so
		// it never sees null and its changes do not reach the broadcast intent.
		activity.handleResult(eventId, data == null ? new Bundle() : new Bundle(data));
	}

	/** 界面登记要接收的事件号 */
	public void registerActivityEvents(BaseActivity activity, int... eventIds) {
		for (int eventId : eventIds) {
			// One activity can hold several ids; unregisterActivity later removes it from all of
			// them.
			eventActivities.put(eventId, activity);
		}
	}

	/** 界面销毁时注销它登记的所有事件 */
	public void unregisterActivity(BaseActivity activity) {
		eventActivities.removeValue(activity);
	}

	/** 把action交给ApiService执行 */
	public void startApiService(Intent intent) {
		intent.setClass(this, ApiService.class);
		startService(intent);
	}

	// ----------- 会话 -----------

	public boolean isLoggedIn() {
		// Any uid above zero counts as logged in; clearSession sets it back to 0.
		return loginUid > 0;
	}

	public long getLoginUid() {
		return loginUid;
	}

	/** 登录后按保存的用户信息恢复会话 */
	public void restoreSession() {
		loginUid = StringUtils.parseLong(getPref("user.uid"));
	}

	public void clearSession() {
		loginUid = 0;
		// The uid is zeroed before the stored user keys and token are removed, so loadUser returns
		// null from then on.
		AppStorage.getInstance(this).removeProperties("user.uid", "user.username", "user.nickname", "private_token",
				"user.avatar", "user.gender", "user.age", "user.phone", "user.backgroundImg", "user.personalsign",
				"user.birthday", "user.level");
	}

	/** 登录的用户，未登录时为null */
	public User loadUser() {
		if (!isLoggedIn()) {
			return null;
		}
		// Built entirely from stored preferences; numeric fields go through StringUtils.toInt.
		User user = new User();
		user.setId(loginUid);
		user.setUserName(getUserPref("user.username"));
		user.setNickName(getUserPref("user.nickname"));
		user.setAvatarImg(getUserPref("user.avatar"));
		user.setGender(StringUtils.toInt(getUserPref("user.gender")));
		user.setAge(StringUtils.toInt(getUserPref("user.age")));
		user.setTelPhone(getUserPref("user.phone"));
		user.setBackgroundImg(getUserPref("user.backgroundImg"));
		user.setPersonalSign(getUserPref("user.personalsign"));
		user.setBirthday(getUserPref("user.birthday"));
		user.setLevel(StringUtils.toInt(getUserPref("user.level")));
		return user;
	}

	/** 登录时空值被存成"null" */
	private String getUserPref(String key) {
		String value = getPref(key);
		// For example, a stored nickname of "null" comes back as a real null.
		return "null".equals(value) ? null : value;
	}

	/** 登录用户变化后重新接收推送 */
	public void refreshPush() {
		JPushInterface.resumePush(this);
	}

	// ----------- 配置 -----------

	public String getPref(String key) {
		return AppStorage.getInstance(this).getProperty(key);
	}

	public void setPref(String key, String value) {
		// A null value removes the key rather than storing it.
		if (value == null) {
			AppStorage.getInstance(this).removeProperties(key);
		} else {
			AppStorage.getInstance(this).putProperty(key, value);
		}
	}

	public void setPrefs(Properties properties) {
		AppStorage.getInstance(this).putProperties(properties);
	}

	/** 安装后第一次启动：只有第一次询问时为true */
	public boolean isFirstLaunch() {
		// The first call writes "app.launched", so it returns true once and false on every later
		// call, even in the same run, until that key is removed.
		boolean first = getPref("app.launched") == null;
		if (first) {
			setPref("app.launched", "1");
		}
		return first;
	}

	/** 本机安装的唯一标识，第一次使用时生成 */
	public String getAppUuid() {
		String uuid = getPref("app.uuid");
		// Generated and saved on first use; later calls return the saved value while it stays
		// non-blank.
		if (StringUtils.isBlank(uuid)) {
			uuid = UUID.randomUUID().toString();
			setPref("app.uuid", uuid);
		}
		return uuid;
	}

	public PackageInfo getPackageInfo2() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (Exception e) {
			// Any lookup failure yields an empty PackageInfo, so callers get default fields
			// instead of an exception.
			return new PackageInfo();
		}
	}

	// ----------- 其他 -----------

	public synchronized DbUtils getDbUtils() {
		// Created lazily under the lock, so concurrent first calls share one DbUtils.
		if (dbUtils == null) {
			dbUtils = DbUtils.create(this);
		}
		return dbUtils;
	}

	public ApiClient getApiClient() {
		// Each call returns a new ApiClient.
		return new ApiClient();
	}

	/** 最后一次定位，内存中没有时取缓存 */
	public AMapLocation getLastLocation() {
		if (lastLocation == null) {
			// Falls back to the cache only while no location is held; if the cache also has none,
			// later calls try it again.
			lastLocation = LocationUtils.getLastLocationFromCache();
		}
		return lastLocation;
	}

	public void setLastLocation(AMapLocation location) {
		lastLocation = location;
	}

	public void setLastLocationTime(long time) {
		lastLocationTime = time;
	}

	public ImageLoader getImageLoader() {
		return ImageLoader.getInstance();
	}

	public DisplayImageOptions getDisplayOptions() {
		return displayOptions;
	}

	public int getScreenWidth() {
		return getResources().getDisplayMetrics().widthPixels;
	}

	public int getShortSide() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// For a 1080 by 1920 screen this returns 1080 in either orientation, and getLongSide
		// returns 1920.
		return Math.min(dm.widthPixels, dm.heightPixels);
	}

	public int getLongSide() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		return Math.max(dm.widthPixels, dm.heightPixels);
	}
}
