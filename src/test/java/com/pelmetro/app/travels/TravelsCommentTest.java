/*
 * Robolectric tests of the comment screen for travels content 2 as user 4. Comments and a reply
 * are sent and their stored parent and reply fields checked, and a blank comment must not reach
 * the server.
 */
package com.pelmetro.app.travels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.pelmetro.app.R;
import com.pelmetro.app.ui.travels.TravelsCommentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TravelsCommentTest extends TravelsBase {

	/**
	 * The screen under test, read by send().
	 */
	TravelsCommentActivity c;

	/**
	 * Returns only once the server holds exactly one more travelsComments record and a new toast
	 * has shown, so each send is complete before the next starts.
	 */
	void send(String text) {
		int before = all("travelsComments").size(), toasts = ShadowToast.shownToastCount();
		type(c, 0, text);
		click(c, "发送");
		assertTrue(host.runUntil(() -> all("travelsComments").size() == before + 1 && ShadowToast.shownToastCount() > toasts, W));
	}

	/**
	 * Ignores id and fills the first EditText found in the window.
	 */
	@Override
	void type(android.app.Activity a, int id, String text) {
		find(a.getWindow().getDecorView()).setText(text);
	}

	/**
	 * Depth-first: v itself if it is an EditText, else the first one among its descendants in
	 * child order, or null.
	 */
	static android.widget.EditText find(android.view.View v) {
		if (v instanceof android.widget.EditText) return (android.widget.EditText) v;
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				android.widget.EditText e = find(((android.view.ViewGroup) v).getChildAt(i));
				if (e != null) return e;
			}
		return null;
	}

	@Test
	public void commentReplyAndCommentAgain() {
		host.signIn(4);
		c = host.launch(TravelsCommentActivity.class, new Intent().putExtra("intent_travels_content_id", 2L));
		shows(c, "喜洲的麦田。");
		send("真美");
		holds(c, "真美");
		ListView lv = c.findViewById(R.id.listview);
		// Tapping position 1 makes the next send a reply. The second stored comment has the first
		// one's id as parentId and user 4 as replyToUserId, while the third is top level again
		// (0|0).
		lv.performItemClick(null, 1, 0);
		send("谢谢");
		send("再去一次");
		List<JSONObject> m = all("travelsComments");
		assertEquals("0|4|0", m.get(0).get("parentId") + "|" + m.get(0).get("creatorId") + "|" + m.get(0).get("replyToUserId"));
		assertEquals(m.get(0).get("id") + "|4", m.get(1).get("parentId") + "|" + m.get(1).get("replyToUserId"));
		assertEquals("0|0", m.get(2).get("parentId") + "|" + m.get(2).get("replyToUserId"));
		// tv_msg counts the three comments sent.
		assertEquals("3", ((android.widget.TextView) c.findViewById(R.id.tv_msg)).getText().toString());
	}

	@Test
	public void emptyCommentIsNotSent() {
		host.signIn(4);
		c = host.launch(TravelsCommentActivity.class, new Intent().putExtra("intent_travels_content_id", 2L));
		shows(c, "喜洲的麦田。");
		type(c, 0, "  ");
		click(c, "发送");
		assertEquals("请输入评论内容", toast());
		// An empty log for the create path means no request was made.
		assertEquals("", log("/api/travels/comment/create"));
	}
}
