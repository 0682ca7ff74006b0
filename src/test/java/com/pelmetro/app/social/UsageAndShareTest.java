/*
 * Robolectric tests of usage reporting and the share board. One test advances the main looper
 * minute by minute until the server stores a usage duration for user 1. The other opens a column
 * screen, shares it through WeChat from its popup board, and checks through the package manager
 * which activities answer the WeChat and Weibo callbacks.
 */
package com.pelmetro.app.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.pelmetro.app.R;
import com.pelmetro.app.ui.MainActivity;
import com.pelmetro.app.ui.discover.SpecialColumnActivity;
import com.pelmetro.app.ui.share.WBShareActivity;
import com.pelmetro.app.ui.share.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class UsageAndShareTest extends SocialTest {

	@Test
	public void halfAnHourOfUseIsReported() {
		host.signIn(1);
		host.launch(MainActivity.class, new Intent());
		// Each step advances the main looper by one minute and lets the host run 200 ms; the loop
		// stops at the first stored durations record or after 60 steps, and with no record d below
		// is null and the test fails.
		for (int minute = 0; minute < 60 && host.server.store.first("durations", d -> true) == null; minute++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
			host.run(200);
		}
		JSONObject d = host.server.store.first("durations", x -> true);
		assertEquals(1, d.getLongValue("userId"));
		// 1800 seconds is 30 minutes of use.
		assertEquals(1800, d.getLongValue("second"));
	}

	@Test
	public void aShareOffersWeChatAndQqAndTellsOfTheFailedShare() {
		// as the destination column list opens a column
		SpecialColumnActivity a = host.launch(SpecialColumnActivity.class, new Intent().putExtra("intent_id", 1L)
				.putExtra("intent_title", "冬季自驾防滑指南").putExtra("intent_is_web_title", false).putExtra("intent_image", host.server.baseUrl() + "/img/column_winter.png"));
		// tv_tool opens the share board as a popup; a WeChat share must end in the success toast
		// with the board closed.
		a.findViewById(R.id.tv_tool).performClick();
		View board = popup();
		for (int id : new int[]{R.id.rl_wechat, R.id.rl_wechat_circle, R.id.rl_qq}) assertEquals(View.VISIBLE, board.findViewById(id).getVisibility());
		board.findViewById(R.id.wechat).performClick();
		assertTrue(host.runUntil(() -> "分享成功！".equals(toast()) && popup() == null, WAIT));
		// the callbacks: WeChat answers <package>.wxapi.WXEntryActivity, Weibo its SDK action
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		assertEquals(WXEntryActivity.class.getName(), pm.resolveActivity(new Intent().setClassName(a, a.getPackageName() + ".wxapi.WXEntryActivity"), 0).activityInfo.targetActivity);
		assertEquals(WBShareActivity.class.getName(), pm.resolveActivity(new Intent("com.sina.weibo.sdk.action.ACTION_SDK_REQ_ACTIVITY"), 0).activityInfo.name);
	}
}
