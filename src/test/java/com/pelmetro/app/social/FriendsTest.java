/*
 * Social tests built on SocialTest's host and helpers. They cover following fans back and
 * unfollowing them, refreshing the follows tab, inviting a friend to an event, picking companions
 * from a list and by search, the random companion finder, and the talent and recommendation lists.
 * Rows are found by the nickname they show, and the label of each row's button is checked against
 * follows and notifies records in the server's store. After every tap the test waits, up to WAIT
 * or a multiple of it, for the label to change before it reads the store.
 */
package com.pelmetro.app.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.pelmetro.app.R;
import com.pelmetro.app.entity.Friend;
import com.pelmetro.app.ui.MainActivity;
import com.pelmetro.app.ui.friend.FriendApplyFragment;
import com.pelmetro.app.ui.friend.FriendFansFragment;
import com.pelmetro.app.ui.friend.FriendForMeActivity;
import com.pelmetro.app.ui.friend.FriendSearchActivity;
import com.pelmetro.app.ui.friend.FriendsFindActivity;
import com.pelmetro.app.ui.friend.FriendsInviteActivity;
import com.pelmetro.app.ui.friend.FriendsRecommendActivity;
import com.pelmetro.app.ui.user.TalentListActivity;
import com.pelmetro.app.ui.user.UserSpaceActivity;
import com.pelmetro.app.widget.EmptyLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class FriendsTest extends SocialTest {

	@Test
	public void fansAreFollowedBackAndUnfollowedAndFollowsListed() {
		host.signIn(1);
		FriendForMeActivity a = host.launch(FriendForMeActivity.class, new Intent());
		View fans = null;
		FriendApplyFragment follows = null;
		// Both fragments are found by type. The fans fragment is kept as its view, and the follows
		// fragment as itself, because onRefresh is called on it.
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (f instanceof FriendFansFragment) fans = f.getView();
			if (f instanceof FriendApplyFragment) follows = (FriendApplyFragment) f;
		}
		// fans is assigned inside the loop, so it is not effectively final; these copies are what
		// the lambdas can capture.
		View fansView = fans, followsView = follows.getView();
		// The follows tab must also have finished loading, so the later absence check is not just
		// a load still in progress.
		assertTrue(host.runUntil(() -> row(fansView, "小鹿在路上") != null && row(fansView, "京城车友老张") != null
				&& !((EmptyLayout) followsView.findViewById(R.id.error_layout)).isLoading(), WAIT));
		assertEquals("+关注", inRow(fans, "小鹿在路上", R.id.tv_btn_apply));
		// Following user 2 back switches the label and stores a 1→2 follows record, while the
		// other fan's button stays unchanged.
		row(fans, "小鹿在路上").findViewById(R.id.tv_btn_apply).performClick();
		assertTrue(host.runUntil(() -> "已关注".equals(inRow(fansView, "小鹿在路上", R.id.tv_btn_apply)), WAIT));
		assertNotNull(record("follows", "userId", 1, "targetUserId", 2));
		assertEquals("+关注", inRow(fans, "京城车友老张", R.id.tv_btn_apply));
		// pulled down, the follows tab lists the new friend
		assertNull(row(followsView, "小鹿在路上"));
		// The new follow shows in the follows tab only after this refresh.
		follows.onRefresh();
		assertTrue(host.runUntil(() -> row(followsView, "小鹿在路上") != null, WAIT));

		// A second tap on the same row unfollows and removes the record.
		row(fans, "小鹿在路上").findViewById(R.id.tv_btn_apply).performClick();
		assertTrue(host.runUntil(() -> "+关注".equals(inRow(fansView, "小鹿在路上", R.id.tv_btn_apply)), WAIT));
		assertNull(record("follows", "userId", 1, "targetUserId", 2));
	}

	/** Taps the button of the row that shows name and waits until it reads label. */
	void tap(View root, String name, String label) {
		row(root, name).findViewById(R.id.tv_btn_apply).performClick();
		// The label doubles as the assertion message.
		assertTrue(label, host.runUntil(() -> label.equals(inRow(root, name, R.id.tv_btn_apply)), WAIT));
	}

	@Test
	public void aFriendIsInvitedToAnEventOnce() {
		host.signIn(3);
		// as the event publish screen opens it
		View a = root(host.launch(FriendsInviteActivity.class, new Intent().putExtra("intent_id", 1L).putExtra("intent_type", 2)));
		// User 3 invites to event 1 with type 2. The invite button's label must load before it is
		// tapped.
		assertTrue(host.runUntil(() -> "邀请".equals(inRow(a, "老司机阿伟", R.id.tv_btn_apply)), WAIT));
		tap(a, "老司机阿伟", "已邀请");
		// The invitation becomes a notifies record of type 2006 for user 1, carrying the event's
		// name.
		JSONObject n = record("notifies", "userId", 1, "type", 2006);
		assertEquals("新年长城自驾", n.getString("targetName"));
		row(a, "老司机阿伟").findViewById(R.id.tv_btn_apply).performClick();
		// Read without running the host, so this toast must be shown before any server call.
		assertEquals("你已经邀请过该好友了", toast());
	}

	@Test
	public void onlyTheEventsCreatorInvites() {
		host.signIn(2);
		// User 2 is not the event's creator: the server refuses, the label stays, and no notifies
		// record is made.
		View a = root(host.launch(FriendsInviteActivity.class, new Intent().putExtra("intent_id", 1L).putExtra("intent_type", 2)));
		assertTrue(host.runUntil(() -> "邀请".equals(inRow(a, "老司机阿伟", R.id.tv_btn_apply)), WAIT));
		row(a, "老司机阿伟").findViewById(R.id.tv_btn_apply).performClick();
		assertTrue(host.runUntil(() -> "邀请好友失败".equals(toast()), WAIT));
		assertEquals("邀请", inRow(a, "老司机阿伟", R.id.tv_btn_apply));
		assertNull(record("notifies", "userId", 1, "type", 2006));
	}

	@Test
	public void companionsPickedInTheListAndBySearchGoBackToTheCaller() {
		host.signIn(3);
		// as the travel create screen opens it
		FriendsInviteActivity invite = host.launch(FriendsInviteActivity.class, new Intent()
				.putExtra("FriendsInviteActivity.is_add", 1).putParcelableArrayListExtra("intent_list", new ArrayList<Friend>()));
		View a = root(invite);
		assertTrue(host.runUntil(() -> "添加".equals(inRow(a, "老司机阿伟", R.id.tv_btn_apply)), WAIT));
		tap(a, "老司机阿伟", "已添加");
		find(a, "搜索好友").performClick();
		assertTrue(host.runUntil(() -> host.top() instanceof FriendSearchActivity, WAIT));
		Activity search = host.top();
		TextView keyword = search.findViewById(R.id.header_ed_search);
		shadowOf(search).setCurrentFocus(keyword);
		// An empty keyword is refused with a toast; focus is set on the field before each editor
		// action.
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("请输入关键词", toast());
		keyword.setText("阿伟");
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// Search results keep the pick made in the list and leave out non-matching users.
		assertTrue(host.runUntil(() -> "已添加".equals(inRow(root(search), "老司机阿伟", R.id.tv_btn_apply)), WAIT));
		assertNull(row(root(search), "小鹿在路上"));
		// The tool button returns RESULT_OK with the picked list, which holds one friend with id
		// 1.
		search.findViewById(R.id.tv_tool).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
		ArrayList<Friend> picked = shadowOf(search).getResultIntent().getParcelableArrayListExtra("intent_list");
		assertEquals(1, picked.size());
		assertEquals(1, picked.get(0).getId());
	}

	@Test
	public void aRandomCompanionIsFoundFollowedAndVisited() {
		host.signIn(1);
		// the search spin takes its 3 to 10 s as frames come with the clock, as on a device
		ShadowChoreographer.setPaused(true);
		FriendsFindActivity a = host.launch(FriendsFindActivity.class, new Intent());
		a.findViewById(R.id.tv_begin).performClick();
		TextView name = a.findViewById(R.id.tv_nickname);
		// The wait is four times WAIT because the spin only advances as the host clock moves.
		assertTrue(host.runUntil(() -> a.findViewById(R.id.ll_user).getVisibility() == View.VISIBLE && name.length() > 0, 4 * WAIT));
		a.findViewById(R.id.iv_logo).performClick();
		assertTrue(host.runUntil(() -> a.findViewById(R.id.iv_success).getVisibility() == View.VISIBLE, WAIT));
		// The shown nickname is used twice as a key pair to find the user record, and then the
		// follow stored for it.
		JSONObject user = record("users", "nickName", name.getText(), "nickName", name.getText());
		assertNotNull(record("follows", "userId", 1, "targetUserId", user.get("id")));
		// The success mark opens that user's space screen with the user's id.
		a.findViewById(R.id.iv_success).performClick();
		assertTrue(host.runUntil(() -> host.top() instanceof UserSpaceActivity, WAIT));
		assertEquals((long) user.getLongValue("id"), host.top().getIntent().getLongExtra("intent_target_user_id", 0));
	}

	@Test
	public void noRandomCompanionIsLeftOnceAllAreFollowed() {
		host.signIn(2);
		// Follows to users 3 and 4 are added straight to the store, so the finder has no candidate
		// left.
		for (long id : new long[]{3, 4}) {
			JSONObject f = new JSONObject();
			f.put("userId", 2);
			f.put("targetUserId", id);
			host.server.store.add("follows", f);
		}
		FriendsFindActivity a = host.launch(FriendsFindActivity.class, new Intent());
		a.findViewById(R.id.tv_begin).performClick();
		assertTrue(host.runUntil(() -> "获取好友失败".equals(toast()), WAIT));
	}

	@Test
	public void recommendedTalentsAreFollowedAndUnfollowed() {
		host.signIn(1);
		// "more" of the talents on the selection tab opens it
		MainActivity main = host.launch(MainActivity.class, new Intent());
		// The more button appears only after the selection tab has loaded, so the test waits for
		// it.
		assertTrue(host.runUntil(() -> main.findViewById(R.id.more_talent_list) != null, WAIT));
		main.findViewById(R.id.more_talent_list).performClick();
		assertTrue(host.runUntil(() -> host.top() instanceof TalentListActivity, WAIT));
		View a = root(host.top());
		assertTrue(host.runUntil(() -> row(a, "椰风海韵") != null && row(a, "小鹿在路上") != null && row(a, "京城车友老张") != null, WAIT));
		// User 1's own row is absent. Following user 4 adds its record, and tapping again removes
		// it.
		assertNull(row(a, "老司机阿伟"));
		assertEquals("+关注", inRow(a, "椰风海韵", R.id.tv_btn_apply));
		tap(a, "椰风海韵", "已关注");
		assertNotNull(record("follows", "userId", 1, "targetUserId", 4));
		tap(a, "椰风海韵", "+关注");
		assertNull(record("follows", "userId", 1, "targetUserId", 4));
	}

	@Test
	public void findFriendsListsWhomINotYetFollow() {
		host.signIn(2);
		// the add-friend button of the selection tab opens it
		host.launch(MainActivity.class, new Intent()).findViewById(R.id.iv_top_add_friend).performClick();
		assertTrue(host.runUntil(() -> host.top() instanceof FriendsRecommendActivity, WAIT));
		View a = root(host.top());
		assertTrue(host.runUntil(() -> row(a, "椰风海韵") != null && row(a, "京城车友老张") != null, WAIT));
		assertNull(row(a, "老司机阿伟"));
		tap(a, "京城车友老张", "已关注");
		assertNotNull(record("follows", "userId", 2, "targetUserId", 3));
	}
}
