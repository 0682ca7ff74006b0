/*
 * Robolectric tests of the screens that list travels, each comparing the shown titles, in order,
 * with the fixture's three trips. They cover sorting by views, the drive screen's filtered tabs,
 * the signed-in user's created and joined trips, and another user's created ones.
 */
package com.pelmetro.app.travels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.pelmetro.app.AppHost;
import com.pelmetro.app.R;
import com.pelmetro.app.ui.discover.travels.DriveTravelsActivity;
import com.pelmetro.app.ui.travels.TravelsDetailActivity;
import com.pelmetro.app.ui.travels.TravelsListActivity;
import com.pelmetro.app.ui.travels.UserTravelsActivity;
import com.pelmetro.app.ui.user.MyTravelsActivity;
import com.pelmetro.app.ui.travels.TravelsCreateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TravelsListTest extends TravelsBase {

	@Test
	public void allTravelsSortByViewsAndOpenOne() {
		TravelsListActivity list = host.launch(TravelsListActivity.class, new Intent());
		ListView lv = list.findViewById(R.id.listView);
		shows(list, "洱海环湖三日");
		assertEquals("[西湖边的慢时光, 洱海环湖三日, 带娃冬游八达岭]", titles(lv).toString());
		click(list, R.id.tv_tool);
		// Choosing 最热 moves 洱海环湖三日 ahead of 西湖边的慢时光, so the poll waits for the reordered list.
		menu("最热");
		assertTrue(host.runUntil(() -> titles(lv).toString().equals("[洱海环湖三日, 西湖边的慢时光, 带娃冬游八达岭]"), W));
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		TravelsDetailActivity detail = await(TravelsDetailActivity.class);
		// The top row after the sort opens travels id 2, which is 洱海环湖三日 in the other tests.
		assertEquals(2, detail.getIntent().getLongExtra("intent_travels_id", 0));
	}

	@Test
	public void driveTravelsTabsFilterOnTheWayAndEssence() {
		DriveTravelsActivity drive = host.launch(DriveTravelsActivity.class, new Intent());
		shows(drive, "西湖边的慢时光");
		// The expected text is three lists in a row: two filtered to one trip each, then one with
		// all three titles.
		assertTrue(host.runUntil(() -> titles(drive).equals("[西湖边的慢时光][洱海环湖三日][西湖边的慢时光, 洱海环湖三日, 带娃冬游八达岭]"), W));
	}

	@Test
	public void myTravelsListCreatedAndJoinedOnes() {
		host.signIn(2);
		MyTravelsActivity my = host.launch(MyTravelsActivity.class, new Intent());
		shows(my, "西湖边的慢时光");
		// User 2 created 西湖边的慢时光 and is a member of 洱海环湖三日. Both appear here, but only the first
		// appears on the user screen below.
		assertEquals("[西湖边的慢时光, 洱海环湖三日]", titles(my));
		click(my, R.id.tv_tool);
		await(TravelsCreateActivity.class);
	}

	@Test
	public void userTravelsListWhatTheUserCreated() {
		UserTravelsActivity u = host.launch(UserTravelsActivity.class, new Intent().putExtra("intent_target_user_id", 2L));
		shows(u, "西湖边的慢时光");
		assertEquals("[西湖边的慢时光]", titles(u));
	}
}
