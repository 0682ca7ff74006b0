/*
 * Publishes feeds through FeedCreateActivity and checks the record that lands in the host's server
 * store. The first test reaches the screen from the main tab, then picks a topic from
 * FeedTopicListActivity and a photo through the image selector. The second reaches it from a topic
 * page that presets the topic. Each test owns a fresh AppHost, which is stopped afterwards.
 */
package com.pelmetro.app.feeds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.pelmetro.app.AppHost;
import com.pelmetro.app.R;
import com.pelmetro.app.ui.MainActivity;
import com.pelmetro.app.ui.feed.FeedCreateActivity;
import com.pelmetro.app.ui.feed.FeedTopicDetailActivity;
import com.pelmetro.app.ui.feed.FeedTopicListActivity;
import com.pelmetro.app.ui.user.MyFeedActivity;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class FeedCreateTest {
	private final AppHost host = new AppHost();

	@After
	public void tearDown() {
		host.stop();
	}

	/**
	 * The newest feed is the last record of the feeds collection.
	 */
	private JSONObject lastFeed() {
		return host.server.store.all("feeds").get(host.server.store.all("feeds").size() - 1);
	}

	@Test
	public void aFeedWithTextPhotoAndTopicIsPublishedFromTheSelectionTab() throws Exception {
		host.signIn(2);
		MainActivity main = host.launch(MainActivity.class, new Intent());
		// Runs the host for 300 ms so the main screen finishes loading before its create button is
		// pressed.
		host.run(300);
		main.findViewById(R.id.iv_top_create_feed).performClick();
		assertTrue(host.runUntil(() -> host.top() instanceof FeedCreateActivity, 1000));
		FeedCreateActivity create = (FeedCreateActivity) host.top();
		((EditText) create.findViewById(R.id.et_content)).setText("洱海边看日出");

		create.findViewById(R.id.tv_topic).performClick();
		// Waits until the topic list is on top and holds its two topics.
		assertTrue(host.runUntil(() -> host.top() instanceof FeedTopicListActivity && ((StickyListHeadersListView) host.top().findViewById(R.id.listview)).getCount() == 2, 3000));
		Activity topics = host.top();
		((StickyListHeadersListView) topics.findViewById(R.id.listview)).getWrappedList().performItemClick(null, 1, 0);
		assertTrue(topics.isFinishing());
		host.run(100);
		assertEquals("#车友聚会#", ((TextView) create.findViewById(R.id.tv_topic)).getText().toString());

		// Writes a real 40×30 PNG into the cache directory, so the path handed back as the
		// selection points to an existing image.
		File photo = new File(create.getCacheDir(), "photo.png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ArrayList<String> picked = new ArrayList<>();
		picked.add(photo.getPath());
		((android.widget.GridView) create.findViewById(R.id.gv_add_pic)).performItemClick(null, 0, 0);
		assertTrue(host.runUntil(() -> host.top() instanceof MultiImageSelectorActivity, 1000));
		Activity selector = host.top();
		// Imitates the selector's answer by setting its result before finishing, so the create
		// screen receives the path list under "select_result".
		selector.setResult(Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", picked));
		selector.finish();
		host.run(100);

		((android.widget.CheckBox) create.findViewById(R.id.cb_share_weixin)).setChecked(true);
		create.findViewById(R.id.tv_tool).performClick();
		assertTrue(host.runUntil(() -> host.top() instanceof MyFeedActivity, 5000));
		host.run(100);
		// Checking the share box makes publishing also share, and the stored feed carries shareSet
		// "2".
		assertEquals("WEIXIN_CIRCLE 分享成功", ShadowToast.getTextOfLatestToast());
		JSONObject feed = lastFeed();
		assertEquals("2", feed.getString("shareSet"));
		assertEquals("洱海边看日出", feed.getString("content"));
		assertEquals(2L, feed.getLongValue("userId"));
		assertEquals("[2]", feed.getString("feedTopicIds"));
		assertEquals(1, feed.getJSONArray("imgUrls").size());
		// After publishing, the app opens MyFeedActivity with intent_value 1, and the new text
		// appears there.
		assertEquals(1, host.top().getIntent().getIntExtra("intent_value", 0));
		assertTrue(host.runUntil(() -> AppHost.texts(host.top()).contains("洱海边看日出"), 3000));
	}

	@Test
	public void aTopicsCreateButtonPresetsTheTopic() {
		host.signIn(2);
		FeedTopicDetailActivity topic = host.launch(FeedTopicDetailActivity.class, new Intent().putExtra("intent_id", 1L));
		assertTrue(host.runUntil(() -> AppHost.texts(topic).contains("#冬季自驾#"), 3000));
		topic.findViewById(R.id.btn_create).performClick();
		assertTrue(host.runUntil(() -> host.top() instanceof FeedCreateActivity, 1000));
		FeedCreateActivity create = (FeedCreateActivity) host.top();
		assertEquals("#冬季自驾#", ((TextView) create.findViewById(R.id.tv_topic)).getText().toString());
		((EditText) create.findViewById(R.id.et_content)).setText("零下十度");
		create.findViewById(R.id.tv_tool).performClick();
		assertTrue(host.runUntil(() -> host.top() instanceof MyFeedActivity, 5000));
		// The topic preset by topic 1's page is stored as feedTopicIds "[1]".
		assertEquals("[1]", lastFeed().getString("feedTopicIds"));
	}

	@Test
	public void anEmptyFeedIsNotSent() {
		host.signIn(2);
		FeedCreateActivity create = host.launch(FeedCreateActivity.class, new Intent());
		create.findViewById(R.id.tv_tool).performClick();
		// With no text and no image, only a toast appears: the store keeps its 5 fixture feeds and
		// the create screen stays on top.
		host.run(300);
		assertEquals("说点什么或者添加图片吧", ShadowToast.getTextOfLatestToast());
		assertEquals(5, host.server.store.all("feeds").size());
		assertTrue(host.top() == create);
	}
}
