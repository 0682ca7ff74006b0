/*
 * Shows a paged, swipe-refreshable list of Friend entries requested with list type 1, and opens a
 * tapped user's space. onNoRequest sends a FriendLogic list request carrying pageIndex, the page
 * size and the notice ids 102 and 103. FriendForMeActivity forwards results with those ids back,
 * and handleArguments routes 102 to handleListResult and 103 to the failure path. initView marks
 * the fragment lazy and then triggers the first load.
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
import com.pelmetro.app.entity.Friend;
import com.pelmetro.app.logic.FriendLogic;
import com.pelmetro.app.ui.user.UserSpaceActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class FriendApplyFragment extends BaseListFragment<Friend> {
	public static Fragment newInstance(int sectionNumber) {
		return new FriendApplyFragment();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_friend_apply;
	}

	@Override
	protected void handleArguments(int actionId, Bundle bundle) {
		switch (actionId) {
			case 102:
				handleListResult(bundle);
				break;
			case 103:
				onRefreshComplete();
				// On failure pageIndex steps back by one but never below 0, so the next request
				// reuses the earlier index.
				if (pageIndex > 0) {
					pageIndex--;
				}
				break;
		}
	}

	@Override
	protected void onNoRequest() {
		Intent intent = new Intent(FriendLogic.actionFriendList);
		intent.putExtra("intent_type", 1);
		intent.putExtra("intent_page_index", pageIndex);
		intent.putExtra("intent_page_size", getPageSize());
		intent.putExtra("intent_notice_id_success", 102);
		intent.putExtra("intent_notice_id_failed", 103);
		dispatchIntent(intent);
	}

	@Override
	public BaseListAdapter<Friend> createAdapter() {
		return new FriendFansAdapter(activity);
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
		// Set before super.initView, so the value is already in place while that call runs.
		isLazy = true;
		super.initView(view);
		((FriendFansAdapter) adapter).setShowCity(true);

		requestData(false);
	}

	private void handleListResult(Bundle bundle) {
		// error type 4 hides the empty layout
		emptyLayout.setErrorType(4);
		onRefreshComplete();
		@SuppressWarnings("unchecked")
		List<Friend> list = bundle.getParcelableArrayList("data_list");
		// A result for page 0 replaces the rows instead of appending to them.
		if (pageIndex == 0) {
			adapter.clearData();
		}
		// list state: 0 empty, 1 more pages to load, 2 no more pages
		int status;
		// With a page size of 20: no rows and an empty page gives 0, a page of 12 gives 2, and a
		// full page of 20 gives 1.
		if ((adapter.getCount() + list.size()) == 0) {
			status = 0;
		} else if (list.size() == 0 || list.size() < getPageSize()) {
			status = 2;
			adapter.notifyDataSetChanged();
		} else {
			status = 1;
		}

		adapter.setState(status);
		adapter.addData(list);
		// Exactly one row after adding takes this branch. If needCache() is true the empty layout
		// gets error type 3; otherwise the adapter state is forced back to 0.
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
		// The last adapter position is ignored, so that row never opens a profile.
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
		MobclickAgent.onPageStart("FriendForMeApplyList");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("FriendForMeApplyList");
	}


}
