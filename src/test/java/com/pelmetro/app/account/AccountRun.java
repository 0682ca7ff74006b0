package com.pelmetro.app.account;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.pelmetro.app.AppHost;
import com.pelmetro.app.R;
import com.pelmetro.app.ui.MainActivity;
import com.pelmetro.app.ui.user.UserSpaceActivity;
import com.pelmetro.app.ui.user.UserSpaceEditActivity;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** What the account tests share: the host, the main screen's personal tab, and a user's taps. */
@RunWith(RobolectricTestRunner.class)
public abstract class AccountRun {

	protected final AppHost host = new AppHost();

	@After
	public void tearDown() {
		host.stop();
	}

	/** The app's main screen on its personal tab. */
	protected MainActivity personalTab() {
		MainActivity main = host.launch(MainActivity.class, new Intent());
		RadioGroup tabs = main.findViewById(R.id.tabs_rg);
		tabs.getChildAt(4).performClick();
		host.run(200);
		return main;
	}

	protected <T extends Activity> T await(Class<T> cls) {
		assertTrue(cls.getSimpleName() + " not " + host.top(), host.runUntil(() -> cls.isInstance(host.top()), 3000));
		return cls.cast(host.top());
	}

	/** Own space from the personal tab's avatar, then its edit screen. */
	protected UserSpaceEditActivity openEdit(long userId, String nickName) {
		host.signIn(userId);
		personalTab();
		tap(R.id.civ_avatar);
		UserSpaceActivity space = await(UserSpaceActivity.class);
		assertTrue(shows(space, nickName));
		tap(R.id.iv_edit);
		return await(UserSpaceEditActivity.class);
	}

	/** Taps the row of a list whose item has this name. */
	protected static void pick(AdapterView<?> list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item != null && text.equals(name(item))) {
				list.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError(text);
	}

	private static String name(Object item) {
		for (String getter : new String[]{"getName", "getModel"}) {
			try {
				return (String) item.getClass().getMethod(getter).invoke(item);
			} catch (ReflectiveOperationException e) {
				// next
			}
		}
		return null;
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
		boolean shown = host.runUntil(() -> ShadowToast.showedToast(text), 3000);
		ShadowToast.reset();
		return shown;
	}

	protected boolean shows(Activity a, String text) {
		return host.runUntil(() -> AppHost.texts(a).stream().anyMatch(t -> t.contains(text)), 3000);
	}

	/** The newest check code the SMS gateway sent to the phone (read from the server's log). */
	protected String smsCode(String phone) {
		assertTrue(host.runUntil(() -> String.join("\n", host.server.log()).contains("SMS to " + phone), 3000));
		List<String> log = host.server.log();
		String code = null;
		for (String line : log) {
			Matcher m = Pattern.compile("SMS to " + phone + ": check code (\\d{5})").matcher(line);
			if (m.find()) code = m.group(1);
		}
		return code;
	}

	protected JSONObject user(long id) {
		return host.server.store.get("users", id);
	}
}
