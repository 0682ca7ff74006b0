package com.pelmetro.app.clubs;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.pelmetro.app.AppHost;
import com.pelmetro.app.R;
import com.pelmetro.app.ui.drivingclub.DrivingClubDetailActivity;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.function.Predicate;

/** What the club tests share: the host, a user's taps, and finding rows and texts. */
@RunWith(RobolectricTestRunner.class)
public abstract class ClubRun {
	protected final AppHost host = new AppHost();

	@After
	public void tearDown() {
		host.stop();
	}

	protected <T extends Activity> T await(Class<T> cls) {
		assertTrue(cls.getSimpleName() + " not " + host.top(), host.runUntil(() -> cls.isInstance(host.top()), 6000));
		return cls.cast(host.top());
	}

	/** A screen started by the user (signed in when user > 0) with intent_id, once it shows the text. */
	protected <T extends Activity> T open(long user, Class<T> cls, long id, String text) {
		if (user > 0) host.signIn(user);
		T a = host.launch(cls, new Intent().putExtra("intent_id", id));
		assertTrue(shows(a, text));
		return a;
	}

	protected DrivingClubDetailActivity detail(long user, long club, String name) {
		return open(user, DrivingClubDetailActivity.class, club, name);
	}

	protected void tap(int id) {
		host.top().findViewById(id).performClick();
		host.run(100);
	}

	protected void type(int id, String text) {
		((TextView) host.top().findViewById(id)).setText(text);
	}

	/** A toast with the text was shown (since the last one asked for). */
	protected boolean toast(String text) {
		boolean shown = host.runUntil(() -> ShadowToast.showedToast(text), 6000);
		ShadowToast.reset();
		return shown;
	}

	protected boolean shows(Activity a, String text) {
		return host.runUntil(() -> AppHost.texts(a).stream().anyMatch(t -> t.contains(text)), 6000);
	}

	protected boolean until(java.util.function.BooleanSupplier c) {
		return host.runUntil(c, 6000);
	}

	/** The first list (AdapterView) under the view. */
	@SuppressWarnings("unchecked")
	protected static <T extends AdapterView<?>> T list(View v) {
		if (v instanceof AdapterView) return (T) v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T f = list(((ViewGroup) v).getChildAt(i));
				if (f != null) return f;
			}
		}
		return null;
	}

	protected static <T extends AdapterView<?>> T list(Activity a) {
		return list(a.getWindow().getDecorView());
	}

	/** The position of the row whose item has the text as its name, title, nick name or model (-1 when none). */
	protected static int row(AdapterView<?> list, String text) {
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			for (String getter : new String[]{"getName", "getClubName", "getTitle", "getNickName", "getModel", "getContent"}) {
				try {
					if (item != null && text.equals(item.getClass().getMethod(getter).invoke(item))) return i;
				} catch (ReflectiveOperationException e) {
					// next
				}
			}
		}
		return -1;
	}

	/** Taps the row with the text, once the list has it. */
	protected void pick(AdapterView<?> list, String text) {
		assertTrue(text, until(() -> row(list, text) >= 0));
		list.performItemClick(null, row(list, text), 0);
		host.run(100);
	}

	/** The row view of the item with the text (laid out). */
	protected View rowView(AdapterView<?> list, String text) {
		assertTrue(text, until(() -> row(list, text) >= 0));
		return list.getAdapter().getView(row(list, text), null, list);
	}

	protected List<JSONObject> table(String kind, Predicate<JSONObject> p) {
		return host.server.store.find(kind, p);
	}

	protected JSONObject record(String kind, long id) {
		return host.server.store.get(kind, id);
	}

	protected JSONObject member(long club, long user) {
		List<JSONObject> m = table("clubMembers", x -> x.getLongValue("clubId") == club && x.getLongValue("userId") == user);
		return m.isEmpty() ? null : m.get(0);
	}

	protected boolean asked(String path) {
		return until(() -> host.server.log().toString().contains(path));
	}

	/** Confirms the dialog on screen ("确定"). */
	protected void confirm() {
		android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		if (d instanceof android.app.AlertDialog) ((android.app.AlertDialog) d).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		else text(d.getWindow().getDecorView(), "确定").performClick();
		host.run(100);
	}

	/** The first view showing exactly this text, or null. */
	protected static TextView text(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return (TextView) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			TextView t = text(((ViewGroup) v).getChildAt(i), text);
			if (t != null) return t;
		}
		return null;
	}

	/** The loading popup (or menu) shown last is still up. */
	protected static boolean popupShowing() {
		android.widget.PopupWindow p = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return p != null && p.isShowing();
	}

	/** The image picker the screen opened answers with a picture of the album. */
	protected void pickPhoto() {
		Activity selector = await(me.nereo.multi_image_selector.MultiImageSelectorActivity.class);
		java.io.File photo = new java.io.File(selector.getCacheDir(), "photo" + System.nanoTime() + ".png");
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
			android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		java.util.ArrayList<String> picked = new java.util.ArrayList<>();
		picked.add(photo.getPath());
		selector.setResult(Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", picked));
		selector.finish();
		host.run(100);
	}

	/** The brand and model picked on the car brand screen just opened. */
	protected void carModel(String brand, String model) {
		com.pelmetro.app.ui.common.CarBrandActivity brands = await(com.pelmetro.app.ui.common.CarBrandActivity.class);
		pick(brands.findViewById(R.id.listview), brand);
		pick(list(brands.findViewById(R.id.tl_car_model_fragment)), model);
	}

	/** The main screen's discover tab on its club page. */
	protected android.support.v4.app.FragmentActivity discover() {
		com.pelmetro.app.ui.MainActivity main = host.launch(com.pelmetro.app.ui.MainActivity.class, new Intent());
		main.findViewById(R.id.tab_id_discover).performClick();
		host.run(100);
		((android.support.v4.view.ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(1);
		return main;
	}

	static <T extends android.support.v4.app.Fragment> T fragment(android.support.v4.app.FragmentActivity a, Class<T> cls) {
		for (android.support.v4.app.Fragment f : a.getSupportFragmentManager().getFragments()) if (cls.isInstance(f)) return cls.cast(f);
		return null;
	}

	static final int BACK = R.id.btn_back;
}
