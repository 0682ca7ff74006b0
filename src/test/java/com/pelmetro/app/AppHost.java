package com.pelmetro.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Environment;
import android.os.IInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.DbUtils;
import com.pelmetro.app.api.ApiService;
import com.pelmetro.app.api.HttpDispatcher;
import com.pelmetro.app.base.BaseActivity;
import com.pelmetro.app.base.BaseFragment;
import com.pelmetro.app.base.BaseListExpandFragment;
import com.pelmetro.app.base.BaseListFragment;
import com.pelmetro.app.base.BaseLogic;
import com.pelmetro.app.core.ActivityStack;
import com.pelmetro.app.core.App;
import com.pelmetro.app.core.AppStorage;
import com.pelmetro.app.logic.CityLogic;
import com.pelmetro.app.net.ApiClient;
import com.pelmetro.app.service.NoticeUtils;
import com.pelmetro.app.ui.MainActivity;
import com.pelmetro.app.utils.DateUtils;
import com.pelmetro.app.utils.DesUtil;
import com.pelmetro.server.Server;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/**
 * The host's part of a run under Robolectric: the backend replacement on this machine, the
 * services and screens Android would start when the app asks, and the passing of time.
 */
public class AppHost {

	public final Server server;
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
	private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
	private final Map<Activity, Activity> callers = new HashMap<>();
	private final Set<Activity> stopped = new HashSet<>();
	/** Intents for screens outside the app (camera, gallery, cropper, browser...), which a test may answer. */
	public final List<Intent> outside = new ArrayList<>();
	private final Map<Intent, Activity> outsideCallers = new HashMap<>();
	private int startId;
	private final Map<ShadowAlarmManager.ScheduledAlarm, Long> alarmsDue = new HashMap<>();

	public AppHost() {
		server = Server.start(0);
		// the device's shared storage is mounted
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		System.setProperty("api.host", server.baseUrl());
		// each run is a new process of the app on a fresh install: the settings store is this run's app's, its HTTP
		// client (made once per process) points at this server, and the one database its classes keep (CityLogic
		// opens it once) is the app's, empty as after installing
		try {
			Field storage = AppStorage.class.getDeclaredField("instance");
			storage.setAccessible(true);
			storage.set(null, null);
			App.getInstance().restoreSession();
			Constructor<ApiClient> client = ApiClient.class.getDeclaredConstructor();
			client.setAccessible(true);
			Field instance = ApiClient.class.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, client.newInstance());
			Field kept = CityLogic.class.getDeclaredField("db"), own = App.class.getDeclaredField("dbUtils"), sql = DbUtils.class.getDeclaredField("db");
			kept.setAccessible(true);
			own.setAccessible(true);
			sql.setAccessible(true);
			own.set(App.getInstance(), kept.get(null));
			SQLiteDatabase db = (SQLiteDatabase) sql.get(kept.get(null));
			try (Cursor tables = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name NOT LIKE 'android%' AND name NOT LIKE 'sqlite%'", null)) {
				while (tables.moveToNext()) {
					db.delete(tables.getString(0), null, null);
				}
			}
			// nor does it keep the screens, the notice service binding or the list states of an earlier run
			Field stack = ActivityStack.class.getDeclaredField("instance"), notices = NoticeUtils.class.getDeclaredField("sService"),
					bound = NoticeUtils.class.getDeclaredField("sConnections"), exit = MainActivity.class.getDeclaredField("exitPending");
			stack.setAccessible(true);
			notices.setAccessible(true);
			bound.setAccessible(true);
			exit.setAccessible(true);
			stack.set(null, new ActivityStack());
			notices.set(null, null);
			((Map<?, ?>) bound.get(null)).clear();
			exit.set(null, false);
			MainActivity.currentNotice = null;
			BaseActivity.refreshState = BaseFragment.refreshState = BaseListFragment.refreshMode = BaseListExpandFragment.refreshMode = 0;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		bindOnRequest();
	}

