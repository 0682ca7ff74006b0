/*
 * Checks the my-collections entry on the main screen's fifth tab. A signed-in user sees items of
 * several types added through kept(), and a logged-out user is sent to login.
 */
package com.pelmetro.app.destinations;

import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.pelmetro.app.R;
import com.pelmetro.app.ui.MainActivity;
import com.pelmetro.app.ui.user.LoginActivity;
import com.pelmetro.app.ui.user.MyCollectionsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CollectionsTest extends DestBase {

	/**
	 * Stores one collection record with the given user, item type and item id.
	 */
	void kept(long userId, int type, long itemId) {
		JSONObject c = new JSONObject();
		c.put("userId", userId);
		c.put("type", type);
		c.put("itemId", itemId);
		host.server.store.add("collections", c);
	}

	@Test
	public void myCollectionsListTravelsEventsAndDestinations() {
		kept(2, 1, 2);
		kept(2, 0, 3);
		kept(2, 3, 8);
		// This record belongs to another user. The test checks only that user 2's three items are
		// shown.
		kept(1, 3, 6);
		host.signIn(2);
		MainActivity m = main();
		tab(m, 4);
		click(m, R.id.tv_collection);
		MyCollectionsActivity c = await(MyCollectionsActivity.class);
		shows(c, "洱海环湖三日");
		shows(c, "三亚海边露营");
		shows(c, "亚龙湾");

	}

	@Test
	public void collectionsAskForLoginWhenLoggedOut() {
		MainActivity m = main();
		tab(m, 4);
		click(m, R.id.tv_collection);
		await(LoginActivity.class);
	}
}
