/*
 * Checks a topic's detail screen and the topic grid. The detail holds two TopicFeedFragment pages,
 * picks and all feeds, told apart by their intent_type argument. The grid fragment is placed in
 * the bare Holder activity, and picking a cell opens FeedTopicDetailActivity with that topic's id.
 */
package com.pelmetro.app.feeds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.pelmetro.app.AppHost;
import com.pelmetro.app.R;
import com.pelmetro.app.base.BaseActivity;
import com.pelmetro.app.ui.selection.SelectionTopicListFragment;
import com.pelmetro.app.ui.feed.FeedTopicDetailActivity;
import com.pelmetro.app.ui.feed.TopicFeedFragment;
import com.pelmetro.app.ui.video.VideoDetailActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TopicsTest {
	private final AppHost host = new AppHost();

	@After
	public void tearDown() {
		host.stop();
	}

	/**
	 * Returns the RecyclerView of the fragment whose intent_type equals type, or null when no such
	 * fragment exists.
	 */
	private RecyclerView page(FeedTopicDetailActivity topic, int type) {
		for (Fragment f : topic.getSupportFragmentManager().getFragments()) {
			if (f instanceof TopicFeedFragment && f.getArguments().getInt("intent_type") == type) return f.getView().findViewById(R.id.recyclerView);
		}
		return null;
	}

	@Test
	public void topicShowsItsPicksAndAllItsFeedsWhichAreLikedAndOpened() {
		host.signIn(4);
		FeedTopicDetailActivity topic = host.launch(FeedTopicDetailActivity.class, new Intent().putExtra("intent_id", 1L));
		assertTrue(host.runUntil(() -> AppHost.texts(topic).contains("#冬季自驾#"), 3000));
		assertTrue(AppHost.texts(topic).contains("已有1人参与"));
		RecyclerView picks = page(topic, 0), all = page(topic, 1);
		// Each list has one extra adapter item, so the topic has one pick and two feeds in total.
		assertTrue(host.runUntil(() -> picks.getAdapter().getItemCount() == 1 + 1 && all.getAdapter().getItemCount() == 2 + 1, 3000));
		assertTrue(Ui.text(Ui.row(picks, 0), "#冬季自驾#川西的第一场雪") != null);
		assertTrue(Ui.text(Ui.row(all, 0), "折多山垭口") != null);

		// Liking row 1 of the full list raises its counter to 3 and stores a like by user 4 on
		// feed 1.
		Ui.row(all, 1).findViewById(R.id.rl_like_count).performClick();
		assertTrue(host.runUntil(() -> "3".equals(((TextView) Ui.row(all, 1).findViewById(R.id.tv_like_count)).getText().toString()), 3000));
		assertEquals(1, host.server.store.count("feedLikes", l -> l.getLongValue("feedId") == 1 && l.getLongValue("userId") == 4));

		// Row 0 is video feed 5 and opens the video detail.
		Ui.row(all, 0).performClick();
		assertTrue(host.runUntil(() -> host.top() instanceof VideoDetailActivity, 1000));
		assertEquals(5L, host.top().getIntent().getLongExtra("intent_id", 0));
	}

	/** A bare screen to hold the topic grid, which no screen of the app hosts. */
	public static class Holder extends BaseActivity {
		/**
		 * Empty overrides satisfy BaseActivity's abstract hooks, so the screen has no content of
		 * its own.
		 */
		@Override protected void initView() {}
		@Override protected void release() {}
		@Override protected void onDataReceived(int type, Bundle args) {}
		@Override public void onClick(View v) {}
	}

	@Test
	public void topicGridOpensATopic() {
		Holder holder = host.launch(Holder.class, new Intent());
		// commitNow adds the fragment synchronously into the content frame, so its grid can be
		// looked up right away.
		holder.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new SelectionTopicListFragment()).commitNow();
		GridView grid = holder.findViewById(R.id.gridview_feed);
		assertTrue(host.runUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2, 3000));
		// With both topics loaded, position 1 opens topic 2.
		grid.performItemClick(null, 1, 0);
		host.run(100);
		assertTrue(host.top() instanceof FeedTopicDetailActivity);
		assertEquals(2L, host.top().getIntent().getLongExtra("intent_id", 0));
	}
}
