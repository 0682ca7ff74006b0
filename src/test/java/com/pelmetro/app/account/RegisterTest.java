/*
 * Registers through the login screen's register link, either by phone with an SMS check code or by
 * mail or user name, and checks the new store record and the login id. Two tests feed each form
 * one mistake at a time, each answered by its own toast. The phone test ends with a valid entry
 * that succeeds; the name test ends with no one signed in.
 */
package com.pelmetro.app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.pelmetro.app.R;
import com.pelmetro.app.core.App;
import com.pelmetro.app.ui.MainActivity;
import com.pelmetro.app.ui.user.LoginActivity;
import com.pelmetro.app.ui.user.RegisterActivity;

import org.junit.Test;

public class RegisterTest extends AccountRun {

	private RegisterActivity openRegister() {
		personalTab();
		tap(R.id.tv_login);
		await(LoginActivity.class);
		tap(R.id.tv_register);
		return await(RegisterActivity.class);
	}

	@Test
	public void phoneCodeAndPasswordMakeAnAccountAndSignIn() {
		openRegister();
		type(R.id.et_phone, "13912345678");
		tap(R.id.btn_send_code);
		assertTrue(toast("验证码已成功发送！"));
		type(R.id.et_code, smsCode("13912345678"));
		type(R.id.et_password, "secret88");
		tap(R.id.btn_send_register);
		await(MainActivity.class);
		JSONObject u = host.server.store.first("users", x -> "13912345678".equals(x.getString("telPhone")));
		assertNotNull(u);
		assertEquals(u.getLongValue("id"), App.getInstance().getLoginUid());
	}

	@Test
	public void mailOrUserNameAndPasswordMakeAnAccount() {
		openRegister();
		// Switches to the other form. The mail or user name is still typed into et_phone.
		tap(R.id.tv_other);
		type(R.id.et_phone, "lu.xiao@example.com");
		type(R.id.et_password, "secret88");
		tap(R.id.btn_send_register);
		await(MainActivity.class);
		assertEquals("lu.xiao@example.com", user(App.getInstance().getLoginUid()).getString("email"));
	}

	@Test
	public void phoneFormRefusesEachMistake() {
		RegisterActivity reg = openRegister();
		tap(R.id.btn_send_code);
		assertTrue(toast("请输入手机号！"));
		// Ten digits, one short of a phone number, so the format is refused.
		type(R.id.et_phone, "1391234567");
		tap(R.id.btn_send_code);
		assertTrue(toast("手机号格式错误！"));
		type(R.id.et_phone, "13800000001");
		tap(R.id.btn_send_code);
		// This number belongs to an existing seeded user, so it is taken.
		assertTrue(toast("手机号已被占用"));
		type(R.id.et_phone, "13912345678");
		tap(R.id.btn_send_code);
		String code = smsCode("13912345678");
		// Sending again right after a code was sent is refused as too frequent.
		tap(R.id.btn_send_code);
		assertTrue(toast("请求频繁，请稍后再试！"));
		// A four-digit code gets a format refusal. A well-formed but wrong five-digit code gets a
		// different one below.
		type(R.id.et_code, "1234");
		type(R.id.et_password, "secret88");
		tap(R.id.btn_send_register);
		assertTrue(toast("验证码错误！"));
		// Chosen to differ from the sent code: 54321 if the code is 12345, and 12345 otherwise.
		type(R.id.et_code, code.equals("12345") ? "54321" : "12345");
		tap(R.id.btn_send_register);
		assertTrue(toast("无效的验证码"));
		type(R.id.et_code, code);
		type(R.id.et_password, "short");
		tap(R.id.btn_send_register);
		// A five-letter password is refused, and no login may have happened yet.
		assertTrue(toast("密码格式错误！"));
		assertFalse(App.getInstance().isLoggedIn());
		type(R.id.et_password, "secret88");
		tap(R.id.btn_send_register);
		await(MainActivity.class);
	}

	@Test
	public void nameFormRefusesEachMistake() {
		openRegister();
		tap(R.id.tv_other);
		type(R.id.et_password, "secret88");
		tap(R.id.btn_send_register);
		assertTrue(toast("请输入用户名！"));
		// A name made only of digits is refused.
		type(R.id.et_phone, "20240101");
		tap(R.id.btn_send_register);
		assertTrue(toast("用户名不能为纯数字！"));
		type(R.id.et_phone, "lu");
		tap(R.id.btn_send_register);
		assertTrue(toast("用户名长度为6-24位！"));
		// Gives user 2 this name directly in the store, so the taken-name check has a match.
		host.server.store.get("users", 2).put("userName", "xiaolu2026");
		type(R.id.et_phone, "xiaolu2026");
		tap(R.id.btn_send_register);
		assertTrue(toast("用户名已被占用"));
		assertFalse(App.getInstance().isLoggedIn());
	}
}
