/*
 * Lists the clubs the logged-in user has joined, fetched in pages by a club-list intent keyed by
 * member id. Its notice ids are 272 and 273, which the hosting activity routes back into
 * handleArguments. Each result page replaces or extends the adapter's rows and sets the footer
 * state, while a failure rolls pageIndex back. Tapping a row opens that club's detail screen.
 * Unlike the created-clubs tab, this one requests data straight from initView.
 */
package com.pelmetro.app.ui.drivingclub;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;

import com.pelmetro.app.R;
import com.pelmetro.app.adapter.MyClubAdapter;
import com.pelmetro.app.base.BaseListAdapter;
import com.pelmetro.app.base.BaseListFragment;
import com.pelmetro.app.core.App;
import com.pelmetro.app.entity.Club;
import com.pelmetro.app.logic.DrivingClubLogic;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * @Title: DrivingClubForMeJoinFragment.java
 * @Package com.pelmetro.app.ui.drivingclub
 */
public class DrivingClubForMeJoinFragment extends BaseListFragment<Club> {

	private void handleListResult(Bundle data) {
		emptyLayout.setErrorType(4);
		onRefreshComplete();
		List<Club> list = data.getParcelableArrayList("data_list");
		// Page 0 replaces the rows; any later page is appended to them.
		if (pageIndex == 0) {
			adapter.clearData();
		}
		int state;
		// An empty adapter plus an empty page gives state 0, a page shorter than getPageSize()
		// gives 2, and a full page gives 1 (for example, 20 rows at a page size of 20).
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
		if (adapter.getCount() == 1) {
			if (needCache()) {
				emptyLayout.setErrorType(3);
			} else {
				adapter.setState(0);
				adapter.notifyDataSetChanged();
			}
		}
	}

	public static Fragment newInstance(int position) {

		Fragment fragment = new DrivingClubForMeJoinFragment();
		return fragment;
	}

	@Override
	protected void handleArguments(int noticeId, Bundle data) {
		switch (noticeId) {
		case 272:
			handleListResult(data);
			break;
		case 273:
			onRefreshComplete();
			// A failed load moves pageIndex back by one, never below 0.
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
		isLazy = true;
		super.initView(bundle);
		((MyClubAdapter) adapter).setShowDescription(false);
		// Starts the first load as soon as the view is set up, rather than waiting for the tab to
		// be shown.
		requestData(false);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_driving_club_for_me_join;
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	protected void onNoRequest() {
		Intent extra = new Intent(DrivingClubLogic.actionGetDrivingClubList);
		extra.putExtra("intent_page_index", pageIndex);
		extra.putExtra("intent_page_size", getPageSize());
		// Filters by the logged-in user as a member, where the created tab sends the same id as
		// creator.
		extra.putExtra("intent_member_id", App.getInstance().getLoginUid());
		extra.putExtra("intent_notice_id_success", 272);
		extra.putExtra("intent_notice_id_failed", 273);
		dispatchIntent(extra);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
		Club club = adapter.getItemAt(position);
		if (club != null) {
			Intent intent = new Intent(activity, DrivingClubDetailActivity.class);
			intent.putExtra("intent_id", club.getId());
			startActivity(intent);
		}
	}

	@Override
	public BaseListAdapter<Club> createAdapter() {
		return new MyClubAdapter(activity);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ClubForMeJoin");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ClubForMeJoin");
	}
}
