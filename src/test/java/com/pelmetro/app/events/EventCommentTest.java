/*
 * Tests the comment screen of event 1, reached from the event's detail screen as user 3. Each send
 * types into the first edit text, presses send and waits for one more stored comment and one more
 * toast. The test then checks the fields the server stored and the list order.
 */
package com.pelmetro.app.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.pelmetro.app.R;
import com.pelmetro.app.ui.event.EventCommentActivity;
import com.pelmetro.app.ui.event.EventDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EventCommentTest extends EventsBase {

	EventCommentActivity c;

	/**
	 * Waiting for the title to fill means the detail has loaded before the comment button is
	 * clicked. The screen is kept in c for send to use.
	 */
	EventCommentActivity open() {
		host.signIn(3);
		EventDetailActivity d = host.launch(EventDetailActivity.class, new Intent().putExtra("intent_event_id", 1L));
		assertTrue(host.runUntil(() -> ((TextView) d.findViewById(R.id.tv_tirp_title)).getText().length() > 0, W));
		click(d, R.id.tv_comment);
		c = await(EventCommentActivity.class);
		shows(c, "带孩子可以吗？");
		return c;
	}

	void send(String text) {
		// The counts taken before sending let the wait require exactly one new stored comment plus
		// a newer toast, which shows that the reply was handled.
		int before = host.server.store.all("tripComments").size(), toasts = ShadowToast.shownToastCount();
		all(c.getWindow().getDecorView(), EditText.class).get(0).setText(text);
		click(c.getWindow().getDecorView(), "发送");
		assertTrue(host.runUntil(() -> host.server.store.all("tripComments").size() == before + 1 && ShadowToast.shownToastCount() > toasts, W));
	}

	@Test
	public void replyThenCommentAgain() {
		open();
		ListView lv = c.findViewById(R.id.listview);
		// Clicking row 0 turns the next send into a reply to that comment. The stored fields then
		// read parentId 1, replyToUserId 2 and creatorId 3.
		lv.performItemClick(null, 0, 0);
		send("可以，有儿童座椅就行");
		send("几点集合？");
		List<JSONObject> m = host.server.store.all("tripComments");
		assertEquals("1|2|3", m.get(1).get("parentId") + "|" + m.get(1).get("replyToUserId") + "|" + m.get(1).get("creatorId"));
		// The send after the reply is a plain comment with parent and reply-to both 0, so reply
		// mode does not carry over.
		assertEquals("0|0", m.get(2).get("parentId") + "|" + m.get(2).get("replyToUserId"));
		// The newest comment is at the top of the list, at item 0.
		assertEquals("几点集合？", ((com.pelmetro.app.entity.EventComment) lv.getAdapter().getItem(0)).getContent());
	}

	@Test
	public void aCommentWithAPercentSignArrivesAsTyped() {
		open();
		send("油费省了20%");
		List<JSONObject> m = host.server.store.all("tripComments");
		assertEquals("油费省了20%", m.get(m.size() - 1).getString("content"));
	}

	@Test
	public void blankCommentIsNotSent() {
		open();
		all(c.getWindow().getDecorView(), EditText.class).get(0).setText("  ");
		click(c.getWindow().getDecorView(), "发送");
		assertEquals("请输入评论内容", toast());
		// An empty log means no create request reached the server; the blank text is stopped on
		// the device with a toast.
		assertEquals("", log("/api/trip/comment/create"));
	}
}
