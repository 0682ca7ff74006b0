/*
 * Robolectric tests of the travels creation form, filled through the picker helpers of
 * TravelsBase. A full form creates a travels record plus a member row and opens the publish
 * screen. Each missing field stops the submit with its own toast before any request. A signed-out
 * submit shows the refusal the server sends back.
 */
package com.pelmetro.app.travels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import com.alibaba.fastjson.JSONObject;
import com.pelmetro.app.AppHost;
import com.pelmetro.app.R;
import com.pelmetro.app.entity.Friend;
import com.pelmetro.app.ui.friend.FriendsInviteActivity;
import com.pelmetro.app.ui.travels.TravelsCreateActivity;
import com.pelmetro.app.ui.travels.TravelsPublishActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TravelsCreateTest extends TravelsBase {

	@Test
	public void createWithTagFriendAndTripThenWriteIntoIt() {
		host.signIn(1);
		// pickPlace adds each place at the device position, so a position is set first.
		host.locateAt(30.0, 101.0);
		TravelsCreateActivity form = host.launch(TravelsCreateActivity.class, new Intent());
		type(form, R.id.et_travels_title, "川西小环线");
		click(form, R.id.travels_tag);
		pickTag("自驾");
		shows(form, "自驾");
		GridView friends = form.findViewById(R.id.sc_invitefriend);
		// Grid position 1 opens the friend picker, whose result is set by hand with friend 2 in
		// intent_list; the form must then show that nickname.
		friends.performItemClick(null, 1, 0);
		// the friends list is the social part's; here the picker hands back what a user picks in it
		Activity invite = await(FriendsInviteActivity.class);
		Friend f = new Friend();
		f.setId(2);
		f.setNickName("小鹿在路上");
		f.setAvatarImg(host.server.baseUrl() + "/img/avatar_2.png");
		ArrayList<Friend> picked = new ArrayList<>();
		picked.add(f);
		invite.setResult(Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("intent_list", picked));
		invite.finish();
		shows(form, "小鹿在路上");
		click(form, R.id.tv_open);
		click(form, R.id.tv_selector_date);
		pickDates();
		click(form, R.id.tv_start_location);
		pickPlace("康定");
		click(form, R.id.tv_end_location);
		pickPlace("稻城");
		shows(form, "稻城");
		// Submitting stores the travels and opens the publish screen. The newest travels record is
		// then checked field by field, with onTheWay 1 after tv_open was clicked. Its dates must
		// end in -20 and -22, whatever month the date screen showed first.
		click(form, R.id.tv_tool);
		TravelsPublishActivity publish = await(TravelsPublishActivity.class);
		shows(publish, "川西小环线");
		List<JSONObject> travels = all("travels");
		JSONObject t = travels.get(travels.size() - 1);
		assertEquals("川西小环线|自驾|1|1|康定|稻城", t.getString("title") + "|" + t.getString("tags") + "|" + t.get("creatorId") + "|"
				+ t.get("onTheWay") + "|" + t.get("startLocation") + "|" + t.get("endLocation"));
		assertTrue(t.getString("startDate"), t.getString("startDate").endsWith("-20") && t.getString("endDate").endsWith("-22"));
		// Exactly one travelsMembers row links the new travels to the invited user 2.
		assertEquals(1, host.server.store.count("travelsMembers", m -> m.getLongValue("travelsId") == t.getLongValue("id") && m.getLongValue("userId") == 2));
	}

	@Test
	public void eachMissingFieldStopsTheForm() {
		host.signIn(1);
		TravelsCreateActivity form = host.launch(TravelsCreateActivity.class, new Intent());
		// Each submit shows the toast of the first field still missing: title, tag, start date
		// (asked once tv_open has been clicked), then start location.
		click(form, R.id.tv_tool);
		assertEquals("游记名称不能为空", toast());
		type(form, R.id.et_travels_title, "川西小环线");
		click(form, R.id.tv_tool);
		assertEquals("请添加标签", toast());
		click(form, R.id.travels_tag);
		pickTag("自驾");
		click(form, R.id.tv_open);
		click(form, R.id.tv_tool);
		assertEquals("请选择出发日期", toast());
		click(form, R.id.tv_selector_date);
		pickDates();
		click(form, R.id.tv_tool);
		assertEquals("请选择出发地点", toast());
		assertEquals("", log("/api/travels/create"));
	}

	@Test
	public void aRefusedCreateShowsTheServersMessage() {
		// No sign-in here. Title and tag are enough for the form to send its create request, the
		// server answers code 1000, and the toast shows its message.
		TravelsCreateActivity form = host.launch(TravelsCreateActivity.class, new Intent());
		type(form, R.id.et_travels_title, "川西小环线");
		click(form, R.id.travels_tag);
		pickTag("自驾");
		click(form, R.id.tv_tool);
		boolean shown = host.runUntil(() -> "用户未登录".equals(toast()), W);
		assertTrue(shown);
		assertTrue(log("/api/travels/create").contains("-> 1000"));
	}
}
