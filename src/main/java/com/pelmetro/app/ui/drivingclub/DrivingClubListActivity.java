/*
 * Shows a paged list of clubs in one of three modes chosen by intent_type: 1 for clubs under a
 * tag, 2 for nearby clubs, and any other value for popular clubs. readIntentType sets the mode and
 * title, setupAdapter gives the adapter the matching mode, and onRefreshStart builds the request
 * with that mode's filter and notice ids. Results come back to onDataReceived as notices 380 to
 * 383. Scrolling to the footer advances pageIndex and requests the next page, and a failure steps
 * it back. A new intent reuses the activity, rereads the mode and reloads.
 */
package com.pelmetro.app.ui.drivingclub;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelmetro.app.R;
import com.pelmetro.app.adapter.MyClubAdapter;
import com.pelmetro.app.base.BaseActivity;
import com.pelmetro.app.core.App;
import com.pelmetro.app.entity.Club;
import com.pelmetro.app.logic.DrivingClubLogic;
import com.pelmetro.app.utils.StringUtils;
import com.pelmetro.app.utils.ToastUtils;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * @Title: DrivingClubListActivity.java
 * @Package com.pelmetro.app.ui.drivingclub
 * @Description: 车友会列表界面
 */
public class DrivingClubListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private MyClubAdapter clubAdapter;
	private ListView clubListView;
	/**
	 * 1 for tag, 2 for nearby, anything else for popular; read from saved state or from the
	 * intent.
	 */
	private int listType;
	/**
	 * Tag name sent with tag-mode requests; it is only read from the intent when listType is 1.
	 */
	private String tag;
	private View contentView;

	private void handleListResult(Bundle data) {
		emptyLayout.setErrorType(4);
		finishRefresh();
		List<Club> list = data.getParcelableArrayList("data_list");
		if (pageIndex == 0)
			clubAdapter.clearData();
		int state;
		// With a page size of 20, a full page leaves state 1, which lets onScrollStateChange load
		// more; fewer than 20 rows give state 2, which ends paging.
		if (clubAdapter.getCount() + list.size() == 0) {
			state = 0;
		} else if (list.size() == 0 || list.size() < getPageSize()) {
			state = 2;
			clubAdapter.notifyDataSetChanged();
		} else {
			state = 1;
		}

		clubAdapter.setState(state);
		clubAdapter.addData(list);
		if (clubAdapter.getCount() == 1) {
			if (isAutoLoad()) {
				emptyLayout.setErrorType(3);
			} else {
				clubAdapter.setState(0);
				clubAdapter.notifyDataSetChanged();
			}
		}
	}

	private void readIntentType(final Bundle savedInstanceState, boolean refresh) {
		// A saved type wins over the intent's, and -1 marks a bundle with no saved type. An intent
		// without the extra falls back to 0, the popular list.
		if (savedInstanceState != null && savedInstanceState.getInt("intent_type", -1) != -1) {
			listType = savedInstanceState.getInt("intent_type");
		} else {
			listType = getIntent().getIntExtra("intent_type", 0);
		}

		if (listType == 1) {
			tag = getIntent().getStringExtra("intent_tag");
			// A tag list cannot be requested without a tag, so the page shows a toast and closes,
			// returning before any refresh.
			if (StringUtils.isBlank(tag)) {
				ToastUtils.show(context, "错误的标签名称");
				finish();
				return;
			}
			titleView.setText(tag);
		} else if (listType == 2) {
			titleView.setText("附近车友会");
		} else {
			titleView.setText("人气车友会");
		}

		// onCreate passes false and reloads on its own after initViews; onNewIntent passes true so
		// the list is refetched for the new type.
		if (refresh) {
			reload(false);
		}
	}

	private void initViews() {
		contentView = findViewById(R.id.rl_page_content);
		clubListView = (ListView) findViewById(R.id.listView);
		initClickView(R.id.btn_back);
		setListView(clubListView);
		initRefreshLayout(R.id.swiperefreshlayout);
		initEmptyLayout(R.id.error_layout);
		setupAdapter();
		// Pauses image loading while scrolling and flinging, and hands this activity on as the
		// wrapped listener so its own scroll handling still runs.
		listView.setOnScrollListener(new PauseOnScrollListener(App.getInstance().getImageLoader(), true, true, this));
	}

	private void setupAdapter() {
		if (clubAdapter != null) {
			if (listType == 1) {
				clubAdapter.setManageMode(true);
			} else {
				clubAdapter.setRankMode(true);
			}
			listView.setAdapter(clubAdapter);
			emptyLayout.setErrorType(4);
		} else {
			clubAdapter = new MyClubAdapter(context);
			// The new adapter's mode follows the list type: manage rows for tags, apply rows for
			// nearby, and rank rows otherwise.
			if (listType == 1) {
				clubAdapter.setManageMode(true);
			} else if (listType == 2) {
				clubAdapter.setApplyMode(true);
			} else {
				clubAdapter.setRankMode(true);
			}
			listView.setAdapter(clubAdapter);
			if (isRefreshable()) {
				emptyLayout.setErrorType(2);
				refreshState = 0;
			} else {
				emptyLayout.setErrorType(4);
			}
		}
		listView.setOnItemClickListener(this);
		// Applied last so that a remembered error state replaces whatever the branches above set.
		if (lastErrorState != -1) {
			emptyLayout.setErrorType(lastErrorState);
		}
	}

	@Override
	protected void onScrollStateChange(AbsListView view, int scrollState) {
		// An empty adapter has nothing to page through.
		if (null == clubAdapter || clubAdapter.getCount() == 0) {
			return;
		}
		// refreshState 2 is the value this method sets while a next page loads, so a second
		// request does not start on top of it; state 1 returns early too.
		if (refreshState == 2 || refreshState == 1) {
			return;
		}
		// 判断是否滚动到底部
		boolean scrollEnd = false;
		try {
			// 判断滚动到底部
			if (view.getPositionForView(clubAdapter.getFooterView()) == view.getLastVisiblePosition())
				scrollEnd = true;
		} catch (Exception e) {
		}

		if (refreshState == 0 && scrollEnd) {
			// Only adapter states 1 and 5 allow another page. For example, pageIndex 0 becomes 1
			// and page 1 is requested; if notice 381 or 383 then arrives, it drops back to 0.
			if (clubAdapter.getState() == 1 || clubAdapter.getState() == 5) {
				pageIndex++;
				// Setting refreshState to 2 before reloading makes later scroll events return
				// early until this request ends.
				refreshState = 2;
				reload(false);
				clubAdapter.setFooterViewLoading();
			}
		}
	}

	@Override
	protected void onDataReceived(int noticeId, Bundle bundle) {
		switch (noticeId) {
		// 380/382 are success ids and 381/383 failure ids, matching those set in onRefreshStart.
		case 380:
		case 382:
			handleListResult(bundle);
			break;
		case 381:
		case 383:
			finishRefresh();
			// Undoes the pageIndex++ of a failed load-more, so the next scroll asks for the same
			// page again; 0 stays 0.
			if (pageIndex > 0) {
				pageIndex--;
			}
			break;
		default:
			break;
		}

	}

	@Override
	protected void onRefreshStart() {
		Intent extra = new Intent(DrivingClubLogic.actionGetDrivingClubList);
		extra.putExtra("intent_page_index", pageIndex);
		extra.putExtra("intent_page_size", getPageSize());
		// The tag list uses its own notice ids; nearby and popular share 380/381 and differ only
		// by flag.
		if (listType == 1) {
			extra.putExtra("intent_tag", tag);
			extra.putExtra("intent_notice_id_success", 382);
			extra.putExtra("intent_notice_id_failed", 383);
		} else if (listType == 2) {
			extra.putExtra("intent_notice_id_success", 380);
			extra.putExtra("intent_notice_id_failed", 381);
			extra.putExtra("intent_is_near", 1);
		} else {
			extra.putExtra("intent_notice_id_success", 380);
			extra.putExtra("intent_notice_id_failed", 381);
			extra.putExtra("intent_is_rank", 1);
		}
		dispatchIntent(extra);
	}

	@Override
	protected void initView() {
		// These four ids are the ones onRefreshStart puts into its requests.
		App.getInstance().registerActivityEvents(this, 380, 381, 382, 383);
	}

	@Override
	protected void release() {
		App.getInstance().unregisterActivity(this);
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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_driving_club_rank);
		setTitleText(R.id.tv_title, "", R.color.text_header);
		readIntentType(savedInstanceState, false);
		initViews();
		reload(false);
	}

	// 列表项点击事件监听器
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Club club = clubAdapter.getItemAt(position);
		if (club != null) {
			Intent intent = new Intent(context, DrivingClubDetailActivity.class);
			intent.putExtra("intent_id", club.getId());
			startActivity(intent);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent() return the new intent, and the null bundle lets that intent
		// alone decide the type and tag.
		setIntent(intent);
		readIntentType(null, true);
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
