/*
 * Robolectric tests of leaving a trip's team from the member screen, checked against the member
 * rows in the server store. When a member leaves, the row is removed and the app returns to the
 * main screen. When an outsider tries, a toast refuses it and the row stays.
 */
package com.pelmetro.app.travels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.pelmetro.app.R;
import com.pelmetro.app.ui.MainActivity;
import com.pelmetro.app.ui.travels.TravelsDetailActivity;
import com.pelmetro.app.ui.travels.TravelsMemberActivity;
import com.pelmetro.app.ui.travels.TravelsPrefaceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TravelsMemberTest extends TravelsBase {

	@Test
	public void aMemberSeesTheTeamAndLeavesIt() {
		host.signIn(2);
		TravelsDetailActivity d = host.launch(TravelsDetailActivity.class, new Intent().putExtra("intent_travels_id", 2L));
		assertTrue(host.runUntil(() -> d.findViewById(R.id.ll_btn).isShown(), W));
		click(d, R.id.btn_edit);
		TravelsPrefaceActivity p = await(TravelsPrefaceActivity.class);
		shows(p, "成员2人");
		click(p, R.id.tv_members_count);
		TravelsMemberActivity m = await(TravelsMemberActivity.class);
		shows(m, "老司机阿伟");
		shows(m, "小鹿在路上");
		click(m, R.id.btn_exit_group);
		Dialog confirm = ShadowDialog.getLatestDialog();
		View ok = byText(confirm.getWindow().getDecorView(), "确定");
		ok.performClick();
		await(MainActivity.class);
		// The fixture holds one member row for travels 2, so user 2 leaving empties it. The second
		// test expects that same row to remain.
		assertEquals(0, host.server.store.count("travelsMembers", x -> x.getLongValue("travelsId") == 2));
		// Matches the parameter name exactly as the request log records it.
		assertTrue(log("/api/travels/member/update").contains("travlesId=2"));
	}

	@Test
	public void someoneOutsideTheTeamCannotLeaveIt() {
		host.signIn(4);
		// Opened directly with record 2 as a Travels entity, skipping the detail and preface
		// screens.
		TravelsMemberActivity m = host.launch(TravelsMemberActivity.class, new Intent().putExtra("TravelsLogic.KEY_TRAVELS",
				com.alibaba.fastjson.JSON.toJavaObject(rec("travels", 2), com.pelmetro.app.entity.Travels.class)));
		shows(m, "小鹿在路上");
		click(m, R.id.btn_exit_group);
		byText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
		assertTrue(host.runUntil(() -> "无效的参数".equals(toast()), W));
		assertEquals(1, host.server.store.count("travelsMembers", x -> x.getLongValue("travelsId") == 2));
	}
}
