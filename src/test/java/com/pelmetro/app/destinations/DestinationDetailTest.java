/*
 * Destination detail tests. User 2 reaches a destination from the index list and toggles its
 * wanted and visited marks. These are checked in the user record's wantGo and hadGo strings and in
 * the buttons' background resources, and then the collect control is toggled. A detail whose id
 * did not load must send no mark requests. A logged-out user is sent to login for every action.
 */
package com.pelmetro.app.destinations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.pelmetro.app.R;
import com.pelmetro.app.ui.MainActivity;
import com.pelmetro.app.ui.destination.DestinationDetailActivity;
import com.pelmetro.app.ui.destination.DestinationListActivity;
import com.pelmetro.app.ui.user.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DestinationDetailTest extends DestBase {

	@Test
	public void fromTheIndexListToDetailMarkedWantedBeenAndCollected() {
		host.signIn(2);
		MainActivity m = main();
		index(m);
		click(m, "更多");
		DestinationListActivity list = await(DestinationListActivity.class);
		item(list, "洱海");
		DestinationDetailActivity d = await(DestinationDetailActivity.class);
		shows(d, "苍山下的高原明珠");
		shows(d, "1人去过>");
		click(d, R.id.tv_my_want_go);
		// The stored names are joined with "_", so adding 洱海 to a list holding 亚龙湾 gives "亚龙湾_洱海".
		// A gray background means the mark is set, and a green one (asserted below) means it is
		// not.
		assertTrue(host.runUntil(() -> host.server.store.get("users", 2).getString("wantGo").equals("亚龙湾_洱海") && bg(d, R.id.tv_my_want_go) == R.drawable.selector_btn_bg_gray, W));
		click(d, R.id.tv_have_go);
		assertTrue(host.runUntil(() -> host.server.store.get("users", 2).getString("hadGo").equals("西湖_千岛湖_洱海") && bg(d, R.id.tv_have_go) == R.drawable.selector_btn_bg_gray, W));
		click(d, R.id.tv_my_want_go);
		// A second tap removes 洱海 again, leaving "亚龙湾".
		assertTrue(host.runUntil(() -> host.server.store.get("users", 2).getString("wantGo").equals("亚龙湾") && bg(d, R.id.tv_my_want_go) == R.drawable.selector_btn_bg_green, W));
		click(d, R.id.iv_like);
		assertTrue(host.runUntil(() -> org.robolectric.shadows.ShadowToast.showedToast("收藏成功"), W));
		// The collection's itemId is the opened destination's id, 6.
		assertEquals(6, host.server.store.first("collections", c -> c.getLongValue("userId") == 2).getLongValue("itemId"));
		click(d, R.id.iv_like);
		assertTrue(host.runUntil(() -> org.robolectric.shadows.ShadowToast.showedToast("取消收藏成功"), W));
		assertEquals(0, host.server.store.count("collections", c -> c.getLongValue("userId") == 2));
	}

	@Test
	public void marksOnADestinationThatDidNotLoadSendNothing() {
		host.signIn(2);
		DestinationDetailActivity d = host.launch(DestinationDetailActivity.class, new Intent().putExtra("intent_desination_id", 999L));
		// Running 500 ms lets the failed load finish before the buttons are tapped.
		host.run(500);
		click(d, R.id.tv_my_want_go);
		click(d, R.id.tv_have_go);
		// An empty log for the path means no addGo request was sent.
		assertEquals("", log("/api/user/addGo"));
	}

	/** The background a button shows (the state the app took from the reply). */
	static int bg(android.app.Activity a, int id) {
		// The resource that the view's background drawable was created from, read through its
		// Robolectric shadow.
		return org.robolectric.Shadows.shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
	}

	@Test
	public void marksAndCollectingAskForLoginFirst() {
		DestinationDetailActivity d = host.launch(DestinationDetailActivity.class, new Intent().putExtra("intent_desination_id", 2L));
		shows(d, "长城脚下的北方水乡");
		click(d, R.id.tv_have_go);
		// Closing login returns to the detail screen, so the collect tap can be checked next.
		await(LoginActivity.class).finish();
		click(d, R.id.iv_like);
		await(LoginActivity.class);
		assertEquals("", log("/api/user/addGo") + log("/api/user/addCollection"));
	}
}
