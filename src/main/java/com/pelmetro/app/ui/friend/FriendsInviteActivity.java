/*
 * Lists the user's friends page by page so they can be invited to a target (mode 0) or picked into
 * a selection (mode 1). The target id and type and the existing selection come from the launching
 * intent. onRefreshStart requests a page through dispatchIntent. Notice 108 merges the page into
 * FriendInviteAdapter, and scrolling to the footer asks for the next page. Invites answer with
 * notice 110 or 111. The confirm button, or a selection coming back from the search screen,
 * returns "intent_list" as this activity's result.
 */
package com.pelmetro.app.ui.friend;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelmetro.app.R;
import com.pelmetro.app.adapter.FriendInviteAdapter;
import com.pelmetro.app.base.BaseActivity;
import com.pelmetro.app.core.App;
import com.pelmetro.app.entity.Friend;
import com.pelmetro.app.listener.IFriendItemClickListener;
import com.pelmetro.app.logic.FriendLogic;
import com.pelmetro.app.logic.UserLogic;
import com.pelmetro.app.ui.user.UserSpaceActivity;
import com.pelmetro.app.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class FriendsInviteActivity extends BaseActivity implements AdapterView.OnItemClickListener, IFriendItemClickListener {

	private ListView friendListView;

	private View headerView;

	/**
	 * The selection received as "intent_list". Add mode appends to it, and it is returned on
	 * confirm or passed to the search screen.
	 */
	private List<Friend> friendList;
	private FriendInviteAdapter friendAdapter;


	private int addMode; // 0:邀请好友 1:添加好友

	/**
	 * Copied from the intent only when present, otherwise 0. Sent with each invite and forwarded
	 * to the search screen.
	 */
	private long targetId;
	private int targetType;

	/**
	 * 添加一个好友到列表
	 */
	private void addFriendToList(int position, Friend friend) {
		// Appends the picked friend to the selection that confirm returns and marks its row in the
		// adapter.
		friendList.add(friend);
		friendAdapter.updateStatus(position, true, addMode);
	}

	/**
	 * 邀请好友成功
	 */
	private void onInviteSuccess(Bundle data) {
		ToastUtils.show(context, "邀请好友成功");
		// The position travels with the invite request, so the matching row can be marked; -1 if
		// it is missing.
		int position = data.getInt("intent_position", -1);
		friendAdapter.updateStatus(position, true, addMode);
	}

	/**
	 * 发送邀请请求
	 *
	 * @param friend   好友对象
	 * @param position 好友在列表中的位置
	 */
	private void sendInviteRequest(Friend friend, int position) {
		Intent intent = new Intent(UserLogic.actionUserInvite);
		intent.putExtra("intent_id", targetId);
		intent.putExtra("intent_type", targetType);
		intent.putExtra("intent_fans_id", friend.getId());
		intent.putExtra("intent_notice_id_success", 110);
		intent.putExtra("intent_notice_id_failed", 111);
		// Echoed back in the success bundle so onInviteSuccess can update the same row.
		intent.putExtra("intent_position", position);

		dispatchIntent(intent);
	}

	/**
	 * 处理好友列表结果
	 *
	 * @param data 数据包
	 */
	private void handleFriendListResult(Bundle data) {
		emptyLayout.setErrorType(4);
		finishRefresh();
		List<Friend> tempList = data.getParcelableArrayList("data_list");
		int state;
		// In add mode, each fetched friend whose id matches an already selected friend is flagged
		// as added before the page enters the adapter.
		if (addMode == 1) {
			// 好友添加模式，将有重复的做标记
			for (int i = 0; i < friendList.size(); i++) {
				Friend other = friendList.get(i);
				for (int j = 0; j < tempList.size(); j++) {
					if (other.getId() == tempList.get(j).getId()) {
						// 设定已添加过了
						tempList.get(j).setIsAdded(true);
					}
				}
			}
			friendAdapter.notifyDataSetChanged();
		}

		// The first page replaces the adapter's contents; later pages are appended.
		if (pageIndex == 0) {
			friendAdapter.clearData();
		}

		// 0:无数据 1:可加载更多 2:没有更多
		if (friendAdapter.getCount() + tempList.size() == 0) {
			state = 0;
		} else if (tempList.size() == 0
				|| tempList.size() < getPageSize()) {
			state = 2;
			friendAdapter.notifyDataSetChanged();
		} else {
			state = 1;
		}
		friendAdapter.setState(state);
		friendAdapter.addData(tempList);
		if (friendAdapter.getCount() == 1) {
			if (isAutoLoad()) {
				emptyLayout.setErrorType(3);
			} else {
				friendAdapter.setState(0);
				friendAdapter.notifyDataSetChanged();
			}
		}

	}

	/**
	 * 初始化界面
	 */
	private void initViews() {
		setTitleText(R.id.tv_title, "邀请好友", R.color.text_header);
		initClickView(R.id.btn_back);
		readIntentExtras();

		// The caller's current selection, so new picks are added to it rather than starting over.
		friendList = getIntent().getParcelableArrayListExtra("intent_list");

		friendListView = (ListView) findViewById(R.id.listview);
		headerView = View.inflate(context, R.layout.inc_list_header_invite_friend, null);
		// The header shifts every list position up by one, and onItemClick subtracts that one.
		friendListView.addHeaderView(headerView);
		setListView(friendListView);

		initRefreshLayout(R.id.swiperefreshlayout);
		initEmptyLayout(R.id.error_layout);

		friendListView.setOnScrollListener(this);
		friendListView.setOnItemClickListener(this);
	}

	/**
	 * 读取传递参数
	 */
	private void readIntentExtras() {
		Intent intent = getIntent();
		// A missing extra means invite mode. Add mode also shows a confirm action in the toolbar.
		addMode = intent.getIntExtra("FriendsInviteActivity.is_add", 0);
		if (addMode == 1) {
			setActionText(R.id.tv_tool, "确定", R.color.text_header);
		}

		if (intent.hasExtra("intent_id")) {
			targetId = intent.getLongExtra("intent_id", 0L);
		}

		if (intent.hasExtra("intent_type")) {
			targetType = intent.getIntExtra("intent_type", 0);
		}

	}

	/**
	 * 绑定View点击监听
	 */
	private void bindClickListeners() {
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.tv_tool).setOnClickListener(this);
		headerView.findViewById(R.id.title).setOnClickListener(this);
		headerView.findViewById(R.id.tv_find_friend).setOnClickListener(this);

	}

	/**
	 * 初始化适配器
	 */
	private void setupAdapter() {
		// Reuses an existing adapter. Otherwise it creates one in the current mode and, when
		// refreshable, starts the first page load.
		if (null != friendAdapter) {
			listView.setAdapter(friendAdapter);
			emptyLayout.setErrorType(4);
		} else {
			friendAdapter = new FriendInviteAdapter(context, this);
			friendAdapter.setMode(addMode);
			listView.setAdapter(friendAdapter);

			if (isRefreshable()) {
				emptyLayout.setErrorType(2);
				refreshState = 0;
				reload(false);
			} else {
				emptyLayout.setErrorType(4);
			}
		}

		// A stored error state other than -1 overrides whatever was set above.
		if (lastErrorState != -1) {
			emptyLayout.setErrorType(lastErrorState);
		}
	}

    @Override
    protected void onScrollStateChange(AbsListView view, int scrollState) {
        if (friendAdapter == null) {
            return;
        }
        if (friendAdapter.getCount() == 0) {
            return;
        }
        // Skips while refreshState is 1 or 2. This method sets 2 itself when it starts a page
        // load, which blocks repeat loads.
        if (refreshState == 2 ||
                refreshState == 1) {
            return;
        }
        boolean scrollEnd = false;
        try {
            // "At the end" means the adapter's footer is the last visible row. If looking up the
            // footer throws, this is treated as not at the end.
            if (view.getPositionForView(friendAdapter.getFooterView()) == view.getLastVisiblePosition()) {
                scrollEnd = true;
            }
        } catch (Exception e) {
            // scrollEnd stays false
        }

        if (refreshState == 0 && scrollEnd) {
            // Loads only in adapter state 1 or 5. pageIndex is raised before reload so
            // onRefreshStart asks for the next page.
            if (friendAdapter.getState() == 1 ||
                    friendAdapter.getState() == 5) {
                ++pageIndex;
                refreshState = 2;
                reload(false);
                friendAdapter.setFooterViewLoading();
            }
        }
    }

    @Override
	protected void onDataReceived(int notice, Bundle data) {
		switch (notice) {
			case 108: {
				handleFriendListResult(data);
				break;
			}
			case 109: {
				ToastUtils.show(context, "获取好友失败");
				finishRefresh();
				// Undoes the page increment from onScrollStateChange so a retry fetches the same
				// page. The index never goes below 0.
				if (pageIndex > 0) {
					--pageIndex;
				}
				break;
			}
			case 110: {
				onInviteSuccess(data);
				break;
			}
			case 111: {
				ToastUtils.show(context, "邀请好友失败");
				break;
			}
		}
	}

	@Override
	protected void onRefreshStart() {
		Intent intent = new Intent(FriendLogic.actionFriendList);
		// Always asks for list type 1, with the page index and size from the base class.
		intent.putExtra("intent_type", 1);
		intent.putExtra("intent_page_index", pageIndex);
		intent.putExtra("intent_page_size", getPageSize());
		intent.putExtra("intent_notice_id_success", 108);
		intent.putExtra("intent_notice_id_failed", 109);
		dispatchIntent(intent);
	}

	@Override
	protected void initView() {
		App.getInstance().registerActivityEvents(this, 108, 109, 110, 111);
	}

	@Override
	protected void release() {
		App.getInstance().unregisterActivity(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (null == data) {
			return;
		}
		// Request code 100 is the search screen. Its returned selection is passed straight back to
		// this screen's caller, which then closes; a null list is ignored.
		if (resultCode == RESULT_OK && requestCode == 100) {
			ArrayList<Friend> list = data.getParcelableArrayListExtra("intent_list");
			if (null != list) {
				Intent intent = new Intent();
				intent.putParcelableArrayListExtra("intent_list", list);
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title: {
				Intent intent = new Intent(context, FriendSearchActivity.class);
				intent.putExtra("FriendsInviteActivity.is_add", addMode);
				// friendList came from getParcelableArrayListExtra, which returns an ArrayList, so
				// the cast holds when the extra was present.
				intent.putParcelableArrayListExtra("intent_list", (ArrayList<Friend>) friendList);
				intent.putExtra("intent_id", targetId);
				intent.putExtra("intent_type", targetType);
				startActivityForResult(intent, 100);
				break;
			}
			case R.id.btn_back:
				finish();
				break;
			case R.id.tv_tool: {
				Intent intent = new Intent();
				intent.putParcelableArrayListExtra("intent_list", (ArrayList<Friend>) friendList);
				setResult(RESULT_OK, intent);
				finish();
				break;
			}
			case R.id.tv_find_friend:
				startActivity(new Intent(context, FriendsRecommendActivity.class));
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friends_invite);
		initViews();
		setupAdapter();
		bindClickListeners();
	}

	/**
	 * 好友申请点击事件
	 */
	@Override
	public void onFriendItemApplyClick(View view, int position) {
		if (!checkLogin(true)) {
			return;
		}

		Friend friend = friendAdapter.getItemAt(position);
		if (null != friend) {
			// Mode 0 invites unless the friend is already invited. Mode 1 adds unless already
			// added. Other modes do nothing.
			if (addMode == 0) {
				if (!friend.isInvited()) {
					sendInviteRequest(friend, position);
				} else {
					ToastUtils.show(context, "你已经邀请过该好友了");
				}
			} else if (addMode == 1) {
				if (!friend.isAdded()) {
					addFriendToList(position, friend);
				} else {
					ToastUtils.show(context, "你已经添加过该好友了");
				}
			}
		}
	}

	/**
	 * 好友条目点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 is the header. Positions map to adapter index minus one, so with a count of
		// 11, positions 1..10 open items 0..9, and position 11 (the adapter's last item) is
		// skipped.
		if (position == 0 || position == friendAdapter.getCount()) {
			return;
		}
		Friend friend = friendAdapter.getItemAt(position - 1);
		Intent intent = new Intent();
		intent.setClass(context, UserSpaceActivity.class);
		intent.putExtra("intent_target_user_id", friend.getId());
		startActivity(intent);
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
