/*
 * Covers a club post's detail screen: comments and likes, the creator's stick, essence and delete
 * controls, reporting, deleting from a topic, replies to the post and to a comment, and the list
 * of likers. post(user, title) opens club 1 as that user and taps the post in the club's post tab.
 * likes() reads the label of whatever screen is on top, and likesOf() counts the stored like
 * records for a post id.
 */
package com.pelmetro.app.clubs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.pelmetro.app.R;
import com.pelmetro.app.ui.drivingclub.*;

import org.junit.Test;

public class PostDetailTest extends ClubRun {

	/** A post opened from its club's post tab. */
	private PostDetailActivity post(long user, String title) {
		DrivingClubDetailActivity club = detail(user, 1, "京城自驾亲子团");
		AdapterView<?> posts = list(fragment(club, DrivingClubDetailPostFragment.class).getView());
		pick(posts, title);
		PostDetailActivity post = await(PostDetailActivity.class);
		// Waiting for the title ensures the detail has loaded before the caller taps anything.
		assertTrue(shows(post, title));
		return post;
	}

	private String likes() {
		// Reads host.top(), so it must be called while the post detail is on top.
		return ((TextView) host.top().findViewById(R.id.tv_likes_count)).getText().toString();
	}

	private int likesOf(long post) {
		return table("clubPostLikes", l -> l.getLongValue("postId") == post).size();
	}

	@Test
	public void aPostShowsItsCommentsAndIsLikedAndUnliked() {
		PostDetailActivity post = post(2, "密云水库一日游");
		assertTrue(shows(post, "冰面很厚"));
		assertTrue(until(() -> row(post.findViewById(R.id.listview), "下次叫上我们") == 1));
		// One like exists at the start. A tap makes the label "2" with two records, and a second
		// tap takes both back to 1.
		assertEquals("1", likes());
		tap(R.id.iv_like);
		assertTrue(toast("点赞成功！"));
		assertEquals("2", likes());
		assertEquals(2, likesOf(1));
		tap(R.id.iv_like);
		assertTrue(toast("已取消点赞！"));
		assertEquals("1", likes());
		assertEquals(1, likesOf(1));
	}

	@Test
	public void theCreatorSticksMarksAsEssenceAndDeletesAPost() {
		PostDetailActivity post = post(3, "密云水库一日游");
		TextView top = post.findViewById(R.id.tv_operation_top), best = post.findViewById(R.id.tv_operation_digest);
		assertEquals("置顶", top.getText().toString());
		top.performClick();
		// Each control's label flips to its cancel form once the reply arrives. The matching store
		// flag is checked after each flip.
		assertTrue(until(() -> "取消置顶".equals(top.getText().toString())));
		assertTrue(record("clubPosts", 1).getBooleanValue("isStick"));
		best.performClick();
		assertTrue(until(() -> "取消加精".equals(best.getText().toString())));
		assertTrue(record("clubPosts", 1).getBooleanValue("isEssence"));
		tap(R.id.tv_operation_delete);
		confirm();
		DrivingClubDetailActivity club = await(DrivingClubDetailActivity.class);
		// Deleting keeps the record but sets its status to 0. The club's post tab then drops that
		// post while another post stays listed.
		assertEquals(0, record("clubPosts", 1).getIntValue("status"));
		AdapterView<?> posts = list(fragment(club, DrivingClubDetailPostFragment.class).getView());
		assertTrue(until(() -> row(posts, "密云水库一日游") < 0 && row(posts, "本月活动通知") >= 0));
	}

	@Test
	public void aMemberReportsAPost() {
		post(3, "密云水库一日游");
		tap(R.id.tv_tool);
		// The report item lives in the toolbar popup. Exactly one report by user 3 against object
		// 1 must be stored.
		org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.tv_operation_report).performClick();
		assertTrue(toast("您举报的内容已转交相关部门处理 感谢您的参与！"));
		assertEquals(1, table("reports", r -> r.getLongValue("objectId") == 1 && r.getLongValue("userId") == 3).size());
	}

	@Test
	public void aPostDeletedFromItsTopicLeadsToItsClub() {
		host.signIn(1);
		// User 1 opens topic 2 and picks a post from another club, store record 3. After the
		// delete, the app is expected to land on that post's club rather than on the topic.
		TopicDetailActivity topic = host.launch(TopicDetailActivity.class, new android.content.Intent().putExtra("intent_id", 2L));
		pick(list(topic), "#越野装备#雪地抓地力不错。");
		await(PostDetailActivity.class);
		tap(R.id.tv_operation_delete);
		confirm();
		assertTrue(shows(await(DrivingClubDetailActivity.class), "川滇越野俱乐部"));
		assertEquals(0, record("clubPosts", 3).getIntValue("status"));
	}

	@Test
	public void repliesGoToThePostAndToAComment() {
		PostDetailActivity post = post(4, "密云水库一日游");
		tap(R.id.tv_reply_input);
		await(PostReplyActivity.class);
		type(R.id.et_content, "同去同去");
		tap(R.id.tv_tool);
		assertTrue(toast("发布成功"));
		assertTrue(until(() -> host.top() == post));
		AdapterView<?> comments = post.findViewById(R.id.listview);
		// The new comment must appear at row index 2, after the comment already shown at row 1.
		assertTrue(until(() -> row(comments, "同去同去") == 2));
		rowView(comments, "下次叫上我们").findViewById(R.id.tv_reply).performClick();
		PostReplyActivity reply = await(PostReplyActivity.class);
		assertTrue(shows(reply, "@京城车友老张"));
		type(R.id.et_content, "带上雪橇");
		tap(R.id.tv_tool);
		assertTrue(until(() -> host.top() == post));
		// Store record 3 is the comment reply. It must carry parentId 1 for the comment answered,
		// replyToUserId 3 for that comment's author, and creatorId 4 for the signed-in user.
		JSONObject last = record("clubPostComments", 3);
		assertEquals(1, last.getLongValue("parentId"));
		assertEquals(3, last.getLongValue("replyToUserId"));
		assertEquals(4, last.getLongValue("creatorId"));
	}

	@Test
	public void likersAreListedAndCanBeFollowed() {
		post(2, "密云水库一日游");
		tap(R.id.ll_like_count);
		PostLikeUserActivity likers = await(PostLikeUserActivity.class);
		AdapterView<?> list = list(likers);
		rowView(list, "京城车友老张").findViewById(R.id.tv_follow).performClick();
		// Following a liker is checked only by the friends apply request being sent.
		assertTrue(asked("/api/friends/apply"));
	}
}
