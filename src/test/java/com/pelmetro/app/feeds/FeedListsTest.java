/*
 * Checks three feed lists: a user's own feeds grouped by day, another user's feeds, and the
 * community list with likes. Each opens detail screens or records likes in the host's store. Rows
 * are read through the list adapter's getView, so checks see what the adapter holds rather than
 * which child views happen to be laid out.
 */
package com.pelmetro.app.feeds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmetro.app.AppHost;
import com.pelmetro.app.R;
import com.pelmetro.app.ui.feed.FeedCommunityActivity;
import com.pelmetro.app.ui.feed.FeedDetailActivity;
import com.pelmetro.app.ui.feed.UserFeedActivity;
import com.pelmetro.app.ui.user.MyFeedActivity;
import com.pelmetro.app.ui.video.VideoDetailActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeedListsTest {
	private final AppHost host = new AppHost();

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void myFeedsShowDayByDayAndOpenPhotoOrVideoDetail() {
		host.signIn(1);
		MyFeedActivity my = host.launch(MyFeedActivity.class, new Intent());
		ListView list = my.findViewById(R.id.listView);
		assertTrue(host.runUntil(() -> AppHost.texts(my).contains("川西的第一场雪，路况良好，带好防滑链。"), 3000));
		assertTrue(AppHost.texts(my).contains("折多山垭口，风很大。"));
		// Rows carry day labels such as "02" and "12月".
		assertTrue(AppHost.texts(my).containsAll(java.util.Arrays.asList("02", "12月")));
		// Position 0 is a video feed and opens the video detail; position 1 is feed 1 and opens
		// the photo detail.
		list.performItemClick(null, 0, 0);
		host.run(100);
		assertTrue(host.top() instanceof VideoDetailActivity);
		list.performItemClick(null, 1, 0);
		host.run(100);
		assertEquals(1L, host.top().getIntent().getLongExtra("intent_id", 0));
		assertTrue(host.top() instanceof FeedDetailActivity);
	}

	@Test
	public void userFeedsListThatUserAndOwnIdLeadsToMyFeeds() {
		host.signIn(2);
		UserFeedActivity user = host.launch(UserFeedActivity.class, new Intent().putExtra("intent_target_user_id", 3L));
		assertTrue(host.runUntil(() -> AppHost.texts(user).contains("亲子团周末聚会，孩子们玩疯了。"), 3000));
		// One adapter row is not a feed, so user 3 shows exactly one feed.
		assertEquals(1, ((ListView) user.findViewById(R.id.listView)).getAdapter().getCount() - 1);
		// A second instance for user 4 must not change what the first instance lists, even after
		// it finishes.
		UserFeedActivity other = host.launch(UserFeedActivity.class, new Intent().putExtra("intent_target_user_id", 4L));
		assertTrue(host.runUntil(() -> AppHost.texts(other).contains("亚龙湾今天的海，蓝得不像话。"), 3000));
		other.finish();
		host.run(100);
		assertTrue(AppHost.texts(user).contains("亲子团周末聚会，孩子们玩疯了。") && !AppHost.texts(user).contains("亚龙湾今天的海，蓝得不像话。"));
		// Asking for the signed-in user's own id ends up in MyFeedActivity.
		host.launch(UserFeedActivity.class, new Intent().putExtra("intent_target_user_id", 2L));
		host.run(100);
		assertTrue(host.top() instanceof MyFeedActivity);
	}

	@Test
	public void communityFeedIsLikedAndAFailedLikeIsUndone() {
		host.signIn(2);
		FeedCommunityActivity community = host.launch(FeedCommunityActivity.class, new Intent());
		ListView list = community.findViewById(R.id.listView);
		assertTrue(host.runUntil(() -> list.getAdapter().getCount() > 5, 3000));
		// Liking position 1 stores a like on feed 4, and its counter shows 1.
		like(list, 1);
		assertTrue(host.runUntil(() -> host.server.store.count("feedLikes", l -> l.getLongValue("feedId") == 4) == 1, 3000));
		assertEquals("1", likes(list, 1));
		// Removing feed 3, which is shown at position 2, makes the next like fail: the counter
		// first shows 2, then falls back to 1.
		host.server.store.remove("feeds", 3);
		like(list, 2);
		assertEquals("2", likes(list, 2));
		assertTrue(host.runUntil(() -> "1".equals(likes(list, 2)), 3000));
	}

	/**
	 * getView with a null convert view builds a fresh row from the adapter's current data, so the
	 * click reaches that item's handler.
	 */
	private static void like(ListView list, int position) {
		list.getAdapter().getView(position, null, list).findViewById(R.id.rl_like_count).performClick();
	}

	private static String likes(ListView list, int position) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.tv_like_count)).getText().toString();
	}
}
