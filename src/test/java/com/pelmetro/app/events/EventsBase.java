/*
 * Shared setup and helpers for the event tests. Each test gets a fresh AppHost, the seeded trip
 * dates are moved into the coming year, and the host is stopped afterwards. The helpers click,
 * then wait W ms at most for a screen, text or list. They search the view tree by text or type,
 * and read the latest toast and the server's store and log.
 */
package com.pelmetro.app.events;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.pelmetro.app.AppHost;
import com.pelmetro.app.entity.Event;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

abstract class EventsBase {
	/**
	 * W is the longest wait, in milliseconds, for anything expected to happen.
	 */
	static final int W = 10000;
	final AppHost host = new AppHost();

	/** The seeded events (January and February) lie in the coming year, whenever the tests run. */
	static final String YEAR = String.valueOf(java.time.LocalDate.now().getYear() + 1);

	@Before
	public void eventsAhead() {
		for (JSONObject t : host.server.store.all("trips"))
			for (String f : new String[]{"startDate", "endDate"}) t.put(f, YEAR + t.getString(f).substring(4));
	}

	@After
	public void tearDown() {
		host.stop();
	}

	@SuppressWarnings("unchecked")
	<T extends Activity> T await(Class<T> cls) {
		// On failure the message names the expected screen and whatever is on top instead.
		assertTrue(cls.getSimpleName() + " over " + host.top(), host.runUntil(() -> cls.isInstance(host.top()), W));
		// The extra 100 ms lets the newly shown screen finish its start-up work before it is
		// returned.
		host.run(100);
		return (T) host.top();
	}

	void shows(Activity a, String text) {
		assertTrue(text + " in " + AppHost.texts(a) + host.server.log(), host.runUntil(() -> String.join("|", AppHost.texts(a)).contains(text), W));
	}

	void click(Activity a, int id) {
		a.findViewById(id).performClick();
		host.run(100);
	}

	void click(View root, String text) {
		View v = byText(root, text);
		assertTrue(text, v != null);
		v.performClick();
		host.run(100);
	}

	static View byText(View v, String text) {
		// Views that are not visible, and everything under them, are skipped. The first visible
		// match in depth-first order wins.
		if (v.getVisibility() != View.VISIBLE) return null;
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
			View f = byText(((ViewGroup) v).getChildAt(i), text);
			if (f != null) return f;
		}
		return null;
	}

	static <T extends View> List<T> all(View v, Class<T> cls) {
		List<T> out = new ArrayList<>();
		// The root itself counts if it matches, and all matches in the subtree follow in tree
		// order.
		if (cls.isInstance(v)) out.add(cls.cast(v));
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(all(((ViewGroup) v).getChildAt(i), cls));
		return out;
	}

	/** Titles of the events each list of the view holds, e.g. "[a, b][c]". */
	static String titles(View root) {
		StringBuilder b = new StringBuilder();
		for (AdapterView<?> l : all(root, AdapterView.class)) {
			List<String> t = new ArrayList<>();
			// The null check skips lists without an adapter. Items that are not events are left
			// out, and empty lists add nothing, so "[a, b][c]" names only non-empty lists.
			for (int i = 0; l.getAdapter() != null && i < l.getAdapter().getCount(); i++)
				if (l.getAdapter().getItem(i) instanceof Event) t.add(((Event) l.getAdapter().getItem(i)).getTitle());
			if (!t.isEmpty()) b.append(t);
		}
		return b.toString();
	}

	void lists(View root, String titles) {
		assertTrue(titles + " but " + titles(root), host.runUntil(() -> titles(root).equals(titles), W));
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	JSONObject rec(String kind, long id) {
		return host.server.store.get(kind, id);
	}

	/** The server's log lines for one path. */
	String log(String path) {
		StringBuilder b = new StringBuilder();
		// A line matches if the path is followed by a space or ends the line, so a longer path
		// that merely begins with it does not match.
		for (String l : host.server.log()) if (l.contains(path + " ") || l.endsWith(path)) b.append(l).append('\n');
		return b.toString();
	}
}