	/**
	 * A binding to one of the app's AIDL services (whose callers take the interface through asInterface) creates it if
	 * not yet running and hands over its onBind binder, as Android would.
	 */
	private void bindOnRequest() {
		android.app.Application app = RuntimeEnvironment.getApplication();
		try {
			for (ServiceInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services) {
				boolean aidl = false;
				for (Class<?> c : Class.forName(info.name).getDeclaredClasses()) aidl |= IInterface.class.isAssignableFrom(c);
				if (!aidl) continue;
				ComponentName name = new ComponentName(app, info.name);
				Intent intent = new Intent().setComponent(name);
				shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, name, new Binder() {
					@Override
					public IInterface queryLocalInterface(String descriptor) {
						return service(intent).onBind(intent).queryLocalInterface(descriptor);
					}
				});
			}
		} catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The running service for the intent's component, created when none runs yet. */
	@SuppressWarnings("unchecked")
	private Service service(Intent intent) {
		String name = intent.getComponent().getClassName();
		if (!services.containsKey(name)) {
			try {
				services.put(name, Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create());
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
		return services.get(name).get();
	}

	/**
	 * A user of the server's data signed in, as the app keeps a session after logging in; for
	 * tests of jobs that need one (the login job itself goes through its screen).
	 */
	public void signIn(long userId) {
		JSONObject user = server.store.get("users", userId);
		Properties session = new Properties();
		session.setProperty("user.uid", String.valueOf(userId));
		session.setProperty("user.nickname", user.getString("nickName"));
		session.setProperty("private_token", DesUtil.encrypt("YOUR_DES_KEY", server.login(userId)));
		App.getInstance().setPrefs(session);
		App.getInstance().restoreSession();
	}

	/** Starts a screen as Android would for this intent. */
	public <T extends Activity> T launch(Class<T> cls, Intent intent) {
		listTask(new ComponentName(RuntimeEnvironment.getApplication(), cls));
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
		screens.add(controller);
		return controller.get();
	}

	/** The screen on top: the last one started that is not finishing. */
	public Activity top() {
		for (int i = screens.size() - 1; i >= 0; i--) {
			Activity activity = screens.get(i).get();
			if (!activity.isFinishing() && !activity.isDestroyed()) {
				return activity;
			}
		}
		return null;
	}

	/** Lets the app run for ms of its time, starting what it asks Android to start. */
	public void run(long ms) {
		advance(() -> false, ms);
	}

	/**
	 * Runs until the condition holds or ms of app time pass; tells whether it held. The server answers in real
	 * time, so on a slow machine its replies still get ms of that (the app's clock held) before the wait fails.
	 */
	public boolean runUntil(BooleanSupplier condition, long ms) {
		long end = System.nanoTime() + ms * 1_000_000;
		if (advance(condition, ms)) {
			return true;
		}
		while (System.nanoTime() < end) {
			startRequested();
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			pause();
		}
		return false;
	}

	private void pause() {
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private boolean advance(BooleanSupplier condition, long ms) {
		for (long t = 0; t <= ms; t += 50) {
			fireAlarms();
			startRequested();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.getAsBoolean()) {
				return true;
			}
			pause();
		}
		return false;
	}

	@SuppressWarnings("unchecked")
	private void startRequested() {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		Intent intent;
		while ((intent = app.getNextStartedService()) != null) {
			String name = intent.getComponent().getClassName();
			ServiceController<? extends Service> service = services.get(name);
			if (service == null) {
				try {
					service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException(e);
				}
				services.put(name, service);
			}
			service.withIntent(intent).startCommand(0, ++startId);
		}
		// what the screen on top started for a result gets its result back when it finishes
		Set<Intent.FilterComparison> forResult = new HashSet<>();
		Activity top = top();
		ShadowActivity.IntentForResult started;
		while (top != null && (started = shadowOf(top).getNextStartedActivityForResult()) != null) {
			forResult.add(new Intent.FilterComparison(started.intent));
		}
		while ((intent = app.getNextStartedActivity()) != null) {
			// screens outside the app (system permission dialog, browser...) are not run here
			ComponentName component = intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager());
			Class<?> cls;
			try {
				cls = component == null ? null : Class.forName(component.getClassName());
			} catch (ClassNotFoundException e) {
				cls = null;
			}
			if (cls != null && Activity.class.isAssignableFrom(cls) && !toExisting(component, intent)) {
				if (top != null && !stopped.contains(top)) {
					controller(top).pause().stop();
					stopped.add(top);
				}
				ActivityController<? extends Activity> screen = Robolectric.buildActivity((Class<? extends Activity>) cls, intent).setup();
				screens.add(screen);
				if (forResult.contains(new Intent.FilterComparison(intent))) {
					callers.put(screen.get(), top);
				}
			} else if (cls == null) {
				outside.add(intent);
				if (forResult.contains(new Intent.FilterComparison(intent))) {
					outsideCallers.put(intent, top);
				}
			}
		}
		for (Map.Entry<Activity, Activity> call : new ArrayList<>(callers.entrySet())) {
			Activity done = call.getKey();
			if (done.isFinishing()) {
				callers.remove(done);
				shadowOf(call.getValue()).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
			}
		}
		// a finished screen goes away and the one below it comes back
		for (ActivityController<? extends Activity> screen : new ArrayList<>(screens)) {
			Activity a = screen.get();
			if (a.isFinishing() && !a.isDestroyed()) {
				if (!stopped.remove(a)) {
					screen.pause().stop();
				}
				screen.destroy();
			}
		}
		Activity back = top();
		if (back != null && stopped.remove(back)) {
			controller(back).restart().resume();
		}
		listTask(top() == null ? null : top().getComponentName());
	}

	/** While a screen of the app runs, Android lists the app's task with that screen on top. */
	private void listTask(ComponentName top) {
		List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();
		if (top != null) {
			ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
			task.topActivity = top;
			tasks.add(task);
		}
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Activity.ACTIVITY_SERVICE)).setTasks(tasks);
	}

	/** Alarms go off when their time comes on the host's clock; a wall-clock alarm after the span it was set ahead of the app's wall clock. */
	private void fireAlarms() {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
		long now = SystemClock.elapsedRealtime();
		for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
			boolean wall = a.type == AlarmManager.RTC || a.type == AlarmManager.RTC_WAKEUP;
			if (!alarmsDue.containsKey(a)) {
				alarmsDue.put(a, wall ? now + a.triggerAtTime - DateUtils.currentTimeMillis() : a.triggerAtTime);
			}
			if (alarmsDue.get(a) <= now) {
				alarmsDue.remove(a);
				alarms.fireAlarm(a);
			}
		}
	}


	private ActivityController<? extends Activity> controller(Activity a) {
		for (ActivityController<? extends Activity> c : screens) {
			if (c.get() == a) {
				return c;
			}
		}
		throw new IllegalStateException("not a screen of this run: " + a);
	}

	/** A singleTask (or singleTop, when on top) screen already running gets the intent in onNewIntent. */
	private boolean toExisting(ComponentName component, Intent intent) {
		int mode;
		try {
			mode = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(component, 0).launchMode;
		} catch (Exception e) {
			return false;
		}
		for (int i = screens.size() - 1; i >= 0; i--) {
			Activity a = screens.get(i).get();
			if (a.isFinishing() || a.isDestroyed()) {
				continue;
			}
			if (!a.getClass().getName().equals(component.getClassName())) {
				if (mode != ActivityInfo.LAUNCH_SINGLE_TASK) {
					return false;
				}
				continue;
			}
			if (mode != ActivityInfo.LAUNCH_SINGLE_TASK && mode != ActivityInfo.LAUNCH_SINGLE_TOP) {
				return false;
			}
			for (int j = screens.size() - 1; j > i; j--) {
				if (!screens.get(j).get().isFinishing()) {
					screens.get(j).get().finish();
				}
			}
			screens.get(i).newIntent(intent);
			return true;
		}
		return false;
	}

	/** The last screen outside the app that a screen started; null when none. */
	public Intent outside() {
		return outside.isEmpty() ? null : outside.get(outside.size() - 1);
	}

	/** Answers the last screen outside the app, as the system one would, with RESULT_OK and the data. */
	public void answerOutside(Intent data) {
		Intent asked = outside.remove(outside.size() - 1);
		shadowOf(outsideCallers.remove(asked)).receiveResult(asked, Activity.RESULT_OK, data);
	}

	/** The device's GPS reports this position (to whatever listens, and as the last known one). */
	public void locateAt(double lat, double lng) {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
				android.Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setTime(System.currentTimeMillis());
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(manager).simulateLocation(location);
	}

	/** Services the app binds are created and bound for real (as Android would), not answered with no binder. */
	public void bindServices() {
		System.setProperty("robolectric.bindRealServices", "true");
	}

	/** The texts shown on a screen, in view order. */
	public static List<String> texts(Activity activity) {
		List<String> texts = new ArrayList<>();
		collect(activity.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}

	public void stop() {
		// requests still on their way finish and their replies run now: posted after the test, a reply would run in the
		// next test's start, before its app exists
		long end = System.nanoTime() + 3_000_000_000L;
		for (int quiet = 0; quiet < 2 && System.nanoTime() < end; ) {
			shadowOf(Looper.getMainLooper()).idle();
			quiet = requestsRunning() ? 0 : quiet + 1;
			pause();
		}
		System.clearProperty("robolectric.bindRealServices");
		server.stop();
	}

	private boolean requestsRunning() {
		try {
			Field dispatcher = BaseLogic.class.getDeclaredField("dispatcher"), pool = HttpDispatcher.class.getDeclaredField("executor"),
					intents = ApiService.class.getDeclaredField("executor"), retrofit = ApiClient.class.getDeclaredField("retrofit");
			dispatcher.setAccessible(true);
			pool.setAccessible(true);
			intents.setAccessible(true);
			retrofit.setAccessible(true);
			Object http = dispatcher.get(null);
			ThreadPoolExecutor requests = http == null ? null : (ThreadPoolExecutor) pool.get(http);
			ServiceController<? extends Service> api = services.get(ApiService.class.getName());
			ThreadPoolExecutor actions = api == null ? null : (ThreadPoolExecutor) intents.get(api.get());
			okhttp3.OkHttpClient client = (okhttp3.OkHttpClient) ((retrofit2.Retrofit) retrofit.get(ApiClient.getInstance())).callFactory();
			return requests != null && (requests.getActiveCount() > 0 || !requests.getQueue().isEmpty())
					|| actions != null && actions.getActiveCount() > 0 || client.dispatcher().runningCallsCount() > 0;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The location device for an app targeting API 25 (use with @Config(shadows = AppHost.GpsDevice.class)):
	 * it keeps GpsStatus listeners, which Robolectric refuses above API 30 while a device still serves
	 * such apps, and tells them of the satellites it sees.
	 */
	@Implements(android.location.LocationManager.class)
	public static class GpsDevice extends ShadowLocationManager {
		private final List<android.location.GpsStatus.Listener> listeners = new ArrayList<>();
		private android.location.GnssStatus satellites = new android.location.GnssStatus.Builder().build();

		@Implementation
		protected boolean addGpsStatusListener(android.location.GpsStatus.Listener listener) {
			return listeners.add(listener);
		}

		@Implementation
		protected void removeGpsStatusListener(android.location.GpsStatus.Listener listener) {
			listeners.remove(listener);
		}

		@Implementation
		protected android.location.GpsStatus getGpsStatus(android.location.GpsStatus status) {
			return android.location.GpsStatus.create(satellites, 0);
		}

		/** A GPS fix now, as the device reports it (time and elapsed time set, so update intervals hold). */
		public void fix(double lat, double lng, float speed) {
			android.location.Location l = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
			l.setLatitude(lat);
			l.setLongitude(lng);
			l.setSpeed(speed);
			l.setAccuracy(5);
			l.setTime(System.currentTimeMillis());
			l.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
			simulateLocation(l);
		}

		/** The device sees these satellites now. */
		public void see(android.location.GnssStatus status) {
			satellites = status;
			for (android.location.GpsStatus.Listener l : new ArrayList<>(listeners)) {
				l.onGpsStatusChanged(android.location.GpsStatus.GPS_EVENT_SATELLITE_STATUS);
			}
		}
	}
}
