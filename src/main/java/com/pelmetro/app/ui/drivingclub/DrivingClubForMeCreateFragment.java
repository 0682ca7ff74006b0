/*
 * Lists the clubs the logged-in user created and offers club management from each row. Pages are
 * fetched by dispatching a club-list intent that names the user as creator and carries notice ids
 * 274 and 275; the hosting activity hands the results back through handleArguments. A row's manage
 * button opens a non-cancelable dialog and records that row's club. The dialog buttons then check
 * login and, for editing and member management, that the user is the creator before opening the
 * matching screen. The first request goes out only once the view exists and the tab is visible.
 */
package com.pelmetro.app.ui.drivingclub;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pelmetro.app.R;
import com.pelmetro.app.adapter.MyClubAdapter;
import com.pelmetro.app.base.BaseListAdapter;
import com.pelmetro.app.base.BaseListFragment;
import com.pelmetro.app.core.App;
import com.pelmetro.app.entity.Club;
import com.pelmetro.app.listener.IMyCreateClubItemClickListener;
import com.pelmetro.app.logic.DrivingClubLogic;
import com.pelmetro.app.ui.friend.FriendsInviteActivity;
import com.pelmetro.app.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * @Title: DrivingClubForMeCreateFragment.java
 * @Package com.pelmetro.app.ui.drivingclub
 * @Description: 我的车友会活动界面俱乐部视图
 */
public class DrivingClubForMeCreateFragment extends BaseListFragment<Club> implements IMyCreateClubItemClickListener {
	/**
	 * Club whose manage button was pressed last. The dialog buttons in onClick read it, and it
	 * stays null until a manage button is first used.
	 */
	private Club selectedClub;
	private Dialog actionDialog;

	// 创建Fragment
	public static Fragment newInstance(int position) {

		Fragment fragment = new DrivingClubForMeCreateFragment();
		return fragment;
	}

	// 处理列表数据
	private void handleListResult(Bundle data) {
		emptyLayout.setErrorType(4);
		onRefreshComplete();
		List<Club> list = data.getParcelableArrayList("data_list");
		// Page 0 is a fresh load or a refresh, so the old rows are dropped first; later pages are
		// appended to them.
		if (pageIndex == 0) {
			adapter.clearData();
		}
		// The footer state comes from this page's size against getPageSize(). With a page size of
		// 20: an empty adapter plus 0 rows gives 0, 7 rows gives 2, and 20 rows gives 1.
		int state;
		if (adapter.getCount() + list.size() == 0) {
			state = 0;
		} else if (list.size() == 0 || list.size() < getPageSize()) {
			state = 2;
			adapter.notifyDataSetChanged();
		} else {
			state = 1;
		}

		adapter.setState(state);
		adapter.addData(list);
		// When the adapter reports exactly one item after the add, the empty layout changes if
		// needCache() holds; otherwise the state is forced back to 0.
		if (adapter.getCount() == 1) {
			if (needCache()) {
				emptyLayout.setErrorType(3);
			} else {
				adapter.setState(0);
				adapter.notifyDataSetChanged();
			}
		}
	}

