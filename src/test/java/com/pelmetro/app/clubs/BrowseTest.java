/*
 * Browses driving clubs as a user would: the all-clubs screen's city, hobby-tag and car-model
 * pages, the club home screen, the ranking, the discover tab, and a test-only activity that hosts
 * the club-home tab fragment. Lists are checked with ClubRun.row, which finds an item's position
 * through reflected name getters. Because data arrives from the fake server, those checks run
 * inside until. Joining and collecting are checked in the clubMembers and collections records of
 * the store.
 */
package com.pelmetro.app.clubs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.AdapterView;

import com.pelmetro.app.R;
import com.pelmetro.app.ui.MainActivity;
import com.pelmetro.app.ui.common.CitySelectActivity;
import com.pelmetro.app.ui.drivingclub.*;

import org.junit.Test;

public class BrowseTest extends ClubRun {

	@Test
	public void allClubsByCityHobbyAndCarModel() {
		host.locateAt(30.66, 104.06);
		MainActivity main = host.launch(MainActivity.class, new Intent());
		((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(2);
		// Lets the pager settle on page 2 before the city-club entry is looked up and clicked.
		host.run(300);
		main.findViewById(R.id.tv_city_club).performClick();
		DrivingClubAllActivity all = await(DrivingClubAllActivity.class);
		tap(R.id.tv_header_change);
		CitySelectActivity cities = await(CitySelectActivity.class);
		tap(R.id.error_layout);
		pick(cities.findViewById(R.id.ll_city), "成都");
		await(DrivingClubAllActivity.class);
		AdapterView<?> city = list(fragment(all, DrivingClubAllCityFragment.class).getView());
		// The city page must hold three rows with this club at position 1.
		assertTrue(until(() -> row(city, "川滇越野俱乐部") == 1 && city.getAdapter().getCount() == 3));
		// The other city's club must be absent (-1), so only clubs of the picked city are listed.
		assertEquals(-1, row(city, "京城自驾亲子团"));
		// The server log must show a request with cityId=4, so the picked city reached the query.
		assertTrue(asked("cityId=4"));

		// the hobby page groups clubs under their tags; a tag opens its list
		AdapterView<?> hobby = list(fragment(all, DrivingClubAllHobbyFragment.class).getView());
		assertTrue(until(() -> hobby.getAdapter().getCount() == 3 + 1));
		// rowView builds the row with the adapter's getView, and the tag header inside it opens
		// the list for that club's tag.
		rowView(hobby, "京城自驾亲子团").findViewById(R.id.tv_tag_header).performClick();
		DrivingClubListActivity tagged = await(DrivingClubListActivity.class);
		assertTrue(shows(tagged, "亲子"));
		// The tag list must hold exactly two clubs, with this one first.
		assertTrue(until(() -> row(list(tagged), "京城自驾亲子团") == 0 && list(tagged).getAdapter().getCount() == 2));
		tap(BACK);

		// a car model picked on the third page
		await(DrivingClubAllActivity.class);
		// The car-model page has its own change header, so it is found inside the fragment's view,
		// not by the activity's tv_header_change.
		fragment(all, DrivingClubAllCarModelFragment.class).getView().findViewById(R.id.tv_header_change).performClick();
		carModel("丰田", "普拉多");
		await(DrivingClubAllActivity.class);
		AdapterView<?> model = list(fragment(all, DrivingClubAllCarModelFragment.class).getView());
		// On the model page the club sits at position 1 of three rows.
		assertTrue(until(() -> row(model, "川滇越野俱乐部") == 1 && model.getAdapter().getCount() == 1 + 2));
	}

	@Test
	public void clubHomeShowsClubsAndTravelsAndLetsOneJoinAndCollect() {
		host.signIn(2);
		ClubHomeActivity home = host.launch(ClubHomeActivity.class, new Intent());
		AdapterView<?> hot = home.findViewById(R.id.gv_drivingclub_hot), recommended = home.findViewById(R.id.gv_drivingclub_recommend);
		AdapterView<?> travels = home.findViewById(R.id.gv_drivingclub_travels);
		assertTrue(until(() -> row(travels, "洱海环湖三日") == 0));
		assertEquals(0, row(hot, "川滇越野俱乐部"));
		assertEquals(0, row(recommended, "川滇越野俱乐部"));
		// The apply button belongs to a freshly built row view; its click must still act on that
		// club.
		rowView(recommended, "川滇越野俱乐部").findViewById(R.id.tv_btn_apply).performClick();
		assertTrue(toast("申请成功，请等待审核！"));
		// Right after applying, the membership record exists with status 0.
		assertEquals(0, member(2, 2).getIntValue("status"));
		rowView(travels, "洱海环湖三日").findViewById(R.id.tv_likes).performClick();
		assertTrue(toast("收藏成功"));
		// Exactly one collection record may exist for user 2 and item 2, so one tap stores one
		// collection.
		assertEquals(1, table("collections", c -> c.getLongValue("userId") == 2 && c.getLongValue("itemId") == 2).size());
		tap(R.id.tv_club_rank);
		assertTrue(shows(await(DrivingClubListActivity.class), "人气车友会"));
	}

	@Test
	public void theSelectionPageOpensTheRanking() {
		MainActivity main = host.launch(MainActivity.class, new Intent());
		((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(2);
		host.run(300);
		main.findViewById(R.id.btn_club).performClick();
		DrivingClubListActivity rank = await(DrivingClubListActivity.class);
		AdapterView<?> list = list(rank);
		// The ranking order is checked by position: this club first and the other second.
		assertTrue(until(() -> row(list, "川滇越野俱乐部") == 0 && row(list, "京城自驾亲子团") == 1));
	}

	@Test
	public void aTagListLeavesTheDiscoverTabsClubsAsTheyWere() {
		android.support.v4.app.FragmentActivity main = discover();
		AdapterView<?> clubs = list(fragment(main, com.pelmetro.app.ui.discover.DiscoverClubFragment.class).getView());
		// The discover list's positions are recorded before the tag list is launched.
		assertTrue(until(() -> row(clubs, "川滇越野俱乐部") == 1 && row(clubs, "京城自驾亲子团") == 2));
		// The tag list is started directly with intent_type 1 and a tag, as another screen would
		// start it.
		DrivingClubListActivity tagged = host.launch(DrivingClubListActivity.class, new Intent().putExtra("intent_type", 1).putExtra("intent_tag", "亲子"));
		assertTrue(until(() -> row(list(tagged), "京城自驾亲子团") == 0));
		host.run(200);
		// After the tag list has loaded and the host has run, the discover list must keep this
		// club at position 1, so the tag query did not change the tab's rows.
		assertEquals(1, row(clubs, "川滇越野俱乐部"));
	}

	/** A screen hosting the club-home tab (nothing in the app hosts it), handing it its results as hosts do. */
	public static class TabHost extends com.pelmetro.app.base.BaseActivity {
		/**
		 * The single fragment instance is held so the test can read its view and onDataReceived
		 * can forward results to it.
		 */
		final com.pelmetro.app.ui.tab.TabDrivingclubFragment tab = new com.pelmetro.app.ui.tab.TabDrivingclubFragment();

		@Override
		protected void onCreate(android.os.Bundle state) {
			super.onCreate(state);
			// The content view is only a frame.
			setContentView(new android.widget.FrameLayout(this));
			((android.view.View) findViewById(android.R.id.content)).setId(android.R.id.content);
			// commitNow adds the fragment at once, so its view exists when launch returns.
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
		}

		@Override
		protected void initView() {
			// Registers this activity with App under four event types; release unregisters it.
			com.pelmetro.app.core.App.getInstance().registerActivityEvents(this, 248, 249, 258, 259);
		}

		@Override
		protected void release() {
			com.pelmetro.app.core.App.getInstance().unregisterActivity(this);
		}

		@Override
		protected void onDataReceived(int type, android.os.Bundle data) {
			// Hands every received result straight to the tab fragment, as a real host would.
			tab.setIArguments(type, data);
		}

		@Override
		public void onClick(android.view.View v) {
		}
	}

	@Test
	public void theClubHomeTabShowsClubsAndTravelsAndLetsOneJoin() {
		host.signIn(2);
		// The tab hosted on its own must load and join exactly as the club home screen does in the
		// earlier test.
		TabHost tab = host.launch(TabHost.class, new Intent());
		android.view.View v = tab.tab.getView();
		AdapterView<?> recommended = v.findViewById(R.id.gv_drivingclub_recommend);
		assertTrue(until(() -> row(recommended, "川滇越野俱乐部") == 0));
		assertEquals(0, row(v.findViewById(R.id.gv_drivingclub_travels), "洱海环湖三日"));
		assertEquals(0, row(v.findViewById(R.id.gv_drivingclub_hot), "川滇越野俱乐部"));
		rowView(recommended, "川滇越野俱乐部").findViewById(R.id.tv_btn_apply).performClick();
		assertTrue(toast("申请成功，请等待审核！"));
		assertEquals(0, member(2, 2).getIntValue("status"));
	}

	@Test
	public void theEventsAndFeedsScreensStartAsTheyAre() {
		// Both screens are started with an empty intent; each must stay unfinished and have a
		// content view after the host runs.
		for (Class<? extends android.app.Activity> cls : java.util.Arrays.asList(DrivingClubEventsActivity.class, DrivingClubFeedsActivity.class)) {
			android.app.Activity a = host.launch(cls, new Intent());
			host.run(100);
			assertTrue(!a.isFinishing() && a.findViewById(android.R.id.content) != null);
		}
	}
}
