package com.pelmetro.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.IInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.pelmetro.app.core.App;
import com.pelmetro.app.core.AppStorage;
import com.pelmetro.app.net.ApiClient;
import com.pelmetro.app.utils.DateUtils;
import com.pelmetro.app.utils.DesUtil;
import com.pelmetro.server.Server;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;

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
import java.util.function.BooleanSupplier;

/**
 * The host's part of a run under Robolectric: the backend replacement on this machine, the
 * services and screens Android would start when the app asks, and the passing of time.
 */
public class AppHost {

	public final Server server;
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
	private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
	private int startId;
	private final Map<ShadowAlarmManager.ScheduledAlarm, Long> alarmsDue = new HashMap<>();

	public AppHost() {
		server = Server.start(0);
		System.setProperty("api.host", server.baseUrl());
		freshProcess();
		bindOnRequest();
	}

	/**
	 * A new process on a fresh install: the app's singletons outlive its Application here, so its stored settings
	 * (all but the install's id) are dropped and its retrofit client (which keeps the server address it first saw)
	 * is made anew.
	 */
	private void freshProcess() {
		AppStorage storage = AppStorage.getInstance(RuntimeEnvironment.getApplication());
		Set<String> keys = new HashSet<>(storage.loadProperties().stringPropertyNames());
		keys.remove("app.uuid");
		storage.removeProperties(keys.toArray(new String[0]));
		try {
			Constructor<ApiClient> client = ApiClient.class.getDeclaredConstructor();
			client.setAccessible(true);
			Field instance = ApiClient.class.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, client.newInstance());
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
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
		runUntil(() -> false, ms);
	}

	/** Runs until the condition holds or ms of app time pass; tells whether it held. */
	public boolean runUntil(BooleanSupplier condition, long ms) {
		for (long t = 0; t <= ms; t += 50) {
			startRequested();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		return false;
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

	@SuppressWarnings("unchecked")
	private void startRequested() {
		fireAlarms();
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
		while ((intent = app.getNextStartedActivity()) != null) {
			// screens outside the app (system permission dialog, browser...) are not run here
			ComponentName component = intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager());
			Class<?> cls;
			try {
				cls = component == null ? null : Class.forName(component.getClassName());
			} catch (ClassNotFoundException e) {
				cls = null;
			}
			if (cls != null && Activity.class.isAssignableFrom(cls)) {
				screens.add(Robolectric.buildActivity((Class<? extends Activity>) cls, intent).setup());
			}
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
		server.stop();
	}
}
