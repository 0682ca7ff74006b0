/*
 * Shows a paged list of Friend entries requested with list type 2, lets the user follow or
 * unfollow each one from its row button, and opens a tapped user's space. The adapter is built
 * with this fragment as its IFriendItemClickListener, so row-button taps reach
 * onFriendItemApplyClick. That method checks login and sends either a cancel or an apply request
 * tagged with the row position. Results return through handleArguments: 106/107 for the list,
 * 122/123 for follow and 124/125 for unfollow. The success handlers read the echoed position and
 * update that row's status.
 */
package com.pelmetro.app.ui.friend;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;

import com.pelmetro.app.R;
import com.pelmetro.app.adapter.FriendFansAdapter;
import com.pelmetro.app.base.BaseListAdapter;
import com.pelmetro.app.base.BaseListFragment;
import com.pelmetro.app.core.App;
import com.pelmetro.app.entity.Friend;
import com.pelmetro.app.listener.IFriendItemClickListener;
import com.pelmetro.app.logic.FriendLogic;
import com.pelmetro.app.ui.user.LoginActivity;
import com.pelmetro.app.ui.user.UserSpaceActivity;
import com.pelmetro.app.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class FriendFansFragment extends BaseListFragment<Friend> implements IFriendItemClickListener {
	/**
	 * Holds only the most recent page received and is replaced on each list result.
	 */
	private List<Friend> friends;

	public static Fragment newInstance(int sectionNumber) {
		return new FriendFansFragment();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_friend_fans;
	}

	@Override
	protected void handleArguments(int requestId, Bundle bundle) {
		switch (requestId) {
			case 106:
				handleListResult(bundle);
				break;
			case 107:
				onRefreshComplete();
				// A failed page load steps pageIndex back by one, never below 0, so the next
				// request repeats the earlier index.
				if (pageIndex > 0) {
					pageIndex--;
				}
				break;
			case 122:
				onFollowSuccess(bundle);
				break;
			case 123:
				ToastUtils.show(activity, "关注失败");
				break;
			case 124:
				onCancelFollowSuccess(bundle);
				break;
			case 125:
				ToastUtils.show(activity, "取消关注失败");
				break;
		}
	}

	@Override
	protected boolean checkLogin(boolean showLogin) {
		boolean success = App.getInstance().isLoggedIn();
		if (showLogin && !success) {
			final Intent intent = new Intent(activity, LoginActivity.class);
			startActivity(intent);
		}
		return success;
	}

	@Override
	protected void onNoRequest() {
		Intent intent = new Intent(FriendLogic.actionFriendList);
		intent.putExtra("intent_type", 2);
		intent.putExtra("intent_page_index", pageIndex);
		intent.putExtra("intent_page_size", getPageSize());
		intent.putExtra("intent_notice_id_success", 106);
		intent.putExtra("intent_notice_id_failed", 107);
		dispatchIntent(intent);
	}

	@Override
	public BaseListAdapter<Friend> createAdapter() {
		return new FriendFansAdapter(activity, this);
	}

	@Override
	public void onClick(View view) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setSwipeRefreshEnabled(true);
	}


	@Override
	protected void initView(Bundle view) {
		isLazy = true;
		super.initView(view);
		((FriendFansAdapter) adapter).setShowApplyButton(true);
		((FriendFansAdapter) adapter).setShowCity(true);
		requestData(false);
	}

	private void handleListResult(Bundle bundle) {
		// error type 4 hides the empty layout
		emptyLayout.setErrorType(4);
		onRefreshComplete();
		friends = bundle.getParcelableArrayList("data_list");
		// Page 0 clears the existing rows first; later pages append.
		if (pageIndex == 0) {
			adapter.clearData();
		}
		// list state: 0 empty, 1 more pages to load, 2 no more pages
		int status;
		// With a page size of 20, a 20-item page sets state 1 and 12 items sets 2. No items on an
		// empty adapter sets 0.
		if ((adapter.getCount() + friends.size()) == 0) {
			status = 0;
		} else if (friends.size() == 0 || friends.size() < getPageSize()) {
			status = 2;
			adapter.notifyDataSetChanged();
		} else {
			status = 1;
		}

		adapter.setState(status);
		adapter.addData(friends);
		// A single row after adding shows error type 3 when needCache() is true; otherwise the
		// adapter state is forced back to 0.
		if (adapter.getCount() == 1) {
			if (needCache()) {
				emptyLayout.setErrorType(3);
			} else {
				adapter.setState(0);
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Taps on the last adapter position are ignored.
		if (position == adapter.getCount() - 1) {
			return;
		}
		Friend friend = adapter.getItemAt(position);
		Intent intent = new Intent();

		intent.setClass(activity, UserSpaceActivity.class);
		intent.putExtra("intent_target_user_id", friend.getId());

		startActivity(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("FriendForMeFansList");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("FriendForMeFansList");
	}

	private void follow(long id, int position) {
		Intent intent = new Intent(FriendLogic.actionFriendApply);
		intent.putExtra("intent_target_user_id", id);
		intent.putExtra("intent_notice_id_success", 122);
		intent.putExtra("intent_notice_id_failed", 123);
		// The row position travels with the request and comes back in the result bundle, which is
		// how onFollowSuccess knows which row to update.
		intent.putExtra("intent_position", position);
		dispatchIntent(intent);
	}

	private void onFollowSuccess(Bundle bundle) {
		ToastUtils.show(activity, "关注成功");
		// A bundle without a position yields -1, which is passed to updateStatus as is.
		int position = bundle.getInt("intent_position", -1);
		((FriendFansAdapter) adapter).updateStatus(position, 1);
	}

	private void cancelFollow(long id, int position) {
		Intent intent = new Intent(FriendLogic.actionFriendCancel);
		intent.putExtra("intent_target_user_id", id);
		intent.putExtra("intent_notice_id_success", 124);
		intent.putExtra("intent_notice_id_failed", 125);
		intent.putExtra("intent_position", position);
		dispatchIntent(intent);
	}

	private void onCancelFollowSuccess(Bundle bundle) {
		ToastUtils.show(activity, "取消关注成功");
		// Writes status 0 to the row, the value onFriendItemApplyClick treats as not followed, so
		// the next tap sends a follow request.
		int position = bundle.getInt("intent_position", -1);
		((FriendFansAdapter) adapter).updateStatus(position, 0);
	}

	@Override
	public void onFriendItemApplyClick(View view, int position) {
		if (checkLogin(true)) {
			Friend friend = adapter.getItemAt(position);
			if (friend != null) {
				// Status 1 means followed, so the tap unfollows; any other status sends a follow
				// request.
				if (friend.getStatus() == 1) {
					cancelFollow(friend.getId(), position);
				} else {
					follow(friend.getId(), position);
				}
			}
		}
	}
}
