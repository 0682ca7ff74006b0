/*
 * Follows a new account's first run through the profile completion screen for a user inserted
 * straight into the server's store. The main test opens the post-registration guide popup and then
 * triggers each required-field check in turn: the nickname, its length rule, and the gender. Next
 * comes the avatar flow of album pick, crop request and upload, and finally a save that returns to
 * the main screen. The second test cancels the crop and expects no upload-failure toast.
 */
package com.pelmetro.app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.alibaba.fastjson.JSONObject;
import com.pelmetro.app.R;
import com.pelmetro.app.ui.MainActivity;
import com.pelmetro.app.ui.user.CompleteUserinfoActivity;
import com.pelmetro.app.ui.user.UserEditActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CompleteProfileTest extends AccountRun {

	@Test
	public void guideAfterSignUpLeadsToProfileWithNicknameGenderAndAvatar() {
		JSONObject u = newUser("13912345678");
		host.signIn(u.getLongValue("id"));
		MainActivity main = host.launch(MainActivity.class, new Intent());
		// what RegisterActivity starts on success; the main screen is single-task
		main.startActivity(new Intent(main, MainActivity.class).putExtra("FirstRegis", true));
		// Gives the main screen time to handle the new intent and show its guide before the popup
		// is read.
		host.run(200);
		// The guide is a popup window, not a dialog, so it is reached through the application
		// shadow's latest popup.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.iv_act_ui_alphahint_guide).performClick();
		CompleteUserinfoActivity complete = await(CompleteUserinfoActivity.class);

		tap(R.id.tv_tool);
		assertTrue(toast("请填写昵称"));
		tap(R.id.rl_nickname);
		await(UserEditActivity.class);
		type(R.id.et_input, "山");
		tap(R.id.tv_tool);
		// A one-character nickname breaks the 2-to-20 character rule that the toast states.
		assertTrue(toast("昵称为2至20个字"));
		type(R.id.et_input, "山路小鹿");
		tap(R.id.tv_tool);
		assertTrue(shows(complete, "山路小鹿"));
		tap(R.id.tv_tool);
		assertTrue(toast("请选择性别"));
		tap(R.id.rl_gender);
		ShadowDialog.getLatestDialog().findViewById(R.id.rll_gender_woman).performClick();

		tap(R.id.rl_user_avatar);
		// The first item of the picture-source dialog makes the screen send an intent outside the
		// app. The host records that intent last in host.outside.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		host.run(100);
		Intent gallery = host.outside.get(host.outside.size() - 1);
		// Answers the gallery request with a media URI, which leads the screen to send a crop
		// request next.
		shadowOf(complete).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		host.run(100);
		Intent crop = host.outside.get(host.outside.size() - 1);
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// Creates the file the crop intent names as its output, so the upload after a successful
		// result has a picture to read.
		Pictures.write(crop.getParcelableExtra("output"));
		shadowOf(complete).receiveResult(crop, Activity.RESULT_OK, null);
		assertTrue(toast("上传成功"));
		// Strips everything before /img/, so the check only asks that the avatar path no longer
		// ends in the default set by newUser.
		assertNotEquals("/img/avatar_default.png", u.getString("avatarImg").replaceAll("^.*(/img/)", "$1"));

		tap(R.id.tv_tool);
		await(MainActivity.class);
		assertEquals("山路小鹿", u.getString("nickName"));
		// The woman option must be stored as gender 2.
		assertEquals(2, u.getIntValue("gender"));
	}

	@Test
	public void aCancelledCropUploadsNothing() {
		host.signIn(newUser("13912345678").getLongValue("id"));
		CompleteUserinfoActivity complete = host.launch(CompleteUserinfoActivity.class, new Intent());
		tap(R.id.rl_user_avatar);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		host.run(100);
		shadowOf(complete).receiveResult(host.outside.get(host.outside.size() - 1), Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		host.run(100);
		// Cancels the crop. Even after 500 ms of clock time, no upload-failure toast may have been
		// shown.
		shadowOf(complete).receiveResult(host.outside.get(host.outside.size() - 1), Activity.RESULT_CANCELED, null);
		host.run(500);
		assertFalse(ShadowToast.showedToast("上传失败"));
	}

	/**
	 * Adds a user in the state a phone registration would leave. The nickname takes the phone's
	 * last four digits, so 13912345678 gives substring(7) = "5678". The avatar and background are
	 * the defaults under the server's base URL.
	 */
	private JSONObject newUser(String phone) {
		JSONObject u = new JSONObject();
		u.put("userName", phone);
		u.put("telPhone", phone);
		u.put("nickName", "车友" + phone.substring(7));
		u.put("password", "secret88");
		u.put("avatarImg", host.server.baseUrl() + "/img/avatar_default.png");
		u.put("backgroundImg", host.server.baseUrl() + "/img/bg_default.png");
		return host.server.store.add("users", u);
	}
}
