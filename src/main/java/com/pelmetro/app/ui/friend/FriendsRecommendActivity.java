/*
 * Lists recommended users and lets the user follow or unfollow each one. Loading and follow
 * changes go out as intents through dispatchIntent. Each intent carries the event ids to report
 * success and failure with. The answers come back in onDataReceived, which initView subscribes to
 * those ids. Each refresh replaces the whole list, because only a page size is sent and no page
 * number.
 */
package com.pelmetro.app.ui.friend;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelmetro.app.R;
import com.pelmetro.app.adapter.FriendFansAdapter;
import com.pelmetro.app.base.BaseActivity;
import com.pelmetro.app.core.App;
import com.pelmetro.app.entity.Friend;
import com.pelmetro.app.listener.IFriendItemClickListener;
import com.pelmetro.app.logic.FriendLogic;
import com.pelmetro.app.ui.user.UserSpaceActivity;
import com.pelmetro.app.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 找朋友：推荐的用户（/api/friends/recommend，只有 pageSize，下拉刷新换一批），可关注/取消关注
 */
public class FriendsRecommendActivity extends BaseActivity implements IFriendItemClickListener {

	private FriendFansAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_talent_list);
		setTitleText(R.id.tv_title, "找朋友", R.color.text_header);
		initClickView(R.id.btn_back);
		setListView((ListView) findViewById(R.id.listView));
		initRefreshLayout(R.id.swiperefreshlayout);
		initEmptyLayout(R.id.error_layout);
		adapter = new FriendFansAdapter(context, this);
		adapter.setShowApplyButton(true);
		adapter.setShowCity(true);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping a row opens that user's space; a null item is skipped.
				Friend friend = adapter.getItemAt(position);
				if (friend != null) {
					Intent intent = new Intent(context, UserSpaceActivity.class);
					intent.putExtra("intent_target_user_id", friend.getId());
					startActivity(intent);
				}
			}
		});
		refreshState = 0;
		// The first load runs through onRefreshStart, like a pull-to-refresh.
		reload(true);
	}

	@Override
	protected void onRefreshStart() {
		Intent intent = new Intent(FriendLogic.actionFriendsRecommend);
		intent.putExtra("intent_page_size", getPageSize());
		intent.putExtra("intent_notice_id_success", 118);
		intent.putExtra("intent_notice_id_failed", 119);
		dispatchIntent(intent);
	}

	private void onListLoaded(Bundle data) {
		finishRefresh();
		List<Friend> friends = data.getParcelableArrayList("data_list");
		// Clears the list before checking, so an empty answer leaves an empty list with error type
		// 3 instead of the old rows.
		adapter.clearData();
		if (friends == null || friends.isEmpty()) {
			emptyLayout.setErrorType(3);
			return;
		}
		emptyLayout.setErrorType(4);
		adapter.setState(2);
		adapter.addData(friends);
	}

	/**
	 * The position travels in the intent and comes back as intent_position, so the reply updates
	 * the right row.
	 */
	private void sendFollow(String action, Friend friend, int position, int success, int failed) {
		Intent intent = new Intent(action);
		intent.putExtra("intent_target_user_id", friend.getId());
		intent.putExtra("intent_notice_id_success", success);
		intent.putExtra("intent_notice_id_failed", failed);
		intent.putExtra("intent_position", position);
		dispatchIntent(intent);
	}

	/** status 1 = 已关注：点击取消关注，否则关注 */
	@Override
	public void onFriendItemApplyClick(View view, int position) {
		// Does nothing when checkLogin fails.
		if (checkLogin(true)) {
			Friend friend = adapter.getItemAt(position);
			if (friend != null) {
				if (friend.getStatus() == 1) {
					sendFollow(FriendLogic.actionFriendCancel, friend, position, 128, 129);
				} else {
					sendFollow(FriendLogic.actionFriendApply, friend, position, 126, 127);
				}
			}
		}
	}

	@Override
	protected void onDataReceived(int type, Bundle data) {
		switch (type) {
			case 118:
				onListLoaded(data);
				break;
			case 119:
				finishRefresh();
				break;
			case 126:
				ToastUtils.show(context, "关注成功");
				// Marks the row as status 1, so the next tap on it sends an unfollow.
				adapter.updateStatus(data.getInt("intent_position", -1), 1);
				break;
			case 127:
				ToastUtils.show(context, "关注失败");
				break;
			case 128:
				ToastUtils.show(context, "取消关注成功");
				// Sets status back to 0, so the next tap follows again.
				adapter.updateStatus(data.getInt("intent_position", -1), 0);
				break;
			case 129:
				ToastUtils.show(context, "取消关注失败");
				break;
			default:
				break;
		}
	}

	@Override
	protected void initView() {
		// Subscribes to the list-load id pair and both follow id pairs used in the intents above.
		App.getInstance().registerActivityEvents(this, 118, 119, 126, 127, 128, 129);
	}

	@Override
	protected void release() {
		App.getInstance().unregisterActivity(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
