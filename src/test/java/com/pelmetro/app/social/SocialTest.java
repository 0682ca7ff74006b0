package com.pelmetro.app.social;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.pelmetro.app.AppHost;

import org.junit.After;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The host and the few ways a user looks at and taps a screen. */
abstract class SocialTest {
	/** App time to wait for what needs the server (a shared machine may answer slowly). */
	static final int WAIT = 10000;
	final AppHost host = new AppHost();

	@After
	public void stop() {
		host.stop();
	}

	/** The first shown text view under root that reads text. */
	static TextView find(View root, String text) {
		if (root.getVisibility() != View.VISIBLE) return null;
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return (TextView) root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView t = find(((ViewGroup) root).getChildAt(i), text);
				if (t != null) return t;
			}
		return null;
	}

	static View root(Activity a) {
		return a.getWindow().getDecorView();
	}

	/** Waits until the screen on top shows text. */
	boolean shows(String text) {
		return host.runUntil(() -> host.top() != null && find(root(host.top()), text) != null, WAIT);
	}

	/** The list row under root that shows text. */
	static View row(View root, String text) {
		View v = find(root, text);
		while (v != null && !(v.getParent() instanceof AbsListView)) v = (View) v.getParent();
		return v;
	}

	/** The text of the view with the id in the row that shows text. */
	static String inRow(View root, String text, int id) {
		View r = row(root, text);
		return r == null ? null : ((TextView) r.findViewById(id)).getText().toString();
	}

	/** The content of the popup window shown last (null when it is closed). */
	static View popup() {
		PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return w != null && w.isShowing() ? w.getContentView() : null;
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	JSONObject record(String table, String field, Object value, String field2, Object value2) {
		return host.server.store.first(table, o -> String.valueOf(value).equals(o.getString(field))
				&& String.valueOf(value2).equals(o.getString(field2)));
	}
}
