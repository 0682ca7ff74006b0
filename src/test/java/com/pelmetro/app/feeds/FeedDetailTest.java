/*
 * Exercises FeedDetailActivity: the comment list and posting, replies, comment paging, video
 * playback, liking when signed out, and the author's and other users' tool menus. open signs in
 * and waits until the comment count is filled in, which marks the detail as loaded. Server-side
 * effects are read from the host's store, and UI helpers come from Ui.
 */
package com.pelmetro.app.feeds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.VideoView;

import com.alibaba.fastjson.JSONObject;
import com.pelmetro.app.AppHost;
import com.pelmetro.app.R;
import com.pelmetro.app.entity.FeedComment;
import com.pelmetro.app.ui.feed.FeedCommunityActivity;
import com.pelmetro.app.ui.feed.FeedDetailActivity;
import com.pelmetro.app.ui.user.LoginActivity;
import com.pelmetro.app.ui.video.PreviewPlayerActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedDetailTest {
	private final AppHost host = new AppHost();

	@After
	public void tearDown() {
		host.stop();
	}

	private FeedDetailActivity open(long user, long feedId) {
		host.signIn(user);
		FeedDetailActivity detail = host.launch(FeedDetailActivity.class, new Intent().putExtra("intent_id", feedId));
		android.widget.TextView count = detail.findViewById(R.id.tv_comment_count);
		assertTrue(host.runUntil(() -> count.getText().length() > 0, 3000));
		return detail;
	}

	/**
	 * Uses the comment count as the id of the newest comment; this holds while ids run from 1
	 * upward with no gaps.
	 */
	private JSONObject lastComment() {
		return host.server.store.get("feedComments", host.server.store.all("feedComments").size());
	}

	@Test
	public void commentsShowAndACommentAndAReplyArePosted() {
		FeedDetailActivity detail = open(2, 1);
		ListView list = detail.findViewById(R.id.listview);
		assertTrue(AppHost.texts(detail).contains("川西的第一场雪，路况良好，带好防滑链。"));
		// Comments start at list position 1 and run newest first, so a new comment takes position
		// 1 and pushes the others down.
		assertEquals("收到，已经到康定了。", ((FeedComment) list.getItemAtPosition(1)).getContent());
		assertEquals("注意安全，到了报平安。", ((FeedComment) list.getItemAtPosition(2)).getContent());

		Ui.send(detail, "一路平安");
		assertTrue(host.runUntil(() -> "一路平安".equals(lastComment().getString("content")) && ShadowToast.showedToast("评论发表成功"), 3000));
		assertEquals(2L, lastComment().getLongValue("creatorId"));
		assertEquals(0L, lastComment().getLongValue("parentId"));
		assertEquals("一路平安", ((FeedComment) list.getItemAtPosition(1)).getContent());
		// The count goes from 2 to 3 after posting.
		assertEquals("3", ((android.widget.TextView) detail.findViewById(R.id.tv_comment_count)).getText().toString());

		// After the new comment, position 3 holds comment 1 by user 3. Clicking it turns the input
		// into a reply, shown by its hint.
		list.performItemClick(null, 3, 0);
		assertEquals("回复：京城车友老张", Ui.all(detail.getWindow().getDecorView(), EditText.class).get(0).getHint().toString());
		Ui.send(detail, "谢谢提醒");
		assertTrue(host.runUntil(() -> "谢谢提醒".equals(lastComment().getString("content")), 3000));
		// A reply is stored with parentId 1 and replyToUserId 3.
		assertEquals(1L, lastComment().getLongValue("parentId"));
		assertEquals(3L, lastComment().getLongValue("replyToUserId"));
		// the next one is a comment again, and the box no longer says it replies
		assertTrue(host.runUntil(() -> Ui.all(detail.getWindow().getDecorView(), EditText.class).get(0).getHint() == null, 3000));
	}

	@Test
	public void theVideosPlayButtonPlaysIt() {
		FeedDetailActivity detail = open(2, 5);
		detail.findViewById(R.id.iv_play).performClick();
		assertTrue(host.runUntil(() -> host.top() instanceof PreviewPlayerActivity, 3000));
		VideoView view = Ui.all(host.top().getWindow().getDecorView(), VideoView.class).get(0);
		// The player receives the server's base URL followed by the feed's video path.
		assertEquals(host.server.baseUrl() + "/img/feed_5.mp4", shadowOf(view).getVideoPath());
	}

	@Test
	public void anEmptyCommentIsNotSent() {
		FeedDetailActivity detail = open(2, 1);
		// A comment of only spaces is refused, and the store keeps its 2 comments.
		Ui.send(detail, "  ");
		host.run(300);
		assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
		assertEquals(2, host.server.store.all("feedComments").size());
	}

	@Test
	public void withoutSignInALikeLeadsToLogin() {
		FeedDetailActivity detail = host.launch(FeedDetailActivity.class, new Intent().putExtra("intent_id", 1L));
		assertTrue(host.runUntil(() -> AppHost.texts(detail).contains("川西的第一场雪，路况良好，带好防滑链。"), 3000));
		detail.findViewById(R.id.rl_like_count).performClick();
		assertTrue(host.runUntil(() -> host.top() instanceof LoginActivity, 1000));
		assertEquals("登录后才能点赞！", ShadowToast.getTextOfLatestToast());
		// Without sign-in, no like is stored; the 3 fixture likes remain.
		assertEquals(3, host.server.store.all("feedLikes").size());
	}

	@Test
	public void commentsComePageByPage() {
		// Adds 25 comments to feed 2, numbered 0 to 24 in the order added.
		for (int i = 0; i < 25; i++) {
			JSONObject c = new JSONObject();
			c.put("feedId", 2);
			c.put("creatorId", 1);
			c.put("content", "第" + i + "条");
			host.server.store.add("feedComments", c);
		}
		FeedDetailActivity detail = open(3, 2);
		ListView list = detail.findViewById(R.id.listview);
		assertEquals("第24条", ((FeedComment) list.getItemAtPosition(1)).getContent());
		// The first page shows the 20 newest comments, starting with number 24, plus one extra row
		// before and one after them.
		assertEquals(1 + 20 + 1, list.getAdapter().getCount());
		list.setSelection(list.getCount() - 1);
		host.run(50);
		// Scrolls to the last row and reports scroll state 0 (idle) to the list's listener, which
		// loads the next page.
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, 0);
		assertTrue(host.runUntil(() -> list.getAdapter().getCount() == 1 + 25 + 1, 3000));
		// After the second page, all 25 comments are listed, and the oldest, number 0, sits at
		// position 25.
		assertEquals("第0条", ((FeedComment) list.getItemAtPosition(25)).getContent());
	}

	@Test
	public void theAuthorDeletesTheFeed() {
		FeedDetailActivity detail = open(1, 1);
		// The author sees no follow button, and through the tool menu can delete the feed after
		// confirming the dialog.
		assertEquals(android.view.View.GONE, detail.findViewById(R.id.iv_follow).getVisibility());
		detail.findViewById(R.id.tv_tool).performClick();
		Ui.menu(R.id.tv_operation_delete).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(host.runUntil(() -> host.top() instanceof FeedCommunityActivity, 3000));
		assertNull(host.server.store.get("feeds", 1));
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anotherUserReportsTheFeedAndSharesIt() {
		FeedDetailActivity detail = open(2, 1);
		detail.findViewById(R.id.tv_tool).performClick();
		Ui.menu(R.id.tv_operation_report).performClick();
		// Chooses the second report reason, which is stored as the report's content.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
		assertTrue(host.runUntil(() -> "您举报的内容已转交相关部门处理 感谢您的参与！".equals(ShadowToast.getTextOfLatestToast()), 3000));
		assertEquals("广告", host.server.store.get("reports", 1).getString("content"));
		detail.findViewById(R.id.tv_tool).performClick();
		Ui.menu(R.id.tv_operation_share).performClick();
		Ui.shareTo(host, R.id.sina);
		assertEquals("分享成功！", ShadowToast.getTextOfLatestToast());
	}
}
