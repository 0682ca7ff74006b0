/*
 * Tests the event list screens against the three seeded events and events added here. It covers
 * default order and re-sorting by start time from the toolbar popup, and filtering by club, tag or
 * nearness. It also covers loading the next page at the end of the list, and the three tabs of the
 * drive event screen.
 */
package com.pelmetro.app.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import android.widget.AbsListView;

import com.alibaba.fastjson.JSONObject;
import com.pelmetro.app.R;
import com.pelmetro.app.core.App;
import com.pelmetro.app.ui.MainActivity;
import com.pelmetro.app.ui.discover.event.DriveEventActivity;
import com.pelmetro.app.ui.event.EventDetailActivity;
import com.pelmetro.app.ui.event.EventListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class EventListTest extends EventsBase {

	@Test
	public void allEventsSortedFromTheMenuThenOneOpens() {
		EventListActivity list = host.launch(EventListActivity.class, new Intent());
		View root = list.getWindow().getDecorView();
		lists(root, "[三亚海边露营, 春节滇西大环线, 新年长城自驾]");
		click(list, R.id.tv_tool);
		// Choosing "出发时间" in the toolbar's popup re-sorts by start time. Position 2 of the new
		// order is 春节滇西大环线, which opens as event 2.
		click(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "出发时间");
		lists(root, "[新年长城自驾, 三亚海边露营, 春节滇西大环线]");
		ListView lv = list.findViewById(R.id.listView);
		lv.performItemClick(null, 2, 0);
		assertEquals(2, await(EventDetailActivity.class).getIntent().getLongExtra("intent_event_id", 0));
	}

	@Test
	public void clubEventsAndTaggedEvents() {
		// Club 0 holds two of the seeded events. The tag filter reaches the server as tag=露营 in
		// the list request.
		EventListActivity club = host.launch(EventListActivity.class, new Intent().putExtra("intent_club_id", 0L));
		shows(club, "车友活动");
		lists(club.getWindow().getDecorView(), "[春节滇西大环线, 新年长城自驾]");
		EventListActivity tag = host.launch(EventListActivity.class, new Intent().putExtra("intent_tag", "露营"));
		lists(tag.getWindow().getDecorView(), "[三亚海边露营]");
		assertTrue(log("/api/trip/list").contains("tag=露营"));
	}

	@Test
	public void nearbyEventsNearestFirst() {
		host.locateAt(25.0, 102.7);
		// The main screen is launched so that App gets a last location at (25.0, 102.7) before the
		// nearby list asks for it.
		host.launch(MainActivity.class, new Intent());
		assertTrue(host.runUntil(() -> App.getInstance().getLastLocation() != null, W));
		EventListActivity near = host.launch(EventListActivity.class, new Intent().putExtra("intent_is_near", 1));
		shows(near, "附近活动");
		lists(near.getWindow().getDecorView(), "[春节滇西大环线, 三亚海边露营, 新年长城自驾]");
	}

	@Test
	public void scrollingToTheEndLoadsTheNextPage() {
		// The 20 added trips fill the first page, and the 3 seeded ones come on the next, making
		// 23 in all.
		for (int i = 0; i < 20; i++)
			host.server.store.add("trips", JSONObject.parseObject("{creatorId:1,clubId:0,title:'周末短途" + i + "',startDate:'2027-03-01',endDate:'2027-03-01',startLocation:'杭州'}"));
		EventListActivity list = host.launch(EventListActivity.class, new Intent());
		ListView lv = list.findViewById(R.id.listView);
		assertTrue(host.runUntil(() -> titles(lv).contains("周末短途0"), W));
		assertEquals(20, titles(lv).split(",").length);
		// A very tall layout makes the last row visible, so the idle scroll event counts as
		// reaching the end.
		lv.measure(0, 0);
		lv.layout(0, 0, 480, 100000);
		list.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertTrue(host.runUntil(() -> titles(lv).endsWith("新年长城自驾]"), W));
		assertEquals(23, titles(lv).split(",").length);
	}

	@Test
	public void driveEventTabsRecentLongAndAll() {
		DriveEventActivity drive = host.launch(DriveEventActivity.class, new Intent());
		View root = drive.getWindow().getDecorView();
		// Only the first two tab lists exist at first, since ViewPager keeps one neighbour page;
		// moving to page 2 adds the third list.
		lists(root, "[新年长城自驾, 三亚海边露营, 春节滇西大环线][春节滇西大环线]");
		((android.support.v4.view.ViewPager) drive.findViewById(R.id.pager)).setCurrentItem(2);
		lists(root, "[新年长城自驾, 三亚海边露营, 春节滇西大环线][春节滇西大环线][三亚海边露营, 春节滇西大环线, 新年长城自驾]");
	}
}
