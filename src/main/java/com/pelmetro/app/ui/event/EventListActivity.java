/*
 * Lists events page by page, optionally filtered by club, nearby mode or tag, with a popup menu
 * that changes the sort order. onCreate reads club id and tag, then sort type and near mode, with
 * saved state taking precedence over intent extras. It then builds the list and, outside near
 * mode, the sort menu. onRefreshStart sends an event-list intent whose success code 222 and
 * failure code 223 are registered in initView. onDataReceived routes 222 to onEventsLoaded, which
 * adds a page, and 223 to a rollback of the page index. Scrolling to the footer loads the next
 * page, and choosing a sort option restarts at page 0.
 */
package com.pelmetro.app.ui.event;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.pelmetro.app.R;
import com.pelmetro.app.adapter.EventAdapter;
import com.pelmetro.app.base.BaseActivity;
import com.pelmetro.app.core.App;
import com.pelmetro.app.entity.Event;
import com.pelmetro.app.listener.IAvatarImgClickListener;
import com.pelmetro.app.logic.EventLogic;
import com.pelmetro.app.ui.user.UserSpaceActivity;
import com.pelmetro.app.utils.MiscUtils;
import com.pelmetro.app.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class EventListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, IAvatarImgClickListener {

	/**
	 * Set by the sort menu: 0 default, 1 views, 2 new, 3 start, 4 near.
	 */
	private int sortType = 0;
	private RadioGroup sortGroup;
	private View pageContentView;
	private PopupWindow menuPopup;
	private PopupWindow loadingPopup;
	/**
	 * -1 means no club filter; any value above -1 adds the club extra and selects the club title.
	 */
	private long clubId = -1;
	
	private EventAdapter adapter;
	
	private ListView eventListView;
	private View menuView;
	
	private int nearMode = 0;
	private String tag;

	private void onEventsLoaded(Bundle data) {
		if (loadingPopup != null) {
			loadingPopup.dismiss();
		}
		emptyLayout.setErrorType(4);
		finishRefresh();
		List<Event> list = data
				.getParcelableArrayList("data_list");
		// Page 0 means a fresh load or a sort change, so old rows are dropped before adding.
		if (pageIndex == 0) {
			adapter.clearData();
		}
		// 0: empty, 1: more pages to load, 2: no more pages
		int state;
		// The state is computed before the page is added: with a page size of 20, 20 rows give 1,
		// 7 rows give 2, and 0 rows on an empty adapter give 0.
		if (adapter.getCount() + list.size() == 0)
			state = 0;
		else if (list.size() != 0 && list.size() >= getPageSize())
			state = 1;
		else {
			state = 2;
			adapter.notifyDataSetChanged();
		}
		adapter.setState(state);
		adapter.addData(list);
		// When the adapter reports exactly one item, auto-load mode shows empty layout type 3;
		// otherwise the footer state is reset to 0.
		if (adapter.getCount() == 1) {
			if (isAutoLoad())
				emptyLayout.setErrorType(3);
			else {
				adapter.setState(0);
				adapter.notifyDataSetChanged();
			}
		}
	}

	private void showSortMenu(int index) {
		menuView = LayoutInflater.from(context).inflate(R.layout.menu_event_list, null);
		
		// The popup is 80dp wide. It is focusable and touchable outside, and has a background
		// drawable so that an outside touch dismisses it.
		menuPopup = new PopupWindow(menuView, MiscUtils.dpToPx(context, 80.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
		menuPopup.setFocusable(true);
		menuPopup.setOutsideTouchable(true);
		menuPopup.setBackgroundDrawable(getResources().getDrawable(R.color.transparent));
		menuPopup.update();

		sortGroup = (RadioGroup) menuView.findViewById(R.id.tool_menu_group);
		((RadioButton)sortGroup.getChildAt(index)).setChecked(true);
		sortGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.tv_sort_default) {
					sortType = 0;
				} else if (checkedId == R.id.tv_sort_near) {
					sortType = 4;
				} else if (checkedId == R.id.tv_sort_views) {
					sortType = 1;
				} else if (checkedId == R.id.tv_sort_new) {
					sortType = 2;
				} else if (checkedId == R.id.tv_sort_start) {
					sortType = 3;
				}
				// Restarts at page 0. Setting refreshState to 1 stops onScrollStateChange from
				// requesting more pages during the reload.
				pageIndex = 0;
				BaseActivity.refreshState = 1;
				reload(true);
				loadingPopup = MiscUtils.showLoadingPopup(context, "加载中...", pageContentView);
				if (menuPopup != null) {
					menuPopup.dismiss();
				}
			}
		});
	}
	
	private void initViews() {
		pageContentView = findViewById(R.id.rl_page_content);
		eventListView = (ListView) findViewById(R.id.listView);
		// Title precedence: club, then nearby, then tag, then all events.
		setTitleText(R.id.tv_title, clubId > -1 ? "车友活动"
				: nearMode > 0 ? "附近活动" : !StringUtils.isBlank(tag) ? tag
						: "全部活动", R.color.text_header);
		initClickView(R.id.btn_back);
		
		setListView(eventListView);
		
		initRefreshLayout(R.id.swiperefreshlayout);

		initEmptyLayout(R.id.error_layout);

		initList();
		
		listView.setOnScrollListener(this);
	}
	
	private void initMenuButton() {
		// The sort menu and its toolbar button are only set up outside near mode.
		if (nearMode == 0) {
			showSortMenu(0);
			setActionBackground(R.id.tv_tool, getResources().getDrawable(R.mipmap.ic_header_menu));
		}
	}
	
	private void toggleSortMenu() {
		if (!menuPopup.isShowing()) {
			// The dropdown is shifted 41dp left and 2px down from the action view.
			int xPosGap = MiscUtils.dpToPx(context, 41.0F);
			menuPopup.showAsDropDown(actionView, -xPosGap, 2);
		} else {
			menuPopup.dismiss();
		}
	}

	private void initList() {
		// A reused adapter triggers no reload. A new one loads page 0 only if the screen is
		// refreshable.
		if (adapter != null) {
			listView.setAdapter(adapter);
			emptyLayout.setErrorType(4);
		} else {
			adapter = new EventAdapter(context);
			listView.setAdapter(adapter);
			adapter.setAvatarImgClickListener(this);
			
			if (isRefreshable()) {
				emptyLayout.setErrorType(2);
				refreshState = 0;
				reload(false);
			} else {
				emptyLayout.setErrorType(4);
			}
		}
		listView.setOnItemClickListener(this);

		// -1 means no stored error state, so the empty layout set above is kept.
		if (lastErrorState != -1) {
			emptyLayout.setErrorType(lastErrorState);
		}
	}

	public void readExtras(Bundle savedInstances) {
		// Saved state wins over the launching intent for both sort type and near mode.
		if (savedInstances != null && savedInstances.containsKey(
				"intent_sort_type")) {
			sortType = savedInstances.getInt("intent_sort_type",
					0);
		} else {
			sortType = getIntent().getIntExtra(
					"intent_sort_type",
					0);
		}
		if (savedInstances != null
				&& savedInstances
						.containsKey("intent_is_near")) {
			nearMode = savedInstances.getInt(
					"intent_is_near", 0);
		} else {
			nearMode = getIntent().getIntExtra(
					"intent_is_near", 0);
		}
	}
	
	@Override
	protected void onScrollStateChange(AbsListView view, int scrollState) {
		if (adapter != null && adapter.getCount() != 0
				&& refreshState != 2
				&& refreshState != 1) {
			// The end is reached when the adapter footer is the last visible row; if the position
			// lookup throws, the list is treated as not at the end.
			boolean scrollEnd = false;
			try {
				if (view.getPositionForView(adapter.getFooterView()) == view
						.getLastVisiblePosition())
					scrollEnd = true;
			} catch (Exception e) {
				scrollEnd = false;
			}

			if (refreshState == 0
					&& scrollEnd) {
				// State 1 (more pages) or 5 (previous load failed) allows a next-page request;
				// refreshState 2 blocks further requests from this method.
				if (adapter.getState() == 1
						|| adapter.getState() == 5) {
					pageIndex++;
					refreshState = 2;
					reload(false);
					adapter.setFooterViewLoading();
				}
			}
		}
	}

	@Override
	protected void onDataReceived(int event, Bundle data) {
		switch (event) {
		case 223:
			if (loadingPopup != null) {
				loadingPopup.dismiss();
			}
			finishRefresh();
			// Undoes the scroll increment so a retry asks for the same page: if page 3 fails,
			// pageIndex returns to 2 and state 5 lets the next scroll request page 3 again.
			if (pageIndex > 0) {
				pageIndex--;
			}
			adapter.setState(5);
			adapter.notifyDataSetChanged();
			break;
		case 222:
			onEventsLoaded(data);
		}
	}
	
	@Override
	protected void onRefreshStart() {
		Intent intent = new Intent(EventLogic.actionEventList);
		intent.putExtra("intent_sort_type", sortType);
		intent.putExtra("intent_page_index", pageIndex);
		intent.putExtra("intent_page_size", getPageSize());
		intent.putExtra("intent_notice_id_success", 222);
		intent.putExtra("intent_notice_id_failed", 223);
		// Only active filters are sent, so the loader sees no club, near or tag extra when they
		// are unset.
		if (clubId > -1) {
			intent.putExtra("intent_club_id", clubId);
		}
		if (nearMode > 0) {
			intent.putExtra("intent_is_near", 1);
		}
		if (!StringUtils.isBlank(tag)) {
			intent.putExtra("intent_tag", tag);
		}
		dispatchIntent(intent);
	}

	@Override
	protected void initView() {
		// Registers for the two result codes used in onRefreshStart; release removes the
		// registration.
		App.getInstance().registerActivityEvents(this,
				222, 223);
	}

	@Override
	protected void release() {
		App.getInstance().unregisterActivity(this);
	}
	
	@Override
	public void onAvatarImgClick(View view, int position) {
		Event event = adapter.getItemAt(position);
		// Only events with a positive creator id open the creator's space.
		if (event != null && event.getCreatorId() > 0) {
			Intent intent = new Intent(context, UserSpaceActivity.class);
			intent.putExtra("intent_target_user_id", event.getCreatorId());
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.tv_tool:
			toggleSortMenu();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstances) {
		super.onCreate(savedInstances);
		// Club id and tag come from saved state only when the club key is present; otherwise both
		// come from the intent.
		if (savedInstances != null
				&& savedInstances
						.containsKey("intent_club_id")) {
			clubId = savedInstances.getLong(
					"intent_club_id", -1L);
			tag = savedInstances.getString("intent_tag");
		} else {
			clubId = getIntent().getLongExtra(
					"intent_club_id", -1L);
			tag = getIntent().getStringExtra(
					"intent_tag");
		}
		// Must run before initViews and initMenuButton, which use nearMode for the title and the
		// menu.
		readExtras(savedInstances);
		setContentView(R.layout.activity_event_list);
		initViews();
		initMenuButton();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Event event = adapter.getItemAt(position);
		if (event != null) {
			Intent intent = new Intent(context, EventDetailActivity.class);
			intent.putExtra("intent_event_id", event.getId());
			startActivity(intent);
		}
	}
	
	@Override 
	protected void onPause() { 
		super.onPause(); 
		// Pairs with MobclickAgent.onResume so the analytics session tracks this activity's
		// visibility.
		MobclickAgent.onPause(this);
	}
	
	@Override 
	protected void onResume() { 
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
