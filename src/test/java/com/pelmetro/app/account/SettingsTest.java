/*
 * Drives the settings screen through the shared AccountRun helpers and checks each result where it
 * lands: in the app's preferences, in the fake server's store, or among the intents that leave the
 * app. One test works through the switches, the share setting, clearing the cache and sending
 * feedback. Another follows the version row to the update screen until the downloaded package is
 * handed to a view intent. The last logs out and checks that the personal tab falls back to
 * sign-in.
 */
package com.pelmetro.app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.pelmetro.app.R;
import com.pelmetro.app.core.App;
import com.pelmetro.app.core.AppStorage;
import com.pelmetro.app.ui.MainActivity;
import com.pelmetro.app.ui.common.UpdateActivity;
import com.pelmetro.app.ui.setting.ReportActivity;
import com.pelmetro.app.ui.setting.SettingActivity;
import com.pelmetro.app.ui.setting.ShareSettingActivity;
import com.pelmetro.app.ui.user.LoginActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.zip.ZipFile;

public class SettingsTest extends AccountRun {

	/**
	 * Settings is reached only through the personal tab's row, and the method returns once
	 * SettingActivity is the screen on top.
	 */
	private SettingActivity openSettings() {
		personalTab();
		tap(R.id.tv_setting);
		return await(SettingActivity.class);
	}

	@Test
	public void switchesShareSettingsCacheAndFeedback() {
		host.signIn(2);
		openSettings();
		// The notice switch starts at "1", and a single tap must flip it to "0"; the run-record
		// switch is checked only after its tap.
		assertEquals("1", App.getInstance().getPref("cache.is_notice"));
		tap(R.id.toggle_setting_notice);
		tap(R.id.toggle_setting_runrecord);
		assertEquals("0", App.getInstance().getPref("cache.is_notice"));
		assertEquals("0", App.getInstance().getPref("cache.is_update_runrecord"));

		tap(R.id.tv_setting_share);
		await(ShareSettingActivity.class);
		tap(R.id.cb_share_sina);
		assertEquals("1", App.getInstance().getPref("setting_share_sina"));
		tap(R.id.btn_back);
		// Waits for settings to be on top again, so the following taps do not land on the share
		// screen while it closes.
		await(SettingActivity.class);

		tap(R.id.tv_setting_clear);
		// The clear-cache confirmation is a dialog, so its button is found by its text in the
		// dialog's own view tree rather than on the top screen.
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
		assertTrue(toast("缓存清除成功"));

		tap(R.id.tv_setting_feedback);
		await(ReportActivity.class);
		// The first submit has empty content and must be refused with a toast before the fields
		// are filled in.
		tap(R.id.tv_tool);
		assertTrue(toast("意见内容不能为空！"));
		type(R.id.et_desc, "希望能导出行车记录");
		type(R.id.et_phone, "13800000002");
		tap(R.id.tv_tool);
		assertTrue(toast("意见反馈提交成功！"));
		await(SettingActivity.class);
		// Only the first stored feedback is read; it must carry the typed content and the
		// signed-in user's id, 2.
		JSONObject feedback = host.server.store.all("feedbacks").get(0);
		assertEquals("希望能导出行车记录", feedback.getString("content"));
		assertEquals(2, feedback.getIntValue("userId"));
	}

	@Test
	public void aNewerVersionIsOfferedAndItsPackageDownloaded() throws Exception {
		host.bindServices();
		SettingActivity settings = openSettings();
		// The settings row must already announce a newer version before it is tapped.
		assertTrue(shows(settings, "有新版本"));
		tap(R.id.tv_setting_version);
		UpdateActivity update = await(UpdateActivity.class);
		assertTrue(shows(update, "新增会员等级"));
		tap(R.id.tv_btn_confirm);
		File apk = new File(AppStorage.downloadDir, "pelmetro-1.1.apk");
		// the download ends in the system installer, started on the file
		assertTrue(host.runUntil(() -> installer() != null, 5000));
		// Compares paths, so the view intent must point at exactly the expected file in the
		// download directory.
		assertEquals(apk.getPath(), installer().getData().getPath());
		// Opening the file as a zip with a version.txt entry shows a full package was written, not
		// just an intent sent.
		try (ZipFile zip = new ZipFile(apk)) {
			assertTrue(zip.getEntry("version.txt") != null);
		}
	}

	@Test
	public void loggingOutEndsTheSessionAndTheLevelAsksToSignIn() {
		host.signIn(2);
		openSettings();
		tap(R.id.btn_logout);
		MainActivity main = await(MainActivity.class);
		assertTrue(shows(main, "登录/注册"));
		// A login uid of 0 after logout means no user is signed in.
		assertEquals(0, App.getInstance().getLoginUid());
		// Signed out, the level row must lead to the login screen.
		tap(R.id.ll_level);
		await(LoginActivity.class);
	}

	/**
	 * Returns the first ACTION_VIEW intent the host recorded as leaving the app, or null while
	 * there is none; the runUntil above polls it.
	 */
	private Intent installer() {
		for (Intent i : host.outside) {
			if (Intent.ACTION_VIEW.equals(i.getAction())) return i;
		}
		return null;
	}

	/**
	 * Walks the view tree depth first and clicks every TextView whose text equals the given text
	 * exactly, so duplicates are all clicked; host.run(100) follows each view visited.
	 */
	private void click(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			root.performClick();
		} else if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				click(((ViewGroup) root).getChildAt(i), text);
			}
		}
		host.run(100);
	}
}
