/*
 * Keeps a process-wide list of open activities in the order they were added. Callers can look up
 * the newest activity of a class, finish every activity of a class, or finish them all.
 */
package com.pelmetro.app.core;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 打开中的Activity栈，用于按类结束界面和退出应用
 */
public class ActivityStack {

	private static ActivityStack instance = new ActivityStack();

	private final List<Activity> activities = new ArrayList<Activity>();

	public static ActivityStack getInstance() {
		return instance;
	}

	public synchronized void addActivity(Activity activity) {
		activities.add(activity);
	}

	public synchronized void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	/** 栈中最近打开的该类Activity，没有则返回null */
	public static synchronized Activity getActivity(Class<?> cls) {
		// Scans from the end so the most recently added match wins; equals on getClass matches the
		// exact class only, not subclasses.
		for (int i = instance.activities.size() - 1; i >= 0; i--) {
			if (instance.activities.get(i).getClass().equals(cls)) {
				return instance.activities.get(i);
			}
		}
		return null;
	}

	/** 结束该类的所有Activity */
	public synchronized void finishActivity(Class<?> cls) {
		// Loops over a copy so removeActivity calls made while finishing cannot disturb the
		// iteration.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			if (activity.getClass().equals(cls)) {
				activity.finish();
			}
		}
	}

	/** 结束所有Activity，退出应用 */
	public synchronized void appExit(Context context) {
		for (Activity activity : new ArrayList<Activity>(activities)) {
			activity.finish();
		}
		activities.clear();
	}
}
