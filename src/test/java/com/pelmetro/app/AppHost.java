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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;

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
	private final Map<Activity, Object[]> callers = new HashMap<>();
	private final List<Object[]> outside = new ArrayList<>();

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
			// the city logic keeps in a constant the database of the run that first loaded it
			java.lang.reflect.Field u = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
			u.setAccessible(true);
			sun.misc.Unsafe unsafe = (sun.misc.Unsafe) u.get(null);
			java.lang.reflect.Field db = com.pelmetro.app.logic.CityLogic.class.getDeclaredField("db");
			unsafe.putObject(unsafe.staticFieldBase(db), unsafe.staticFieldOffset(db), App.getInstance().getDbUtils());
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
			Activity caller = top();
			ShadowActivity.IntentForResult forResult = caller == null ? null : shadowOf(caller).getNextStartedActivityForResult();
			// screens outside the app (system permission dialog, browser...) are not run here
			ComponentName component = intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager());
			Class<?> cls;
			try {
				cls = component == null ? null : Class.forName(component.getClassName());
			} catch (ClassNotFoundException e) {
				cls = null;
			}
			if (cls != null && Activity.class.isAssignableFrom(cls)) {
				ActivityController<? extends Activity> screen = Robolectric.buildActivity((Class<? extends Activity>) cls, intent).setup();
				screens.add(screen);
				if (forResult != null && forResult.intent == intent && forResult.requestCode >= 0) {
					callers.put(screen.get(), new Object[]{caller, intent});
				}
			} else if (forResult != null && forResult.intent == intent && forResult.requestCode >= 0) {
				outside.add(new Object[]{caller, intent});
			}
		}
		// a screen started for a result hands it to its caller when it finishes, as Android does
		for (Activity done : new ArrayList<>(callers.keySet())) {
			if (done.isFinishing()) {
				Object[] c = callers.remove(done);
				shadowOf((Activity) c[0]).receiveResult((Intent) c[1], shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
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

	/** The last screen outside the app (gallery, camera, crop...) that a screen started for a result; null when none. */
	public Intent outside() {
		return outside.isEmpty() ? null : (Intent) outside.get(outside.size() - 1)[1];
	}

	/** Answers that screen as the system one would, with RESULT_OK and the data. */
	public void answerOutside(Intent data) {
		Object[] o = outside.remove(outside.size() - 1);
		shadowOf((Activity) o[0]).receiveResult((Intent) o[1], Activity.RESULT_OK, data);
	}

	/** The device's position fix, as the location providers would report it. */
	public void locate(double lat, double lng) {
		android.app.Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
		android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		fix.setTime(System.currentTimeMillis());
		shadowOf((android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(fix);
	}

	public void stop() {
		server.stop();
	}
}
