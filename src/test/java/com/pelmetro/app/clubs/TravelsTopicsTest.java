/*
 * Starts from the club home screen and follows two of its entries. home(user) signs in and waits
 * for a travel title. The travels test collects and uncollects a travel from its row, then picks
 * the views sort and checks the request query rather than the list order. The topics test opens a
 * hot topic, checks that a post avatar loaded, and checks the topic's stored visit count.
 */
package com.pelmetro.app.clubs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmetro.app.R;
import com.pelmetro.app.ui.drivingclub.*;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

public class TravelsTopicsTest extends ClubRun {

	private ClubHomeActivity home(long user) {
		host.signIn(user);
		ClubHomeActivity home = host.launch(ClubHomeActivity.class, new Intent());
		assertTrue(shows(home, "洱海环湖三日"));
		return home;
	}

	@Test
	public void clubTravelsAreSortedCollectedAndUncollected() {
		home(2);
		tap(R.id.tv_btn_travels);
		DrivingClubTravelsListActivity travels = await(DrivingClubTravelsListActivity.class);
		AdapterView<?> list = list(travels);
		// The travel must be at row 0 before its collect control is used.
		assertTrue(until(() -> row(list, "西湖边的慢时光") == 0));
		TextView likes = rowView(list, "西湖边的慢时光").findViewById(R.id.tv_likes);
		likes.performClick();
		assertTrue(toast("收藏成功"));
		// Collecting stores one record for user 2 with itemId 3. Uncollecting leaves no collection
		// for user 2.
		assertEquals(1, table("collections", c -> c.getLongValue("userId") == 2 && c.getLongValue("itemId") == 3).size());
		// The row view is fetched again, because the list may have replaced its children after the
		// first reply.
		rowView(list, "西湖边的慢时光").findViewById(R.id.tv_likes).performClick();
		assertTrue(toast("取消收藏成功"));
		assertEquals(0, table("collections", c -> c.getLongValue("userId") == 2).size());
		tap(R.id.tv_tool);
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_sort_views).performClick();
		// Only the sortType=1 query in a request is checked, not the order of the list.
		assertTrue(asked("sortType=1"));
	}

	@Test
	public void hotTopicsLeadToATopicAndItsPosts() {
		home(2);
		tap(R.id.tv_club_thread);
		TopicListActivity topics = await(TopicListActivity.class);
		AdapterView<?> list = list(topics);
		pick(list, "亲子路线");
		TopicDetailActivity topic = await(TopicDetailActivity.class);
		assertTrue(shows(topic, "#亲子路线#"));
		assertTrue(shows(topic, "冰面很厚"));
		ImageView avatar = rowView(list(topic), "#亲子路线#冰面很厚，孩子玩得很开心。").findViewById(R.id.civ_avatar);
		// The avatar counts as loaded once it has a drawable that was not created from
		// R.mipmap.bg_no_pic.
		assertTrue(until(() -> avatar.getDrawable() != null && Shadows.shadowOf(avatar.getDrawable()).getCreatedFromResId() != R.mipmap.bg_no_pic));
		// The stored visitCount must read 13 after this visit.
		assertEquals(13, record("clubTopics", 1).getIntValue("visitCount"));
	}
}
