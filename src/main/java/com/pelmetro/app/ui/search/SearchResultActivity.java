/*
 * Shows search results for one keyword in four grids (destinations, travel notes, clubs and club
 * members) and lets the user search again from the header box. The keyword comes from saved state
 * or the launching intent in restoreKeyword, or from the box in search. onRefreshStart sends it in
 * a search intent, and the event-6 handler fills the grids from the lists in the returned bundle.
 * Each keyword submitted from the box is also counted in the HistoryKeyWords table on a background
 * thread. Tapping a travel note's collection button sends an add or cancel request; events 354–357
 * report the outcome, and the note's like count and collected id are then patched in place.
 */
package com.pelmetro.app.ui.search;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmetro.app.R;
import com.pelmetro.app.adapter.ClubMemberAdapter2;
import com.pelmetro.app.adapter.DestinationAdapter;
import com.pelmetro.app.adapter.MyClubAdapter;
import com.pelmetro.app.adapter.TravelsAdapter5;
import com.pelmetro.app.base.BaseActivity;
import com.pelmetro.app.core.App;
import com.pelmetro.app.entity.Club;
import com.pelmetro.app.entity.Destination;
import com.pelmetro.app.entity.HistoryKeyWords;
import com.pelmetro.app.entity.Travels;
import com.pelmetro.app.entity.UserSearch;
import com.pelmetro.app.listener.ICollectionClickListener;
import com.pelmetro.app.listener.IDestinationsItemClickListener;
import com.pelmetro.app.logic.CommonLogic;
import com.pelmetro.app.logic.UserLogic;
import com.pelmetro.app.ui.destination.CityDrivingClubsActivity;
import com.pelmetro.app.ui.destination.CityGuideDetailActivity;
import com.pelmetro.app.ui.destination.DestinationDetailActivity;
import com.pelmetro.app.ui.destination.DestinationListActivity;
import com.pelmetro.app.ui.drivingclub.DrivingClubDetailActivity;
import com.pelmetro.app.ui.travels.TravelsDetailActivity;
import com.pelmetro.app.ui.user.UserSpaceActivity;
import com.pelmetro.app.utils.DateUtils;
import com.pelmetro.app.utils.LogUtils;
import com.pelmetro.app.utils.MiscUtils;
import com.pelmetro.app.utils.StringUtils;
import com.pelmetro.app.utils.ToastUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * Implements the collection and destination-strategy callbacks so the travels and destination
 * adapters can call back into this screen.
 */
public class SearchResultActivity extends BaseActivity implements ICollectionClickListener, IDestinationsItemClickListener {

	private EditText searchEdit;
	private View destinationLayout;
	private View travelsLayout;
	private View clubLayout;
	private View clubMemberLayout;
	private GridView destinationGrid;
	private GridView travelsGrid;
	private GridView clubGrid;
	private GridView clubMemberGrid;
	private DestinationAdapter destinationAdapter;
	private TravelsAdapter5 travelsAdapter;
	private MyClubAdapter clubAdapter;
	private ClubMemberAdapter2 userAdapter;
	
	/**
	 * Last lists read in showSearchResult. The grid item click listeners index these lists by the
	 * clicked position, not the adapters, so they must hold the same items the adapters show.
	 */
	private List<Destination> destinationList;
	private List<Travels> travelsList;
	private List<Club> clubList;
	private List<UserSearch> userList;
	
	/**
	 * Created in search only when the empty layout is already in state 4, and dismissed on events
	 * 6 and 7. It stays null until such a search happens.
	 */
	private PopupWindow loadingPopup;
	private View contentView;

	/**
	 * Shared database handle from App, written from the background thread started in search to
	 * keep keyword history.
	 */
	private DbUtils database = App.getInstance().getDbUtils();
	
	/**
	 * Current keyword: sent with every search request, saved in onSaveInstanceState and passed to
	 * each "more" screen.
	 */
	private String keyword;
	
