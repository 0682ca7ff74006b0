package com.pelmetro.app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.pelmetro.app.R;
import com.pelmetro.app.core.App;
import com.pelmetro.app.ui.MainActivity;
import com.pelmetro.app.ui.user.LoginActivity;

import org.junit.Test;

import java.lang.reflect.Method;

public class ThirdPartyLoginTest extends AccountRun {

	@Test
	public void weChatQqAndWeiboSignInGoThroughTheirServicesToTheSameEndpoint() throws Exception {
		personalTab();
		tap(R.id.tv_login);
		LoginActivity login = await(LoginActivity.class);
		// the stand-ins have no platform app: each sign-in is refused and the screen says so
		for (int id : new int[]{R.id.iv_login_wexin, R.id.iv_login_qq, R.id.iv_login_weibo}) {
			tap(id);
			assertTrue(toast("授权失败"));
		}
		assertFalse(App.getInstance().isLoggedIn());
		// what the screen does with the profile a platform hands back
		Method withProfile = LoginActivity.class.getDeclaredMethod("loginWithThirdParty", String.class, String.class, String.class, String.class);
		withProfile.setAccessible(true);
		withProfile.invoke(login, "oWx2026abc", "微信车友", host.server.baseUrl() + "/img/wx.png", "weixin");
		assertTrue(toast("登录成功！"));
		await(MainActivity.class);
		JSONObject u = user(App.getInstance().getLoginUid());
		assertEquals("微信车友", u.getString("nickName"));
		assertEquals("weixin", u.getString("openType"));
	}
}