	// 显示车友会管理对话框
	private void cancelLoading() {
		// Builds and shows the management dialog. Every button in it is routed to this fragment's
		// onClick.
		LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.widget_club_dialog, null);
		View cancelBtn = view.findViewById(R.id.iv_cancle);
		cancelBtn.setOnClickListener(this);
		View editClubTv = view.findViewById(R.id.tv_edit_club);
		editClubTv.setOnClickListener(this);
		View managePost = view.findViewById(R.id.tv_manage_post);
		managePost.setOnClickListener(this);
		View manageMember = view.findViewById(R.id.tv_manage_member);
		manageMember.setOnClickListener(this);
		View invite = view.findViewById(R.id.tv_invite);
		invite.setOnClickListener(this);
		actionDialog = new Dialog(activity, R.style.MyDialog);
		actionDialog.setContentView(view);
		LinearLayout lLayoutBg = (LinearLayout) view.findViewById(R.id.lLayout_bg);
		// 对话框宽度
		int tabWindowWidth = (int) (App.getInstance().getShortSide() * 0.85);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(tabWindowWidth, FrameLayout.LayoutParams.WRAP_CONTENT);
		lLayoutBg.setLayoutParams(params);
		// Not cancelable, so only the cancel button or a started action closes it.
		actionDialog.setCancelable(false);
		actionDialog.show();
	}

	@Override
	protected void handleArguments(int noticeId, Bundle data) {
		switch (noticeId) {
		case 274:
			handleListResult(data);
			break;
		case 275:
			onRefreshComplete();
			// A failed load moves pageIndex back by one, never below 0, so it does not stay ahead
			// of the last page that actually arrived.
			if (pageIndex > 0) {
				pageIndex--;
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void initView(Bundle bundle) {
		// Set before super.initView runs, so the flag is already true during the base setup.
		isLazy = true;
		super.initView(bundle);
		MyClubAdapter myclubAdapter = (MyClubAdapter) adapter;
		myclubAdapter.setShowDescription(false);
		myclubAdapter.setEditMode(true);
		// The adapter reports the row's apply, edit and manage button presses to the callbacks
		// below.
		myclubAdapter.setItemClickListener(this);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_driving_club_for_me_join;
	}

	@Override
	protected void onNoRequest() {
		// Requests one page of clubs filtered by the logged-in user as creator. Success comes back
		// as notice 274 and failure as 275, which the activity routes to handleArguments.
		Intent extra = new Intent(DrivingClubLogic.actionGetDrivingClubList);
		extra.putExtra("intent_page_index", pageIndex);
		extra.putExtra("intent_page_size", getPageSize());
		extra.putExtra("intent_creator_id", App.getInstance().getLoginUid());
		extra.putExtra("intent_notice_id_success", 274);
		extra.putExtra("intent_notice_id_failed", 275);
		dispatchIntent(extra);
	}

	@Override
	public BaseListAdapter<Club> createAdapter() {
		return new MyClubAdapter(activity);
	}

	// 视图已创建且可见、尚未加载时请求数据
	@Override
	protected void tryLazyLoad() {
		// Sends the first request only when the view is built, the tab is visible and nothing has
		// loaded yet; then the base class continues.
		if (viewCreated && isVisibleToUser && !dataLoaded) {
			onNoRequest();
		}
		super.tryLazyLoad();
	}

	// 查看申请列表的监听器
	@Override
	public void onApplyBtnBtnClick(View view, int position) {
		Club club = adapter.getItemAt(position);
		if (!checkLogin(true) || club == null) {
			return;
		}
		// Only the creator may review applications; anyone else gets a toast and stays on the
		// list.
		if (club.getCreatorId() != App.getInstance().getLoginUid()) {
			ToastUtils.showWithDuration(activity, "无权处理！", Toast.LENGTH_SHORT);
			return;
		}
		Intent intent = new Intent(activity, DrivingClubMemberAuditActivity.class);
		intent.putExtra("intent_id", club.getId());
		startActivity(intent);
	}

	// 编辑车友会监听器
	@Override
	public void onEditBtnClick(View view, int position) {

	}

	// 列表item点击监听器
	@Override
	public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
		Club club = adapter.getItemAt(position);
		if (club != null) {
			Intent intent = new Intent(activity, DrivingClubDetailActivity.class);
			intent.putExtra("intent_id", club.getId());
			startActivity(intent);
		}
	}

	// 管理按钮点击监听器
	@Override
	public void onManageBtnClick(View view, int position) {
		// The dialog shows before selectedClub is set, but its buttons only read the field on a
		// later click, after the assignment.
		cancelLoading();
		selectedClub = adapter.getItemAt(position);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.iv_cancle:
			actionDialog.dismiss();
			break;
		case R.id.tv_edit_club:
			// Every action needs a login and a selected club. Returning here leaves the dialog
			// open.
			if (!checkLogin(true) || selectedClub == null) {
				return;
			}
			// When permission is refused, the dialog stays open so another action can be picked.
			if (selectedClub.getCreatorId() != App.getInstance().getLoginUid()) {
				ToastUtils.showWithDuration(activity, "你无权编辑该车友会！", Toast.LENGTH_SHORT);
			} else {
				intent = new Intent(activity, DrivingClubEditActivity.class);
				intent.putExtra("intent_id", selectedClub.getId());
				startActivity(intent);
				actionDialog.dismiss();
			}
			break;
		// Post management and invites skip the creator check that editing and member management
		// apply.
		case R.id.tv_manage_post:
			if (!checkLogin(true) || selectedClub == null) {
				return;
			}
			intent = new Intent(activity, PostManageActivity.class);
			intent.putExtra("intent_id", selectedClub.getId());
			startActivity(intent);
			actionDialog.dismiss();
			break;
		case R.id.tv_manage_member:
			if (!checkLogin(true) || selectedClub == null) {
				return;
			}
			if (selectedClub.getCreatorId() != App.getInstance().getLoginUid()) {
				ToastUtils.showWithDuration(activity, "你无权管理车友会成员！", Toast.LENGTH_SHORT);
			} else {
				intent = new Intent(activity, DrivingClubMembersActivity.class);
				intent.putExtra("intent_id", selectedClub.getId());
				startActivity(intent);
				actionDialog.dismiss();
			}
			break;
		case R.id.tv_invite:
			if (!checkLogin(true) || selectedClub == null) {
				return;
			}
			intent = new Intent(activity, FriendsInviteActivity.class);
			intent.putExtra("intent_id", selectedClub.getId());
			intent.putExtra("intent_type", 3);
			startActivity(intent);
			actionDialog.dismiss();
			break;

		default:
			break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ClubForMeCreate");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ClubForMeCreate");
	}
}
