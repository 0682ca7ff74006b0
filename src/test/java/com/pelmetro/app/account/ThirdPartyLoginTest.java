/*
 * Signs in through each of the login screen's three third-party buttons and checks the user each
 * one creates in the store: its openType and, for two of them, a nickname prefix. Different
 * accounts must get different uids. Signing in again with the first account must return the uid
 * made the first time.
 */
package com.pelmetro.app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.pelmetro.app.R;
import com.pelmetro.app.core.App;
import com.pelmetro.app.ui.MainActivity;
import com.pelmetro.app.ui.user.LoginActivity;

import org.junit.Test;

public class ThirdPartyLoginTest extends AccountRun {

	/**
	 * Taps the given button id on the login screen, requires the success toast and the main
	 * screen, and returns the uid the app now holds.
	 */
	private long signInWith(int button) {
		await(LoginActivity.class);
		tap(button);
		assertTrue(toast("登录成功！"));
		await(MainActivity.class);
		return App.getInstance().getLoginUid();
	}

	@Test
	public void weChatQqAndWeiboSignInGoThroughTheirServicesToTheSameEndpoint() {
		personalTab();
		tap(R.id.tv_login);
		long weixin = signInWith(R.id.iv_login_wexin);
		JSONObject u = user(weixin);
		assertEquals("weixin", u.getString("openType"));
		assertTrue(u.getString("nickName").startsWith("WEIXIN用户"));
		// Each sign-in ends on the main screen, so the login screen is launched again for the next
		// account.
		host.launch(LoginActivity.class, new Intent());
		long qq = signInWith(R.id.iv_login_qq);
		assertEquals("qq", user(qq).getString("openType"));
		host.launch(LoginActivity.class, new Intent());
		long weibo = signInWith(R.id.iv_login_weibo);
		assertEquals("weibo", user(weibo).getString("openType"));
		assertTrue(user(weibo).getString("nickName").startsWith("微博用户"));
		assertNotEquals(qq, weibo);
		assertNotEquals(weixin, qq);
		// the same account signs in to the user it made the first time
		host.launch(LoginActivity.class, new Intent());
		assertEquals(weixin, signInWith(R.id.iv_login_wexin));
	}
}
