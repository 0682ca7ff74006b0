/*
 * Covers the password reset reached through the login screen's forget link. A check code read from
 * the server's SMS log sets a new password, which then signs in as user 2. An unknown phone and a
 * wrong code are refused, and the stored password stays as it was.
 */
package com.pelmetro.app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelmetro.app.R;
import com.pelmetro.app.core.App;
import com.pelmetro.app.ui.MainActivity;
import com.pelmetro.app.ui.user.ForgetActivity;
import com.pelmetro.app.ui.user.LoginActivity;

import org.junit.Test;

public class ForgetPasswordTest extends AccountRun {

	private void openForget() {
		personalTab();
		tap(R.id.tv_login);
		await(LoginActivity.class);
		tap(R.id.tv_forget);
		await(ForgetActivity.class);
	}

	@Test
	public void aCheckCodeSetsANewPasswordToSignInWith() {
		openForget();
		type(R.id.et_phone, "13800000002");
		tap(R.id.btn_send_code);
		assertTrue(toast("验证码已成功发送！"));
		type(R.id.et_code, smsCode("13800000002"));
		type(R.id.et_password, "newpass99");
		tap(R.id.btn_reset);
		assertTrue(toast("密码重置成功！"));
		await(LoginActivity.class);
		type(R.id.et_phone, "13800000002");
		type(R.id.et_password, "newpass99");
		tap(R.id.btn_send_login);
		await(MainActivity.class);
		assertEquals(2, App.getInstance().getLoginUid());
	}

	@Test
	public void unknownPhoneAndWrongCodeAreRefused() {
		openForget();
		type(R.id.et_phone, "13999999999");
		tap(R.id.btn_send_code);
		assertTrue(toast("手机号不存在"));
		type(R.id.et_phone, "13800000002");
		tap(R.id.btn_send_code);
		String code = smsCode("13800000002");
		// Uses a five-digit code that can never match the one sent: if the sent code is 12345, the
		// test types 54321, and otherwise 12345.
		type(R.id.et_code, code.equals("12345") ? "54321" : "12345");
		type(R.id.et_password, "newpass99");
		tap(R.id.btn_reset);
		assertTrue(toast("无效的验证码"));
		// After the refusal the reset button must be clickable again.
		assertTrue(host.top().findViewById(R.id.btn_reset).isClickable());
		assertEquals("123456", user(2).getString("password"));
	}
}
