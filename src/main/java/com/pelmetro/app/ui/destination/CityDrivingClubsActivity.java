/*
 * Shows a paged list of driving clubs for one city, optionally filtered by a keyword passed in the
 * intent. initList creates the adapter and starts the first load. onRefreshStart requests the
 * current pageIndex at the base page size, and the reply arrives as notice 68 (rendered) or 69
 * (failure). Scrolling to the footer while idle moves to the next page and loads again. A tap on a
 * list item opens that club's detail screen.
 */
package com.pelmetro.app.ui.destination;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelmetro.app.R;
import com.pelmetro.app.adapter.ClubAdapter2;
import com.pelmetro.app.base.BaseActivity;
import com.pelmetro.app.core.App;
import com.pelmetro.app.entity.Club;
import com.pelmetro.app.logic.DrivingClubLogic;
import com.pelmetro.app.ui.drivingclub.DrivingClubDetailActivity;
import com.pelmetro.app.utils.LogUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 目的地的相关车友会
 */
public class CityDrivingClubsActivity extends BaseActivity {

	private ListView clubListView;
	private ClubAdapter2 clubAdapter;
	/**
	 * Stays 0 when neither saved state nor the intent supplies an id.
	 */
	private long cityId;
	/**
	 * May be null; it is passed unchanged into every list request.
	 */
	private String keyword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null && savedInstanceState.getLong("intent_city_id", 0) != 0) {
			cityId = savedInstanceState.getLong("intent_city_id");
		} else {
			cityId = getIntent().getLongExtra("intent_city_id", 0);
		}
		keyword = getIntent().getStringExtra("intent_keyword");
		setContentView(R.layout.activity_city_driving_clubs);
		initViews();
		initList();
		initBackButton();
	}

	@Override
	protected void initView() {
		// Registers for 68 and 69, the notice ids that onRefreshStart attaches to its request.
		App.getInstance().registerActivityEvents(this, 68, 69);
	}


	@Override
	protected void release() {
		App.getInstance().unregisterActivity(this);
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
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
		}
	}

	@Override
	protected void onRefreshStart() {
		Intent intent = new Intent(DrivingClubLogic.actionGetDrivingClubList);
		intent.putExtra("intent_keyword", keyword);
		intent.putExtra("intent_city_id", cityId);
		intent.putExtra("intent_page_index", pageIndex);
		intent.putExtra("intent_page_size", getPageSize());
		intent.putExtra("intent_notice_id_success", 68);
		intent.putExtra("intent_notice_id_failed", 69);
		dispatchIntent(intent);
	}

	@Override
	protected void onScrollStateChange(AbsListView view, int scrollState) {
		// No paging happens while the list is empty or while refreshState is 1 or 2 (a load in
		// progress).
		if (clubAdapter == null || clubAdapter.getCount() == 0)
			return;
		if (refreshState == 2 || refreshState == 1)
			return;
		boolean scrollEnd = false;
		try {
			// The end of the list is reached when the footer is the last visible row; any
			// exception here leaves scrollEnd false.
			if (view.getPositionForView(clubAdapter.getFooterView()) == view.getLastVisiblePosition())
				scrollEnd = true;
			else
				scrollEnd = false;
		} catch (Exception e) {
		}
		LogUtils.logInfo("scrollEnd", scrollEnd + "");
		// The next page loads only when the adapter state is 1 or 5. refreshState is set to 2
		// first, so repeated scroll events cannot start a second load.
		if (refreshState == 0 && scrollEnd && (clubAdapter.getState() == 1 || clubAdapter.getState() == 5)) {
			pageIndex++;
			refreshState = 2;
			reload(false);
			clubAdapter.setFooterViewLoading();
		}
	}

	@Override
	protected void onDataReceived(int noticeId, Bundle bundle) {
		switch (noticeId) {
			case 68:
				renderClubs(bundle);
				break;
			case 69:
				finishRefresh();
				// On failure the page number steps back, so a retry asks for the same page again;
				// the guard keeps it from dropping below 0.
				if (pageIndex > 0) {
					pageIndex--;
				}
				break;
		}
	}

	private void initViews() {
		setTitleText(R.id.tv_title, "相关车友会", R.color.text_header);
		initClickView(R.id.btn_back);
		clubListView = (ListView) findViewById(R.id.lv_subjects);
		setListView(clubListView);
		initRefreshLayout(R.id.swiperefreshlayout);
		initEmptyLayout(R.id.error_layout);
		clubListView.setOnScrollListener(this);
		clubListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Club club = (Club) clubAdapter.getItemAt(position);
				// A null item is ignored and opens nothing.
				if (club != null) {
					Intent intent = new Intent(context, DrivingClubDetailActivity.class);
					intent.putExtra("intent_id", club.getId());
					startActivity(intent);
				}
			}
		});
	}

	private void initBackButton() {
		findViewById(R.id.btn_back).setOnClickListener(this);
	}


	private void initList() {
		// An existing adapter is reattached without reloading. Otherwise a new adapter is created
		// and, if the screen is refreshable, the first load starts with error type 2 shown. A
		// saved lastErrorState overrides both cases.
		if (clubAdapter != null) {
			listView.setAdapter(clubAdapter);
			emptyLayout.setErrorType(4);
		} else {
			clubAdapter = new ClubAdapter2(context);
			listView.setAdapter(clubAdapter);
			if (isRefreshable()) {
				emptyLayout.setErrorType(2);
				refreshState = 0;
				reload(false);
			} else {
				emptyLayout.setErrorType(4);
			}
		}
		if (lastErrorState != -1) {
			emptyLayout.setErrorType(lastErrorState);
		}
	}

	private void renderClubs(Bundle bundle) {
		emptyLayout.setErrorType(4);
		finishRefresh();
		List<Club> clubs = bundle.getParcelableArrayList("data_list");
		// Page 0 replaces the list, while later pages append to it.
		if (pageIndex == 0) {
			clubAdapter.clearData();
		}
		int state = 0;
		// Chooses the footer state, for example with a page size of 20: no rows at all gives 0, a
		// full page of 20 gives 1 (which allows onScrollStateChange to load more), and 7 rows
		// gives 2.
		if ((clubAdapter.getCount() + clubs.size()) == 0) {
			state = 0;
		} else if (clubs.size() != 0 && clubs.size() >= getPageSize()) {
			state = 1;
		} else {
			state = 2;
			clubAdapter.notifyDataSetChanged();
		}
		clubAdapter.setState(state);
		clubAdapter.addData(clubs);
		// When the list holds exactly one item after adding, auto-load shows error type 3;
		// otherwise the footer state resets to 0.
		if (clubAdapter.getCount() == 1) {
			if (isAutoLoad()) {
				emptyLayout.setErrorType(3);
			} else {
				clubAdapter.setState(0);
				clubAdapter.notifyDataSetChanged();
			}
		}
	}
}
