/*
 * Opens the list of users who liked feed 1, checks each one's follow state, and keeps the list
 * after the activity is recreated. The first like is moved to user 1 so that both follow labels
 * appear.
 */
package com.pelmetro.app.feeds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.pelmetro.app.AppHost;
import com.pelmetro.app.ui.feed.FeedLikeUserActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LikersTest {
	private final AppHost host = new AppHost();

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void likersShowWithTheirFollowStateAndStayOnRotation() {
		host.signIn(2);
		host.server.store.get("feedLikes", 1).put("userId", 1);
		ActivityController<FeedLikeUserActivity> c = Robolectric.buildActivity(FeedLikeUserActivity.class, new Intent().putExtra("intent_id", 1L)).setup();
		assertTrue(host.runUntil(() -> AppHost.texts(c.get()).contains("京城车友老张"), 3000));
		assertTrue(AppHost.texts(c.get()).containsAll(Arrays.asList("京城车友老张", "+关注", "老司机阿伟", "已关注")));
		// recreate rebuilds the activity as a configuration change would, and the new instance
		// must stay open and load the likers again.
		c.recreate();
		assertFalse(c.get().isFinishing());
		assertTrue(host.runUntil(() -> AppHost.texts(c.get()).contains("老司机阿伟"), 3000));
	}
}
