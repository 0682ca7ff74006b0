/*
 * Tests user search reached from the results screen's members link: following and unfollowing a
 * found user, and a blank keyword being refused without a request. follows() reads the server's
 * store for a follow from user 3 to user 2, so each follow step can be polled until the server
 * agrees.
 */
package com.pelmetro.app.destinations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.pelmetro.app.R;
import com.pelmetro.app.ui.search.SearchActivity;
import com.pelmetro.app.ui.search.SearchResultActivity;
import com.pelmetro.app.ui.search.SearchUserActicity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchUsersTest extends DestBase {

	boolean follows() {
		// True only while such a row exists; the unfollow check expects it removed, not flagged.
		return host.server.store.first("follows", f -> f.getLongValue("userId") == 3 && f.getLongValue("targetUserId") == 2) != null;
	}

	@Test
	public void usersFoundFromTheResultsAreFollowedAndUnfollowed() {
		host.signIn(3);
		SearchActivity s = host.launch(SearchActivity.class, new Intent());
		EditText e = s.findViewById(R.id.header_ed_search);
		e.setText("小鹿");
		e.onEditorAction(EditorInfo.IME_ACTION_SEND);
		SearchResultActivity r = await(SearchResultActivity.class);
		shows(r, "小鹿在路上");
		click(r, R.id.tv_club_member_more);
		SearchUserActicity u = await(SearchUserActicity.class);
		shows(u, "小鹿在路上");
		android.widget.ListView list = u.findViewById(R.id.listview);
		// Clicks the last position with no view; the next check requires the user list to stay on
		// top.
		list.performItemClick(null, list.getCount() - 1, 0);
		assertTrue(host.top() == u);
		click(u, "+关注");
		assertTrue(host.runUntil(this::follows, W));
		// The button text flips to the followed state after the follow, so the same row is found
		// by its new label.
		click(u, "已关注");
		assertTrue(host.runUntil(() -> "已取消关注".equals(toast()), W));
		assertTrue(!follows());
		// After unfollowing, the button returns to its first label.
		shows(u, "+关注");
	}

	@Test
	public void aBlankKeywordSearchesNothing() {
		SearchUserActicity u = host.launch(SearchUserActicity.class, new Intent());
		EditText e = u.findViewById(R.id.header_ed_search);
		e.setText(" ");
		e.onEditorAction(EditorInfo.IME_ACTION_SEND);
		host.run(300);
		assertEquals("搜索关键词不能为空", toast());
		// An empty log for this path means the blank keyword never reached the server.
		assertEquals("", log("/api/user/search"));
	}
}
