package com.pelmetro.app.travels;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.pelmetro.app.AppHost;
import com.pelmetro.app.R;
import com.pelmetro.app.ui.common.SelectorDateActivity;
import com.pelmetro.app.ui.event.NewLandMarkActivity;
import com.pelmetro.app.ui.event.SelectorLandmarkActivity;
import com.pelmetro.app.ui.travels.SelectorTravelTagsActivity;
import com.pelmetro.app.entity.Travels;

import org.junit.After;

import java.util.ArrayList;
import java.util.List;

abstract class TravelsBase {

	static final int W = 10000;

	final AppHost host = new AppHost();

	@After
	public void tearDown() {
		host.stop();
	}

	@SuppressWarnings("unchecked")
	<T extends Activity> T await(Class<T> cls) {
		assertTrue(cls.getSimpleName(), host.runUntil(() -> cls.isInstance(host.top()), W));
		return (T) host.top();
	}

	void shows(Activity a, String text) {
		boolean shown = host.runUntil(() -> String.join("|", AppHost.texts(a)).contains(text), W);
		assertTrue(text + " in " + AppHost.texts(a) + host.server.log(), shown);
	}

	void click(Activity a, int id) {
		a.findViewById(id).performClick();
		host.run(100);
	}

	/** Clicks the shown view whose text is the given one. */
	void click(Activity a, String text) {
		View v = byText(a.getWindow().getDecorView(), text);
		assertTrue(text + " in " + AppHost.texts(a), v != null);
		v.performClick();
		host.run(100);
	}

	static View byText(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) return null;
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = byText(((ViewGroup) v).getChildAt(i), text);
				if (f != null) return f;
			}
		}
		return null;
	}

	/** Titles of the travels a list holds (shown or not). */
	static List<String> titles(ListView lv) {
		List<String> t = new ArrayList<>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			Object o = lv.getAdapter().getItem(i);
			if (o instanceof Travels) t.add(((Travels) o).getTitle());
		}
		return t;
	}

	static void lists(View v, List<ListView> out) {
		if (v instanceof ListView) out.add((ListView) v);
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) lists(((ViewGroup) v).getChildAt(i), out);
	}

	/** Titles of the travels each list of a screen holds. */
	static String titles(Activity a) {
		List<ListView> l = new ArrayList<>();
		lists(a.getWindow().getDecorView(), l);
		StringBuilder b = new StringBuilder();
		for (ListView lv : l) b.append(titles(lv));
		return b.toString();
	}

	/** Waits until a list of the screen holds an item whose text has the given one, shown or not. */
	void holds(Activity a, String text) {
		boolean held = host.runUntil(() -> {
			List<ListView> l = new ArrayList<>();
			lists(a.getWindow().getDecorView(), l);
			for (ListView lv : l)
				for (int i = 0; i < lv.getAdapter().getCount(); i++) if (String.valueOf(lv.getAdapter().getItem(i)).contains(text)) return true;
			return false;
		}, W);
		assertTrue(text + " in " + a, held);
	}

	/** Clicks a radio choice of the popup menu shown last. */
	void menu(String text) {
		View v = byText(org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), text);
		v.performClick();
		host.run(100);
	}

	static String toast() {
		return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
	}

	void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** Adds a tag in the tags screen the form opened, then confirms it. */
	void pickTag(String tag) {
		SelectorTravelTagsActivity tags = await(SelectorTravelTagsActivity.class);
		ViewGroup group = tags.findViewById(R.id.tag_group_add);
		EditText input = (EditText) group.getChildAt(group.getChildCount() - 1);
		input.setText(tag);
		input.onEditorAction(EditorInfo.IME_ACTION_DONE);
		host.run(100);
		click(tags, R.id.tv_tool);
	}

	/** Picks a place in the landmark screen the form opened: nothing found nearby, so it is added by name at the device's position. */
	void pickPlace(String name) {
		Activity picker = await(SelectorLandmarkActivity.class);
		type(picker, R.id.header_ed_search, name);
		host.run(200);
		click(picker, R.id.add_landmark);
		click(await(NewLandMarkActivity.class), R.id.tv_tool);
		host.run(200);
	}

	/** Picks the place of that name that the landmark screen the form opened lists near the device. */
	void pickNearby(String name) {
		Activity picker = await(SelectorLandmarkActivity.class);
		ListView list = picker.findViewById(R.id.lv_landmark);
		assertTrue(name, host.runUntil(() -> byText(list, name) != null, W));
		View row = byText(list, name);
		while (row.getParent() != list) row = (View) row.getParent();
		list.performItemClick(row, list.getPositionForView(row), 0);
		host.run(200);
	}

	/** Picks the 20th to the 22nd of the month shown first in the date screen the form opened. */
	void pickDates() {
		Activity dates = await(SelectorDateActivity.class);
		click(dates, "20");
		click(dates, "22");
		click(dates, R.id.tv_tool);
	}

	JSONObject rec(String kind, long id) {
		return host.server.store.get(kind, id);
	}

	List<JSONObject> all(String kind) {
		return host.server.store.all(kind);
	}

	/** The server's log lines for one path. */
	String log(String path) {
		StringBuilder b = new StringBuilder();
		for (String l : host.server.log()) if (l.contains(path + " ") || l.endsWith(path)) b.append(l).append('\n');
		return b.toString();
	}
}
