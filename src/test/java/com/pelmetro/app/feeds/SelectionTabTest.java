/*
 * Checks the home tab fragments inside MainActivity: the home page content, the square feed and
 * the following feed. Each test signs in as user 2 and waits until the server log records the
 * homeData request. The tests then find each fragment through Ui, click rows of its RecyclerView
 * and compare like records and toasts.
 */
package com.pelmetro.app.feeds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelmetro.app.AppHost;
import com.pelmetro.app.R;
import com.pelmetro.app.ui.MainActivity;
import com.pelmetro.app.ui.selection.SelectionFeedApplyFragment;
import com.pelmetro.app.ui.selection.SelectionFeedSquareFragment;
import com.pelmetro.app.ui.selection.SelectionMainFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SelectionTabTest {
	private final AppHost host = new AppHost();

	@After
	public void tearDown() {
		host.stop();
	}

	/**
	 * Returns only after /api/homeData appears in the server log, so the tab fragments have
	 * started loading.
	 */
	private MainActivity main() {
		host.signIn(2);
		MainActivity main = host.launch(MainActivity.class, new Intent());
		assertTrue(host.runUntil(() -> host.server.log().toString().contains("/api/homeData"), 3000));
		return main;
	}

	@Test
	public void homePageShowsBannersTravelsAndEvents() {
		MainActivity main = main();
		ViewPager pager = main.findViewById(R.id.pager);
		// Moves the pager to page 2 by way of page 1 before the home fragment's view is read.
		pager.setCurrentItem(1);
		pager.setCurrentItem(2);
		host.run(300);
		View home = Ui.fragment(main, SelectionMainFragment.class).getView();
		assertTrue(host.runUntil(() -> Ui.text(home, "洱海环湖三日") != null && Ui.text(home, "春节滇西大环线") != null, 3000));
		assertEquals(View.VISIBLE, main.findViewById(R.id.iv_top_search).getVisibility());
	}

	@Test
	public void squareFeedIsLikedOnceAndSharedWithoutSuccess() {
		MainActivity main = main();
		RecyclerView rv = Ui.fragment(main, SelectionFeedSquareFragment.class).getView().findViewById(R.id.recyclerView);
		assertTrue(host.runUntil(() -> rv.getAdapter().getItemCount() > 3, 3000));
		// The banner image in row 4 has been given a controller.
		assertTrue(((com.facebook.drawee.view.SimpleDraweeView) Ui.row(rv, 4).findViewById(R.id.iv_banner)).getController() != null);
		View row = Ui.row(rv, 1);
		assertTrue(Ui.text(row, "亚龙湾") != null);
		row.findViewById(R.id.rl_like_count).performClick();
		assertTrue(host.runUntil(() -> "1".equals(((android.widget.TextView) Ui.row(rv, 1).findViewById(R.id.tv_like_count)).getText().toString()), 3000));
		// A second like on the same feed is refused with a toast, and the store keeps one like on
		// feed 4.
		Ui.row(rv, 1).findViewById(R.id.rl_like_count).performClick();
		host.run(200);
		assertEquals("你已经点过赞了！", ShadowToast.getTextOfLatestToast());
		assertEquals(1, host.server.store.count("feedLikes", l -> l.getLongValue("feedId") == 4));
		// The share menu ends in a success toast after Ui.shareTo picks a target.
		Ui.row(rv, 1).findViewById(R.id.tv_feed_share).performClick();
		Ui.shareTo(host, R.id.wechat);
		assertEquals("分享成功！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void followingFeedIsLikedAndSharedWithoutSuccess() {
		MainActivity main = main();
		RecyclerView rv = Ui.fragment(main, SelectionFeedApplyFragment.class).getView().findViewById(R.id.recyclerView);
		assertTrue(host.runUntil(() -> rv.getAdapter().getItemCount() > 1, 3000));
		Ui.row(rv, 1).findViewById(R.id.rl_like_count).performClick();
		assertTrue(host.runUntil(() -> "1".equals(((android.widget.TextView) Ui.row(rv, 1).findViewById(R.id.tv_like_count)).getText().toString()), 3000));
		// The like is stored for feed 4 and user 2.
		assertEquals(1, host.server.store.count("feedLikes", l -> l.getLongValue("feedId") == 4 && l.getLongValue("userId") == 2));
		Ui.row(rv, 1).findViewById(R.id.tv_feed_share).performClick();
		Ui.shareTo(host, R.id.qq);
		assertEquals("分享成功！", ShadowToast.getTextOfLatestToast());
	}
}
