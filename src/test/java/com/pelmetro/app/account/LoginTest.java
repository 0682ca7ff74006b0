/*
 * Signs in with the login form opened from the personal tab and checks what the session brings:
 * the login id, the nickname, the feed counter and the level. It also checks the refusals for a
 * wrong password, an unknown phone and an unknown user name. The last test ends the session on the
 * server and expects the app to drop its login and show the login screen.
 */
package com.pelmetro.app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.pelmetro.app.R;
import com.pelmetro.app.core.App;
import com.pelmetro.app.ui.MainActivity;
import com.pelmetro.app.ui.user.LoginActivity;
import com.pelmetro.app.utils.DesUtil;

import com.pelmetro.app.ui.setting.SettingActivity;
import org.junit.Test;

public class LoginTest extends AccountRun {

	@Test
	public void phoneAndPasswordSignInAndTheSessionCarriesTheCounters() {
		MainActivity main = personalTab();
		tap(R.id.tv_login);
		LoginActivity login = await(LoginActivity.class);
		type(R.id.et_phone, "13800000001");
		type(R.id.et_password, "654321");
		tap(R.id.btn_send_login);
		assertTrue(toast("无效的密码"));
		// After the refusal the button is clickable again, so the second attempt can be sent.
		assertTrue(login.findViewById(R.id.btn_send_login).isClickable());
		type(R.id.et_password, "123456");
		tap(R.id.btn_send_login);
		assertTrue(toast("登录成功！"));
		// Login must return to the same main activity instance, not a new one.
		assertEquals(main, await(MainActivity.class));
		assertEquals(1, App.getInstance().getLoginUid());
		assertTrue(shows(main, "老司机阿伟"));
		// the personal counters come from /api/user/mine, which needs the session token
		String feeds = String.valueOf(host.server.store.count("feeds", f -> f.getLongValue("userId") == 1));
		assertTrue(host.runUntil(() -> feeds.equals(((android.widget.TextView) main.findViewById(R.id.tv_feed_num)).getText().toString()), 3000));
		assertTrue(shows(main, "LV5"));
	}

	@Test
	public void unknownAccountIsRefused() {
		personalTab();
		tap(R.id.tv_login);
		type(R.id.et_phone, "13999999999");
		type(R.id.et_password, "123456");
		tap(R.id.btn_send_login);
		assertTrue(toast("手机号不存在"));
		// An account name that is not all digits gets the user-name refusal instead of the phone
		// one.
		type(R.id.et_phone, "nobody2026");
		tap(R.id.btn_send_login);
		assertTrue(toast("用户名不存在"));
		assertFalse(App.getInstance().isLoggedIn());
	}

	@Test
	public void anEndedSessionIsRefusedAndTheAppAsksToSignInAgain() {
		host.signIn(1);
		MainActivity main = personalTab();
		assertTrue(host.runUntil(() -> shows(main, "LV5"), 3000));
		host.server.logout(DesUtil.decrypt("YOUR_DES_KEY", App.getInstance().getPref("private_token")));
		// back from another screen, the personal tab asks for its counters again
		tap(R.id.tv_setting);
		// Finishing the settings screen brings the main screen back. Its counter request now fails
		// against the ended session and opens login.
		await(SettingActivity.class).finish();
		await(LoginActivity.class);
		assertFalse(App.getInstance().isLoggedIn());
		assertEquals(View.VISIBLE, host.top().findViewById(R.id.btn_send_login).getVisibility());
	}
}
