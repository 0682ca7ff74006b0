/*
 * Each test adds 20 extra records with add(), loads a list, scrolls to its end until the count
 * grows by one, then makes the new choice and checks that only the new choice's rows remain. A
 * count that kept growing instead of dropping would show that the old pages stayed.
 */
package com.pelmetro.app.clubs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.pelmetro.app.R;
import com.pelmetro.app.ui.drivingclub.*;

import org.junit.Test;

/** Lists loaded anew for a choice (post filter, car model, located city): they start at the first page. */
public class PagingTest extends ClubRun {

	/**
	 * Adds n clones of base, changing only field to value followed by the index. For example,
	 * add("clubs", 20, "clubName", "越野会", base) gives names 越野会0 through 越野会19.
	 */
	private void add(String kind, int n, String field, Object value, JSONObject base) {
		for (int i = 0; i < n; i++) {
			JSONObject o = base.clone();
			o.put(field, value + "" + i);
			host.server.store.add(kind, o);
		}
	}

	/** Scrolls to the end of the list, as a user does, so the next page is asked for. */
	private void scrollToEnd(AbsListView list, AbsListView.OnScrollListener listener) {
		// Selecting the last item and running 50 ms settles the list. Then onScrollStateChanged
		// with state 0, which is SCROLL_STATE_IDLE, delivers the event a listener gets when a
		// user's scroll stops at that point.
		list.setSelection(list.getCount() - 1);
		host.run(50);
		listener.onScrollStateChanged(list, 0);
	}

	@Test
	public void postManagementFiltersStartAtTheFirstPage() {
		JSONObject p = JSONObject.parseObject("{\"clubId\":1,\"creatorId\":2,\"content\":\"置顶帖子内容\",\"photos\":[],\"status\":1,\"isStick\":true}");
		add("clubPosts", 20, "title", "置顶", p);
		// Store record 1 becomes the only essence post, so the best filter should show just that
		// post.
		host.server.store.get("clubPosts", 1).put("isEssence", true);
		host.signIn(3);
		PostManageActivity manage = host.launch(PostManageActivity.class, new Intent().putExtra("intent_id", 1L));
		ListView list = manage.findViewById(R.id.listview);
		// The count is 20 + 1 after the first load and 21 + 1 after the scroll, so the scroll must
		// add exactly one row.
		assertTrue(until(() -> list.getAdapter().getCount() == 20 + 1));
		// The post management activity itself serves as the scroll listener here.
		scrollToEnd(list, manage);
		assertTrue(until(() -> list.getAdapter().getCount() == 21 + 1));
		tap(R.id.rb_best);
		assertTrue(until(() -> row(list, "密云水库一日游") == 0));
		// The count falls to 1 + 1 instead of growing from 22, which shows the filter reloaded
		// from the first page.
		assertEquals(1 + 1, list.getAdapter().getCount());
	}

	@Test
	public void anotherCarModelStartsAtTheFirstPage() {
		add("clubs", 20, "clubName", "越野会", JSONObject.parseObject("{\"creatorId\":4,\"carModelId\":5,\"status\":1}"));
		// Opens the all-clubs screen with its page extra set to 2; the loop then works through its
		// car-model fragment.
		DrivingClubAllActivity all = host.launch(DrivingClubAllActivity.class, new Intent().putExtra(DrivingClubAllActivity.currentPageKey, 2));
		// The first pass picks 普拉多 under 丰田 and fetches a second page. The second pass picks 汉
		// under 比亚迪 and breaks as soon as the screen is back. The asserts after the loop therefore
		// see the second choice's list.
		for (String model : new String[]{"普拉多", "汉"}) {
			fragment(all, DrivingClubAllCarModelFragment.class).getView().findViewById(R.id.tv_header_change).performClick();
			carModel(model.equals("汉") ? "比亚迪" : "丰田", model);
			await(DrivingClubAllActivity.class);
			if (model.equals("汉")) break;
			ListView list = list(fragment(all, DrivingClubAllCarModelFragment.class).getView());
			assertTrue(until(() -> list.getAdapter().getCount() == 1 + 20 + 1));
			// This list's scroll listener is read through its Robolectric shadow.
			scrollToEnd(list, shadowOf(list).getOnScrollListener());
			assertTrue(until(() -> list.getAdapter().getCount() == 1 + 21 + 1));
		}
		AdapterView<?> list = list(fragment(all, DrivingClubAllCarModelFragment.class).getView());
		assertTrue(until(() -> row(list, "京城自驾亲子团") == 1));
		assertEquals(1 + 1 + 1, list.getAdapter().getCount());
	}

	@Test
	public void theLocatedCityListsItsClubs() {
		// The test expects this fix to resolve to the city shown as 成都, and its club to appear in
		// row 1 of the city fragment.
		host.locateAt(30.66, 104.06);
		DrivingClubAllActivity all = host.launch(DrivingClubAllActivity.class, new Intent());
		AdapterView<?> list = list(fragment(all, DrivingClubAllCityFragment.class).getView());
		assertTrue(until(() -> row(list, "川滇越野俱乐部") == 1));
		assertTrue(shows(all, "成都"));
	}
}
