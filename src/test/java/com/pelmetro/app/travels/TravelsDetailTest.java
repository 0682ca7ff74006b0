/*
 * Robolectric tests of the travels detail screen, mostly opened by open() for travels 2 as user 4.
 * They read the header, map route and contents, then like, collect and uncollect. They also check
 * a like the server refuses, the settings button of a travels that failed to load, and the way
 * into a content's comments.
 */
package com.pelmetro.app.travels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.pelmetro.app.R;
import com.pelmetro.app.ui.travels.StrokeOrderActivity;
import com.pelmetro.app.ui.travels.TravelsCommentActivity;
import com.pelmetro.app.ui.travels.TravelsDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TravelsDetailTest extends TravelsBase {

	/**
	 * Waits for a content text, so the list rows that likes() reads exist.
	 */
	TravelsDetailActivity open() {
		host.signIn(4);
		TravelsDetailActivity d = host.launch(TravelsDetailActivity.class, new Intent().putExtra("intent_travels_id", 2L));
		shows(d, "第一次环洱海。");
		return d;
	}

	/**
	 * Reads tv_likes from the second child view of lv_travels, the content row whose tv_msg opens
	 * the comments of content 2.
	 */
	TextView likes(TravelsDetailActivity d) {
		ListView lv = d.findViewById(R.id.lv_travels);
		return lv.getChildAt(1).findViewById(R.id.tv_likes);
	}

	@Test
	public void readHeaderRouteAndContentsThenLikeAndCollect() {
		TravelsDetailActivity d = open();
		shows(d, "洱海环湖三日");
		shows(d, "喜洲的麦田。");
		// For user 4 the settings button and ll_btn are hidden; the map's first route line has two
		// points, and the stored viewCount is 413.
		assertEquals(View.GONE, d.findViewById(R.id.btn_travels_setting).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.ll_btn).getVisibility());
		assertEquals(2, ((MapView) d.findViewById(R.id.map)).getMap().polylines.get(0).options.points.size());
		assertEquals(413, rec("travels", 2).getIntValue("viewCount"));
		likes(d).performClick();
		// A "-> 0" entry in the like log is the server's success. After a further 200 ms the
		// counter must read 1, with one like row for user 4 on content 2.
		assertTrue(host.runUntil(() -> log("/api/travels/like").contains("-> 0"), W));
		host.run(200);
		assertEquals("1", likes(d).getText().toString());
		assertEquals(1, host.server.store.count("travelsLikes", l -> l.getLongValue("contentId") == 2 && l.getLongValue("userId") == 4));
		// iv_like toggles collection: the first tap stores a type 1 collection of item 2, and the
		// second removes every collection of user 4.
		click(d, R.id.iv_like);
		assertTrue(host.runUntil(() -> "收藏成功".equals(toast()), W));
		assertEquals(1, host.server.store.count("collections", c -> c.getLongValue("userId") == 4 && c.getIntValue("type") == 1 && c.getLongValue("itemId") == 2));
		click(d, R.id.iv_like);
		assertTrue(host.runUntil(() -> "取消收藏成功".equals(toast()), W));
		assertEquals(0, host.server.store.count("collections", c -> c.getLongValue("userId") == 4));
		click(d, R.id.tv_itineray);
		StrokeOrderActivity s = await(StrokeOrderActivity.class);
		assertEquals(1, ((MapView) s.findViewById(R.id.map)).getMap().polylines.size());
		shows(s, "喜洲");
	}

	@Test
	public void aRefusedLikeIsTakenBack() {
		TravelsDetailActivity d = open();
		// With content 2 removed the server answers the like with 2000. The counter must fall back
		// to 0, and a second tap must still send a request, leaving two log lines.
		host.server.store.remove("travelsContents", 2);
		likes(d).performClick();
		assertTrue(host.runUntil(() -> log("/api/travels/like").contains("-> 2000"), W));
		assertTrue(host.runUntil(() -> "0".equals(likes(d).getText().toString()), W));
		likes(d).performClick();
		assertTrue(host.runUntil(() -> log("/api/travels/like").split("\n").length == 2, W));
	}

	@Test
	public void settingsOfATravelsThatDidNotLoadOpenNothing() {
		host.signIn(1);
		TravelsDetailActivity d = host.launch(TravelsDetailActivity.class, new Intent().putExtra("intent_travels_id", 999L));
		// Travels 999 gets a reply to its get request; after that, tapping settings must leave the
		// detail screen on top.
		assertTrue(host.runUntil(() -> log("/api/travels/get").contains("-> "), W));
		host.run(200);
		d.findViewById(R.id.btn_travels_setting).performClick();
		assertTrue(host.top() == d);
	}

	@Test
	public void commentsOfAContentOpenFromIt() {
		TravelsDetailActivity d = open();
		ListView lv = d.findViewById(R.id.lv_travels);
		// The content row's tv_msg opens the comments screen for content 2.
		lv.getChildAt(1).findViewById(R.id.tv_msg).performClick();
		TravelsCommentActivity c = await(TravelsCommentActivity.class);
		assertEquals(2, c.getIntent().getLongExtra("intent_travels_content_id", 0));
	}
}