	@Override
	protected void onDataReceived(int what, Bundle bundle) {
		// Handles the events registered in initView. 354 and 356 are the success ids and 355 and
		// 357 the failure ids that sendAddCollection and sendCancelCollection put in their
		// requests.
		switch (what) {
		case 6:
			showSearchResult(bundle);	
			break;
		case 7:
			if (loadingPopup != null)
				loadingPopup.dismiss();
			break;
		case 354:
		case 355:
			handleAddCollectionResult(what, bundle);
			break;
		case 356:
		case 357:
			handleCancelCollectionResult(what, bundle);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onRefreshStart() {
		// The request carries only the keyword field as it is now, so a refresh repeats the last
		// search.
		Intent intent = new Intent(CommonLogic.ACTION_SEARCH);
		intent.putExtra("intent_keyword", keyword);
		dispatchIntent(intent);
	}

	
	@Override
	protected void initView() {
		// Subscribes to exactly the event ids handled in onDataReceived. release unsubscribes the
		// activity again.
		App.getInstance().registerActivityEvents(this, 6, 7, 354, 355, 356, 357);
	}

	@Override
	protected void release() {
		App.getInstance().unregisterActivity(this);
	}

	@Override
	public void onClick(View view) {
		// Each "more" link opens a full list screen for the same keyword; the header cancel button
		// just closes this screen.
		switch (view.getId()) {
		case R.id.tv_destination_more:
		{
			Intent intent = new Intent(context, DestinationListActivity.class);
			intent.putExtra("intent_keyword", keyword);
			startActivity(intent);
		}
			break;
		case R.id.tv_travels_more:
		{
			Intent intent = new Intent(context, SearchTravelsActivity.class);
			intent.putExtra("intent_keyword", keyword);
			startActivity(intent);
		}
			break;
		case R.id.tv_club_more:
		{
			Intent intent = new Intent(context, CityDrivingClubsActivity.class);
			intent.putExtra("intent_keyword", keyword);
			startActivity(intent);
		}
			break;
		case R.id.tv_club_member_more:
		{
			Intent intent = new Intent(context, SearchUserActicity.class);
			intent.putExtra("intent_keyword", keyword);
			startActivity(intent);
		}
			break;
		case R.id.header_cancel:
		{
			finish();
		}
			break;
		default:
			break;
		}
	}

	@Override
	public void onCollectionClick(View view, int position) {
		// A collected id greater than 0 means the note is already collected, so the tap cancels
		// that collection; otherwise it adds one. When checkLogin(true) returns false, nothing is
		// sent.
		Travels item = travelsAdapter.getItemAt(position);
		if (item != null && checkLogin(true)) {
			if (item.getUserCollected() > 0) {
				sendCancelCollection(item.getUserCollected(), position);
			} else {
				sendAddCollection(item.getId(), position);
			}
		}
	}
	
	/**
	 * Type 1 is sent with the travel note id. The position travels with the request so
	 * handleAddCollectionResult can find the grid item, and 354/355 are the events to raise on
	 * success or failure.
	 */
	private void sendAddCollection(long travelsId, int position) {
		Intent intent = new Intent(UserLogic.actionAddCollection);
		intent.putExtra("intent_type", 1);
		intent.putExtra("intent_item_id", travelsId);
		intent.putExtra("intent_position", position);
		intent.putExtra("intent_notice_id_success", 354);
		intent.putExtra("intent_notice_id_failed", 355);
		dispatchIntent(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: views must be found before listeners and adapters are attached, and
		// restoreKeyword may call reload, which relies on both.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_result);
		initViews();
		bindListeners();
		initAdapters();
		restoreKeyword(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// restoreKeyword reads it back when the screen is recreated.
		outState.putString("intent_keyword", keyword);
	}
	
	/**
	 * The id passed in is the collection id from getUserCollected, sent as intent_collection_id.
	 * The position lets handleCancelCollectionResult patch the same item.
	 */
	private void sendCancelCollection(long travelsId, int position) {
		Intent intent = new Intent(UserLogic.actionCancelCollection);
		intent.putExtra("intent_collection_id", travelsId);
		intent.putExtra("intent_position", position);
		intent.putExtra("intent_notice_id_success", 356);
		intent.putExtra("intent_notice_id_failed", 357);
		dispatchIntent(intent);
	}

	@Override
	public void onDestinationStrategyClick(View v, int position) {
		// A null item from getItemAt is ignored, so a stale position opens nothing.
		Destination destination = destinationAdapter.getItemAt(position);
		if (destination != null) {			
			Intent intent = new Intent(context,CityGuideDetailActivity.class);
			intent.putExtra("intent_destination", destination);
			startActivity(intent);
		}
	}
	
	/**
	 * Saved state takes priority over the intent, so after recreation the keyword last searched is
	 * kept rather than the launch keyword. If the keyword is blank, the box is left unchanged and
	 * no request is made.
	 */
	private void restoreKeyword(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey("intent_keyword")) {
				keyword = savedInstanceState.getString("intent_keyword");
			}	
		} else {
			if (getIntent().hasExtra("intent_keyword")) {
				keyword = getIntent().getStringExtra("intent_keyword");
			}
		}
		if (!StringUtils.isBlank(keyword)) {
			searchEdit.setText(keyword);
			Editable editable = searchEdit.getText();
		    // Moves the cursor to the end of the restored text.
		    Selection.setSelection(editable, editable.length());
			reload(false);
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes restoreKeyword(null) read the new intent's keyword instead of the first
		// one. Views are looked up again, but the adapters stay as they are.
		setIntent(intent);
		initViews();
		restoreKeyword(null);
	}
	
	private void initViews() {
		searchEdit = (EditText) findViewById(R.id.header_ed_search);
		searchEdit.setHint(getResources().getString(R.string.label_header_search_hint));
		contentView = findViewById(R.id.rl_page_content);
		initEmptyLayout(R.id.error_layout);
		destinationGrid = (GridView) findViewById(R.id.gv_destination);
		travelsGrid = (GridView) findViewById(R.id.gv_travels);
		clubGrid = (GridView) findViewById(R.id.gv_club);
		clubMemberGrid = (GridView) findViewById(R.id.gv_club_member);
		destinationLayout = findViewById(R.id.ll_destination);
		travelsLayout = findViewById(R.id.ll_travels);
		clubLayout = findViewById(R.id.ll_club);
		clubMemberLayout = findViewById(R.id.ll_club_member);		
	}

	private void bindListeners() {
		findViewById(R.id.header_cancel).setOnClickListener(this);
		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Searches on the IME send action, or on a hardware Enter key event without
				// FLAG_EDITOR_ACTION. Returning false leaves the default editor handling in place.
				if (actionId == EditorInfo.IME_ACTION_SEND 
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
								&& (event.getFlags() & KeyEvent.FLAG_EDITOR_ACTION) == 0)) {
					String key = searchEdit.getText().toString().trim();
					search(key);
				}
				return false;
			}
		});	
		findViewById(R.id.tv_travels_more).setOnClickListener(this);
		findViewById(R.id.tv_destination_more).setOnClickListener(this);
		findViewById(R.id.tv_club_more).setOnClickListener(this);
		findViewById(R.id.tv_club_member_more).setOnClickListener(this);
	}

	private void search(final String key) {
		// The keyword is replaced before the empty check, so an empty submission also empties the
		// keyword used by later refreshes and the "more" links.
		keyword = key.toString();
		if (TextUtils.isEmpty(keyword)) {
			ToastUtils.show(context, "搜索关键词不能为空");
			return;
		}
		// State 4 is set by showSearchResult, so the popup only appears once a result has already
		// been shown. Before that, no popup is created.
		if (emptyLayout != null && emptyLayout.getErrorState() == 4) {
			loadingPopup = MiscUtils.showLoadingPopup(context, "正在请求", contentView);
		}
		/** 存储历史关键字记录 */
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Matches the exact keyword. For example, a keyword searched twice before has
					// count 2, which becomes 3 with a fresh last time; an unseen keyword is saved
					// with count 1.
					HistoryKeyWords entry = database.findFirst(Selector.from(HistoryKeyWords.class).where("keyword", "=", key));
					if (null == entry) { // 新增
						entry = new HistoryKeyWords();
						entry.setKeyWord(key);
						entry.setLastTime(DateUtils.currentTimeMillis());
						entry.setCount(1);
						database.save(entry);
					} else { // 更新
						entry.setCount(entry.getCount() + 1);
						entry.setLastTime(DateUtils.currentTimeMillis());
						database.update(entry);
					}
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
		}).start();
		/** 发送请求 */
		reload(false);
	}
	
	private void initAdapters() {
		// Existing adapters are only reattached to the grids. Only on first creation does the
		// travels adapter get this activity as its collection listener and the club adapter become
		// non-selectable.
		if (destinationAdapter != null) {
			destinationGrid.setAdapter(destinationAdapter);
		}else {
			destinationAdapter = new DestinationAdapter(context, false,this);
			destinationGrid.setAdapter(destinationAdapter);
		}
		if (travelsAdapter != null) {
			travelsGrid.setAdapter(travelsAdapter);
		} else {
			travelsAdapter = new TravelsAdapter5(context, true);
			travelsAdapter.setCollectionClickListener(this);
			travelsGrid.setAdapter(travelsAdapter);
		}
		if (clubAdapter != null) {
			clubGrid.setAdapter(clubAdapter);
		} else {
			clubAdapter = new MyClubAdapter(context);
			clubAdapter.setSelectable(false);
			clubGrid.setAdapter(clubAdapter);
		}
		if (userAdapter != null) {
			clubMemberGrid.setAdapter(userAdapter);
		} else {
			userAdapter = new ClubMemberAdapter2(context);
			clubMemberGrid.setAdapter(userAdapter);
		}
		
		//设置点击事件
		destinationGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The null check only covers clicks before any result has arrived; afterwards the
				// position is used directly on the last result list.
				if (null != destinationList) {
					Intent intent = new Intent(context,DestinationDetailActivity.class);
					intent.putExtra("intent_desination_id", destinationList.get(position).getId());
					startActivity(intent);
				}
			}
		});
		travelsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (null != travelsList) {
					Intent intent = new Intent(context, TravelsDetailActivity.class);
					intent.putExtra("intent_travels_id", travelsList.get(position).getId());
					startActivity(intent);
				}
			}
		});
		clubGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (null != clubList) {
					Intent intent = new Intent(context, DrivingClubDetailActivity.class);
					intent.putExtra("intent_id", clubList.get(position).getId());
					startActivity(intent);
				}
			}
		});
		
		clubMemberGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (null != userList) {
					Intent intent = new Intent(context, UserSpaceActivity.class);
					intent.putExtra("intent_target_user_id", userList.get(position).getId());
					startActivity(intent);
					
				}
			}
		});
	}

	private void showSearchResult(Bundle bundle) {
		if (loadingPopup != null)
			loadingPopup.dismiss();
		// State 4 is set first. If no section has data, it is replaced by state 3 with a no-data
		// message at the end.
		emptyLayout.setErrorType(4);
		// Clearing every adapter first ensures a section hidden for this result does not keep the
		// previous search's items.
		destinationAdapter.clearData();
		travelsAdapter.clearData();
		clubAdapter.clearData();
		userAdapter.clearData();
		// Turns true as soon as any one of the four lists has at least one item.
		boolean showSearchData = false;
		//获取目的地列表并判断是否显示
		destinationList = bundle.getParcelableArrayList(CommonLogic.DESTINATION_LIST_KEY);
		travelsList = bundle.getParcelableArrayList(CommonLogic.TRAVELS_LIST_KEY);
		clubList = bundle.getParcelableArrayList(CommonLogic.CLUB_LIST_KEY);
		userList = bundle.getParcelableArrayList(CommonLogic.CLUB_USER_LIST_KEY);
		LogUtils.logInfo("clubMemberList:", userList.toString());
		if(destinationList != null && destinationList.size() > 0) {
			destinationLayout.setVisibility(View.VISIBLE);
			destinationAdapter.setData(destinationList);
			showSearchData = true;
		}else {
			destinationLayout.setVisibility(View.GONE);
		}
		//获取游记列表并判断是否显示
		if(travelsList != null && travelsList.size() > 0) {
			travelsLayout.setVisibility(View.VISIBLE);
			travelsAdapter.setData(travelsList);
			showSearchData = true;
		}else {
			travelsLayout.setVisibility(View.GONE);
		}
		//获取俱乐部列表并判断是否显示
		if(clubList != null && clubList.size() > 0) {
			clubLayout.setVisibility(View.VISIBLE);
			clubAdapter.setData(clubList);
			showSearchData = true;
		}else {
			clubLayout.setVisibility(View.GONE);
		}
		//获取俱乐部成员列表并判断是否显示
		if(userList != null && userList.size() > 0) {
			clubMemberLayout.setVisibility(View.VISIBLE);
			userAdapter.setData(userList);
			showSearchData = true;
		}else {
			clubMemberLayout.setVisibility(View.GONE);
		}
		if (!showSearchData) {//没有数据显示空提示
			emptyLayout.setNoDataContent("没有搜到内容！");
			emptyLayout.setErrorType(3);
		}
	}
	
	private void handleAddCollectionResult(int what, Bundle bundle) {
		// On success, the item at the returned position gets one more like and stores the returned
		// collection id, so its next tap sends a cancel. A position of -1 skips the update but
		// still shows the success toast.
		if (what == 354) {
			int position = bundle.getInt("intent_position", -1);
			long collectionId = bundle.getLong("intent_collection_id", 0L);
			if (position != -1) {
				Travels travels = travelsAdapter.getItemAt(position);
				travels.setLikeCount(travels.getLikeCount() + 1);
				travels.setUserCollected(collectionId);
				travelsAdapter.notifyDataSetChanged();
			}
			ToastUtils.showWithDuration(context, "收藏成功", Toast.LENGTH_SHORT);
		} else {
			ToastUtils.showWithDuration(context, "收藏失败", Toast.LENGTH_SHORT);
		}
	}

	private void handleCancelCollectionResult(int what, Bundle bundle) {
		if (what == 356) {
			int position = bundle.getInt("intent_position", -1);
			// Uses the returned position directly, unlike the add handler, which checks for -1
			// first.
			Travels travels = travelsAdapter.getItemAt(position);
			int likeCount = travels.getLikeCount();
			// The like count drops by one but never below zero: 5 becomes 4, while 1 and 0 both
			// become 0. Resetting the collected id to 0 makes the next tap send an add.
			if (likeCount > 1) {
				likeCount --;
			} else {
				likeCount = 0;
			}
			travels.setLikeCount(likeCount);
			travels.setUserCollected(0L);
			travelsAdapter.notifyDataSetChanged();
			ToastUtils.showWithDuration(context, "取消收藏成功", Toast.LENGTH_SHORT);
		} else {
			ToastUtils.showWithDuration(context, "取消收藏失败", Toast.LENGTH_SHORT);			
		}
	}
	
	/**
	 * 触摸输入框以外的区域时隐藏软键盘，按下事件照常向下分发
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only ACTION_DOWN can hide the keyboard, and it is then dispatched as usual. Any other
		// action goes to the window first and reaches onTouchEvent only if the window does not
		// consume it.
		boolean ret = false;
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isTouchOutsideEdit(v, ev)) {
				InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				if (manager != null) {
					manager.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			ret = super.dispatchTouchEvent(ev);
		} else {
			if (getWindow().superDispatchTouchEvent(ev)) {
				return true;
			}
			return onTouchEvent(ev);
		}
		return ret;
	}

	// 焦点在输入框上且触摸点位于该输入框之外时返回true
	public boolean isTouchOutsideEdit(View v, MotionEvent ev) {
		// Stays false when v is null or not an EditText, so the keyboard is only hidden while an
		// edit box has focus.
		boolean ret = false;

		if (v != null && v instanceof EditText) {
			int[] l = { 0, 0 };
			v.getLocationInWindow(l);	//得到view的左上角，并赋给数组
			int left = l[0];// 获取输入框当前的location位置
			int top = l[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			// The bounds are strict, so a touch exactly on the box's edge counts as outside.
			if (ev.getX() > left && ev.getX() < right && ev.getY() > top
					&& ev.getY() < bottom) {
				// 点击的是输入框区域，保留点击EditText的事件
				ret = false;
			} else {
				ret = true;
			}
		}
		return ret;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with MobclickAgent.onResume in onResume so Umeng analytics can track the page
		// session.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
}
