/*
 * Shared base for the destination tests. It owns an AppHost that is stopped after each test, and
 * helpers that launch, wait and tap. Every wait goes through host.runUntil with the limit W and
 * fails the test with a message on timeout. Every tap runs the host for 100 ms afterwards so
 * posted work can proceed. View lookups walk the tree depth first and return the first match.
 */
package com.pelmetro.app.destinations;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.pelmetro.app.AppHost;
import com.pelmetro.app.R;
import com.pelmetro.app.core.App;
import com.pelmetro.app.ui.MainActivity;

import org.junit.After;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

abstract class DestBase {
	/**
	 * Limit passed to host.runUntil in every wait in these tests.
	 */
	static final int W = 30000;
	final AppHost host = new AppHost();

	@After
	public void tearDown() {
		host.stop();
	}

	/** The main screen once its start-up requests filled the city table. */
	MainActivity main() {
		MainActivity m = host.launch(MainActivity.class, new Intent(Intent.ACTION_MAIN));
		// The main screen counts as ready once the app's cache.is_init_city preference reads "1".
		assertTrue(host.runUntil(() -> "1".equals(App.getInstance().getPref("cache.is_init_city")), W));
		return m;
	}

	void tab(MainActivity m, int i) {
		((ViewGroup) m.findViewById(R.id.tabs_rg)).getChildAt(i).performClick();
		// Gives the tab switch 200 ms before the caller looks at it.
		host.run(200);
	}

	/** The destination tab once its index arrived. */
	void index(MainActivity m) {
		tab(m, 3);
		assertTrue(host.runUntil(() -> ((AdapterView<?>) m.findViewById(R.id.gv_city)).getCount() > 1, W));
	}

	@SuppressWarnings("unchecked")
	<T extends Activity> T await(Class<T> cls) {
		// On timeout the message names the expected class and the screen actually on top.
		assertTrue(cls.getSimpleName() + " " + host.top(), host.runUntil(() -> cls.isInstance(host.top()), W));
		return (T) host.top();
	}

	void shows(Activity a, String text) {
		// The texts are joined with "|" and checked as a substring. A match can therefore sit
		// inside a longer text. The failure message adds the texts and the server log.
		assertTrue(text + " in " + AppHost.texts(a) + host.server.log(), host.runUntil(() -> String.join("|", AppHost.texts(a)).contains(text), W));
	}

	static View byText(View v, String text) {
		// An invisible view hides its whole subtree. A TextView matches only when its entire text
		// equals the given text.
		if (v.getVisibility() != View.VISIBLE) return null;
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
			View f = byText(((ViewGroup) v).getChildAt(i), text);
			if (f != null) return f;
		}
		return null;
	}

	void click(Activity a, String text) {
		shows(a, text);
		View v = byText(a.getWindow().getDecorView(), text);
		while (!v.isClickable() && !(v.getParent() instanceof AbsListView) && v.getParent() instanceof View) v = (View) v.getParent();
		// A list row is clicked through performItemClick with its position, so the list's item
		// listener receives it; performClick on the row would bypass that listener.
		if (v.getParent() instanceof AbsListView) {
			AbsListView l = (AbsListView) v.getParent();
			int p = l.getPositionForView(v);
			l.performItemClick(v, p, l.getItemIdAtPosition(p));
		} else v.performClick();
		host.run(100);
	}

	/** Taps the row of a list of the screen whose item holds the text (shown or not). */
	void item(Activity a, String text) {
		// row() both finds and taps, so runUntil retries the search until a row matches.
		assertTrue(text + " in " + a, host.runUntil(() -> row(a.getWindow().getDecorView(), text), W));
		host.run(100);
	}

	static boolean row(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) return false;
		if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
			AdapterView<?> l = (AdapterView<?>) v;
			for (int i = 0; i < l.getAdapter().getCount(); i++) {
				Object o = l.getAdapter().getItem(i);
				// An item matches when its JSON form contains the text, so fields that are not
				// displayed count too. Null and String items are skipped. The child at i minus the
				// first visible position is the on-screen row; for an off-screen item that child
				// is null.
				if (o != null && !(o instanceof String) && JSON.toJSONString(o).contains(text)) {
					l.performItemClick(l.getChildAt(i - l.getFirstVisiblePosition()), i, l.getItemIdAtPosition(i));
					return true;
				}
			}
		}
		// The search ends at the first list that taps a row.
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (row(((ViewGroup) v).getChildAt(i), text)) return true;
		return false;
	}

	void click(Activity a, int id) {
		a.findViewById(id).performClick();
		host.run(100);
	}

	/** Types into the screen's chat box and sends it. */
	void send(Activity a, String text) {
		// Uses the first EditText in the window in depth-first order, then taps the button whose
		// text is "发送".
		find(a.getWindow().getDecorView(), EditText.class).setText(text);
		click(a, "发送");
	}

	/**
	 * Unlike byText(), this search does not check visibility, so hidden views can be returned.
	 */
	static <T extends View> T find(View v, Class<T> cls) {
		if (cls.isInstance(v)) return cls.cast(v);
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
			T f = find(((ViewGroup) v).getChildAt(i), cls);
			if (f != null) return f;
		}
		return null;
	}

	/** Taps the button of the dialog shown last. */
	void answer(String button) {
		// Finds the button by its exact text in the dialog shown last.
		View v = byText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), button);
		v.performClick();
		host.run(100);
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The server's log lines for one path. */
	String log(String path) {
		StringBuilder b = new StringBuilder();
		// The path must be followed by a space or "?". A longer path that merely starts with it is
		// not counted: /api/user/addGoX does not match /api/user/addGo.
		for (String l : host.server.log()) if (l.contains(path + " ") || l.contains(path + "?")) b.append(l).append('\n');
		return b.toString();
	}
}
