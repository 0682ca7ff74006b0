package com.pelmetro.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.pelmetro.app.core.App;
import com.pelmetro.app.utils.DesUtil;
import com.pelmetro.server.Server;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLocationManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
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

	public AppHost() {
		server = Server.start(0);
		System.setProperty("api.host", server.baseUrl());
		newProcess();
	}

	/**
	 * Statics live as long as the JVM here, not a process: the settings file of this run's app and
	 * the retrofit client for this server are taken anew, and the session read again.
	 */
	private static void newProcess() {
		try {
			java.lang.reflect.Field storage = com.pelmetro.app.core.AppStorage.class.getDeclaredField("instance");
			storage.setAccessible(true);
			storage.set(null, null);
			App.getInstance().restoreSession();
			java.lang.reflect.Constructor<com.pelmetro.app.net.ApiClient> c = com.pelmetro.app.net.ApiClient.class.getDeclaredConstructor();
			c.setAccessible(true);
			java.lang.reflect.Field f = com.pelmetro.app.net.ApiClient.class.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, c.newInstance());
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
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
