/*
 * Searches friends by keyword and then either invites a result (addMode 0) or picks results into a
 * selection returned to the caller (addMode 1). readIntent and initViews load the mode, owner id,
 * type and any earlier selection from the launching intent, and setupAdapter binds a
 * FriendInviteAdapter in that mode. The keyboard search action calls search, whose result arrives
 * in onDataReceived under 116/117. Invites go out through sendInvite and come back under 112/113.
 * In add mode the tool button ends the activity with the selection as RESULT_OK data.
 */
package com.pelmetro.app.ui.friend;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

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
import com.pelmetro.app.widget.ClearEditText;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class FriendSearchActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		TextView.OnEditorActionListener, IFriendItemClickListener {
	/**
	 * Replaced in initViews by the caller's intent_list extra. In add mode it collects picked
	 * friends and is returned through the tool button.
	 */
	private List<Friend> selectedFriends = new ArrayList<Friend>();

	private ClearEditText searchEdit;
	private ListView resultListView;
	private FriendInviteAdapter adapter;
	private TextView toolView;
	/**
	 * 0 sends invites and 1 builds a local selection; read from the intent with 0 as the default.
	 */
	private int addMode;

	private long ownerId;
	private int type;

	@Override
	protected void onDataReceived(int requestId, Bundle data) {
		switch (requestId) {
			case 116:
				handleSearchResult(data);
				break;
			case 117:
				ToastUtils.show(context, "没有找到该好友");
				break;
			case 112:
				onInviteSuccess(data);
				break;
			case 113:
				ToastUtils.show(context, "邀请好友失败");
				break;
		}
	}

	/**
	 * Selection is local only: the friend is appended and the row flagged, and no request is sent.
	 */
	private void selectFriend(int position, Friend friend) {
		selectedFriends.add(friend);
		adapter.updateStatus(position, true, addMode);
	}

	private void handleSearchResult(Bundle bundle) {
		// error type 4 hides the empty layout
		emptyLayout.setErrorType(4);
		finishRefresh();
		@SuppressWarnings("unchecked")
		List<Friend> list = bundle.getParcelableArrayList("data_list");
		// In add mode, results whose id matches an already selected friend are flagged as added
		// before display. For example, with selected ids 5 and 9 and result ids 9 and 12, only 9
		// is flagged.
		if (addMode == 1) {
			for (int i = 0; i < selectedFriends.size(); i++) {
				Friend friend = selectedFriends.get(i);
				for (int j = 0; j < list.size(); j++) {
					if (friend.getId() == list.get(j).getId()) {
						list.get(j).setIsAdded(true);
					}
				}
			}
			adapter.notifyDataSetChanged();
		}
		// A result for page 0 replaces the current rows.
		if (pageIndex == 0) {
			adapter.clearData();
		}

		// list state: 0 empty, 1 more pages to load, 2 no more pages
		int status;
		// With a page size of 20, 20 results sets 1 and 7 results sets 2. No results on an empty
		// list sets 0.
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
		// A single row after adding shows error type 3 when isAutoLoad() is true; otherwise the
		// state goes back to 0.
		if (adapter.getCount() == 1) {
			if (isAutoLoad()) {
				emptyLayout.setErrorType(3);
			} else {
				adapter.setState(0);
				adapter.notifyDataSetChanged();
			}
		}
	}

	private void sendInvite(Friend friend, int position) {
		Intent intent = new Intent(UserLogic.actionUserInvite);
		// ownerId and type come from the launching intent and stay 0 when those extras are absent.
		intent.putExtra("intent_id", ownerId);
		intent.putExtra("intent_type", type);
		intent.putExtra("intent_fans_id", friend.getId());
		intent.putExtra("intent_notice_id_success", 112);
		intent.putExtra("intent_notice_id_failed", 113);
		// The position comes back with the result so onInviteSuccess can update the same row.
		intent.putExtra("intent_position", position);
		dispatchIntent(intent);
	}

	@Override
	protected void initView() {
		App.getInstance().registerActivityEvents(FriendSearchActivity.this,
				116, 117,
				112, 113);
	}

	@Override
	protected void release() {
		App.getInstance().unregisterActivity(FriendSearchActivity.this);
	}

	private void search(String keyword) {
		Intent intent = new Intent(FriendLogic.actionFriendSearch);
		// Search sends the current pageIndex, and handleSearchResult clears the rows only when
		// that index is 0.
		intent.putExtra("intent_type", 1);
		intent.putExtra("intent_keyword", keyword);
		intent.putExtra("intent_page_index", pageIndex);
		intent.putExtra("intent_page_size", getPageSize());
		intent.putExtra("intent_notice_id_success", 116);
		intent.putExtra("intent_notice_id_failed", 117);
		dispatchIntent(intent);
	}

	private void onInviteSuccess(Bundle bundle) {
		ToastUtils.show(context, "邀请好友成功");
		// A bundle without a position yields -1.
		int position = bundle.getInt("intent_position", -1);
		adapter.updateStatus(position, true, addMode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_search);

		initViews();
		setupAdapter();
		bindClickListeners();
	}

	private void bindClickListeners() {
		findViewById(R.id.header_cancel).setOnClickListener(this);
		findViewById(R.id.tv_tool).setOnClickListener(this);
	}

	private void initViews() {
		readIntent();
		// The launching intent must carry intent_list. getParcelableArrayListExtra returns null
		// when the extra is absent, and selectFriend and handleSearchResult read this list.
		selectedFriends = getIntent().getParcelableArrayListExtra("intent_list");
		searchEdit = (ClearEditText) findViewById(R.id.header_ed_search);
		searchEdit.setHint("请输入关键字");
		searchEdit.setOnEditorActionListener(this);

		resultListView = (ListView) findViewById(R.id.listview);
		resultListView.setOnItemClickListener(this);
		setListView(resultListView);

		initEmptyLayout(R.id.error_layout);
		resultListView.setOnScrollListener(this);
	}

	private void readIntent() {
		Intent intent = this.getIntent();
		// Only addMode 1 reveals the tool button that returns the selection.
		addMode = this.getIntent().getIntExtra("FriendsInviteActivity.is_add", 0);
		toolView = ((TextView) findViewById(R.id.tv_tool));
		if (addMode == 1) {
			toolView.setVisibility(View.VISIBLE);
		}

		if (intent.hasExtra("intent_id")) {
			ownerId = intent.getLongExtra("intent_id", 0);
		}
		if (intent.hasExtra("intent_type")) {
			type = intent.getIntExtra("intent_type", 0);
		}
	}

	private void setupAdapter() {
		// On first creation the adapter is still null, so the else branch builds it with addMode.
		// When the screen is refreshable, that branch also shows the loading state and starts a
		// reload.
		if (this.adapter != null) {
			listView.setAdapter(this.adapter);
		} else {
			this.adapter = new FriendInviteAdapter(
					context, this);
			this.adapter.setMode(addMode);
			listView.setAdapter(this.adapter);
			if (this.isRefreshable()) {
				// error type 2 shows the loading state
				this.emptyLayout.setErrorType(2);
				this.refreshState = 0;
				this.reload(false);
			} else {
				this.emptyLayout.setErrorType(4);
			}
		}
		// A stored error state other than -1 overrides whatever the branches above set.
		if (lastErrorState != -1) {
			emptyLayout.setErrorType(lastErrorState);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.header_cancel:
				finish();
				break;
			case R.id.tv_tool:
				Intent intent = new Intent();
				// Hands the selection back to the caller as intent_list with RESULT_OK.
				intent.putParcelableArrayListExtra("intent_list", (ArrayList) selectedFriends);
				setResult(Activity.RESULT_OK, intent);
				finish();
				break;
		}
	}

	@Override
	public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
		// Only the IME search action is consumed and returns true; other actions return false.
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 2);
			// The keyword is trimmed, so input of only spaces counts as empty and shows a toast
			// instead of searching.
			String keyword = searchEdit.getText().toString().trim();
			if (!TextUtils.isEmpty(keyword)) {
				search(keyword);
			} else {
				ToastUtils.show(context, "请输入关键词");
			}
			return true;
		}
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long i) {
		// A position with no item (getItemAt returns null) opens nothing.
		Friend friend = adapter.getItemAt(position);
		if (friend != null) {
			Intent intent = new Intent();
			intent.setClass(context, UserSpaceActivity.class);
			intent.putExtra("intent_target_user_id", friend.getId());
			startActivity(intent);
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

	@Override
	public void onFriendItemApplyClick(View view, int position) {
		if (checkLogin(true)) {
			Friend friend = adapter.getItemAt(position);
			if (friend != null) {
				// Mode 0 invites each friend once and mode 1 selects each friend once; any other
				// mode ignores the tap.
				if (addMode == 0) {
					if (!friend.isInvited()) {
						sendInvite(friend, position);
					} else {
						ToastUtils.show(context, "你已经邀请过该好友了");
					}
				} else if (addMode == 1) {
					if (!friend.isAdded()) {
						selectFriend(position, friend);
					} else {
						ToastUtils.show(context, "你已经添加过该好友了");
					}
				}
			}
		}
	}
}
