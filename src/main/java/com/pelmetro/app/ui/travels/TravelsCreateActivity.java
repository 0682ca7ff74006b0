/*
 * Collects the fields for a new travel log and submits them as a TravelsLogic create intent. The
 * fields are a title, tags, invited friends and, when the on-the-way switch is on, a date range
 * and start and end landmarks. Each picker screen is opened with startActivityForResult under its
 * own request code (100 tags, 200 friends, 300 dates, 400 start, 500 end), and onActivityResult
 * stores what it returns. submit validates the fields, shows a loading popup and dispatches. The
 * reply arrives as action 30 or 31, which dismisses the popup and either opens the publish screen
 * or shows the error.
 */
package com.pelmetro.app.ui.travels;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelmetro.app.R;
import com.pelmetro.app.adapter.InviteGridAdapter;
import com.pelmetro.app.base.BaseActivity;
import com.pelmetro.app.core.App;
import com.pelmetro.app.entity.Friend;
import com.pelmetro.app.entity.LandMarkPoi;
import com.pelmetro.app.entity.Travels;
import com.pelmetro.app.listener.ITravelsCreateItemClickListener;
import com.pelmetro.app.logic.TravelsLogic;
import com.pelmetro.app.ui.common.SelectorDateActivity;
import com.pelmetro.app.ui.event.SelectorLandmarkActivity;
import com.pelmetro.app.ui.friend.FriendsInviteActivity;
import com.pelmetro.app.utils.MiscUtils;
import com.pelmetro.app.utils.ToastUtils;
import com.pelmetro.app.widget.NoScrollGridview;
import com.pelmetro.app.widget.TagGroup;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class TravelsCreateActivity extends BaseActivity implements AdapterView.OnItemClickListener, ITravelsCreateItemClickListener{
	
	private NoScrollGridview friendsGrid;
	private InviteGridAdapter friendAdapter;
	/**
	 * This list is handed to the grid adapter when it is built. Changes are made to the list and
	 * then the adapter is notified.
	 */
	private List<Friend> invitedFriends = new ArrayList<Friend>();
	private TagGroup tagGroup;
	private EditText titleEdit;
	private LinearLayout rootLayout;
	private PopupWindow loadingPopup;
	private Travels createdTravels;
	private LinearLayout optionsLayout;
	private TextView openText;
	private TextView dateText;
	private TextView startLocationText;
	private TextView endLocationText;
	private String startDate;
	private String endDate;
	/**
	 * Toggled by tv_open. It decides whether dates and locations are required by submit and
	 * whether they are sent.
	 */
	private boolean onTheWay = false;
	/**
	 * submit checks these landmark objects for null but sends only the stored title strings below.
	 */
	private LandMarkPoi startLocation;
	private LandMarkPoi endLocation;
	//存储开启行程时开始地点的名字
	private String startLocationName;
	//存储开启行程时结束地点地方的名字
	private String endLocationName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_travels_create);
		initViews();
		setClickListeners();
	}

	@Override
	protected void initView() {
		// 30 signals a created travel log and 31 a failure; both are handled in onDataReceived.
		App.getInstance().registerActivityEvents(this, 
				30, 
				31);
	}

	@Override
	protected void onDataReceived(int action, Bundle b) {
		switch (action) {
			case 30:
				MobclickAgent.onEvent(context, "TravelsCreateSuccess");
				// The created travel log is stored before onCreateSuccess, which forwards it to
				// the publish screen.
				createdTravels = (Travels) b.getParcelable("TravelsLogic.KEY_TRAVELS");
				onCreateSuccess();
				break;
			case 31:
				MobclickAgent.onEvent(context, "TravelsCreateFailed");
				showError(b);
				break;
			default:
				break;
		}
	}

	@Override
	protected void release() {
		App.getInstance().unregisterActivity(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && data != null) {
			if (requestCode == 100) {
				// The tag picker's CharSequence array is cast to String[] before it is handed to
				// the tag group.
				String[] tags = (String[]) data.getCharSequenceArrayExtra("tags");
				tagGroup.setTags(tags);
			} else if (requestCode == 200) {
				ArrayList<Friend> list = data.getParcelableArrayListExtra("intent_list");
				if (list != null) {
					invitedFriends.clear();
					invitedFriends.addAll(list);
					// The list is refilled in place, so the adapter only needs to be told to
					// redraw.
					friendAdapter.notifyDataSetInvalidated();
				}
			} else if (requestCode == 300){
				//获取开始，结束日期,设置文本显示保存状态
				startDate = data.getStringExtra("startDate");
				endDate = data.getStringExtra("endDate");
				dateText.setText(startDate + " 一 "+endDate);
				
			} else if (requestCode == 400){
				//选择出发地
				startLocation = (LandMarkPoi) data.getExtras().get("poiInfo");
				// The text is cleared first, so a result without a landmark leaves the field
				// blank.
				startLocationText.setText("");
				
				if(startLocation != null){
					startLocationText.setText(startLocation.getTitle());
					//传入名字
					startLocationName = startLocation.getTitle();
				} 
				
			} else if (requestCode == 500){
				//选择目的地
				endLocation = (LandMarkPoi) data.getExtras().get("poiInfo");
				endLocationText.setText("");
				
				if(endLocation != null){
					endLocationText.setText(endLocation.getTitle());
					endLocationName = endLocation.getTitle();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.tv_tool://创建按钮
				this.submit();
				break;
			case R.id.travels_tag:
				intent = new Intent(context, SelectorTravelTagsActivity.class);
				intent.putExtra("tags", tagGroup.getTags());
				startActivityForResult(intent, 100);
				break;
			case R.id.tv_open:
				// Each tap flips the flag; the options layout is shown or hidden and the label
				// recolored to match.
				onTheWay = !onTheWay;
				if (onTheWay) {
					optionsLayout.setVisibility(View.VISIBLE);
					openText.setText("已开启>");
					openText.setTextColor(getResources().getColor(R.color.bg_btn));
				} else {
					optionsLayout.setVisibility(View.GONE);
					openText.setText("未开启>");
					openText.setTextColor(getResources().getColor(R.color.bg_btn_blue_selected));
				}
				break;
			
			case R.id.tv_selector_date:
				//调取日期对话框selectordateactivity
				startActivityForResult(new Intent(context,SelectorDateActivity.class), 300);
				break;
				
			//选择出发地点
			case R.id.tv_start_location:
				//调取地标列表activity
				startActivityForResult(new Intent(context,SelectorLandmarkActivity.class), 400);
				break;
				
			//选择结束地点
			case R.id.tv_end_location:
				//调取地标列表activity
				startActivityForResult(new Intent(context,SelectorLandmarkActivity.class), 500);
				break;
			default:
				break;
		}
	}

	private void setClickListeners() {
		findViewById(R.id.travels_tag).setOnClickListener(this);
		findViewById(R.id.tv_tool).setOnClickListener(this);
		findViewById(R.id.tv_open).setOnClickListener(this);
		findViewById(R.id.tv_selector_date).setOnClickListener(this);
		findViewById(R.id.tv_start_location).setOnClickListener(this);
		findViewById(R.id.tv_end_location).setOnClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int po, long id) {
		// With 2 invited friends, only position 3 opens the picker. The current list goes along,
		// and the picker's result comes back under code 200.
		if (po == invitedFriends.size() + 1) {
			Intent intent = new Intent(context, FriendsInviteActivity.class);
			intent.putExtra("FriendsInviteActivity.is_add", 1);
			intent.putParcelableArrayListExtra("intent_list", (ArrayList<? extends Parcelable>) invitedFriends);
			startActivityForResult(intent, 200);
		}
	}
	
	@Override
	public void onFriendItemDeleteClick(View view, int index) {
		// The index comes from the adapter's delete click and removes that friend from the shared
		// list.
		invitedFriends.remove(index);
		friendAdapter.notifyDataSetChanged();
	}

	private void initViews() {
		setTitleText(R.id.tv_title, "新游记", R.color.text_header);
		setActionText(R.id.tv_tool, "创建", R.color.text_header);
		rootLayout = (LinearLayout) findViewById(R.id.ll_parent);
		friendsGrid = (NoScrollGridview) findViewById(R.id.sc_invitefriend);
		initClickView(R.id.btn_back);
		titleEdit = (EditText) findViewById(R.id.et_travels_title);
		tagGroup = (TagGroup) findViewById(R.id.tag_group);
		// The activity is passed in twice, once as context and once as the delete-click listener.
		friendAdapter = new InviteGridAdapter(invitedFriends, this, this);
		friendsGrid.setAdapter(friendAdapter);
		friendsGrid.setOnItemClickListener(this);
		optionsLayout = (LinearLayout) findViewById(R.id.ll_opitions);
		openText = (TextView) findViewById(R.id.tv_open);
		
		//初始化日期文本
		dateText = (TextView) findViewById(R.id.tv_selector_date);
		
		//初始化出发地和结束地点文本框
		startLocationText = (TextView) findViewById(R.id.tv_start_location);
		endLocationText = (TextView) findViewById(R.id.tv_end_location);
		
	}
	
	@Override
	protected void onDestroy() {
		// The popup is dismissed before destruction so it is not left attached to a closed window.
		if (loadingPopup != null)
			loadingPopup.dismiss();
		super.onDestroy();
	}

	private void showError(Bundle b) {
		if (loadingPopup != null)
			loadingPopup.dismiss();
		// The message shown is whatever the failure bundle holds under "error_msg".
		String msg = b.getString("error_msg");
		ToastUtils.show(context, msg);
	}
	
	/**
	 * Finishing after starting the publish screen means Back does not return to this form.
	 */
	private void onCreateSuccess() {
		if (loadingPopup != null)
			loadingPopup.dismiss();
		ToastUtils.show(context, "创建成功");
		Intent intent = new Intent(context, TravelsPublishActivity.class);
		intent.putExtra("TravelsLogic.KEY_TRAVELS", createdTravels);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Checks run in order: title, tags, then the on-the-way fields. Each failure shows a toast and
	 * returns before the loading popup appears.
	 */
	private void submit() {
		String title = titleEdit.getText().toString().trim();
		if (TextUtils.isEmpty(title)) {
			ToastUtils.show(context, "游记名称不能为空");
			return;
		}
		String[] tags = tagGroup.getTags();
		StringBuilder sb = new StringBuilder();
		// Tags are joined with commas, for example ["a","b","c"] becomes "a,b,c". An empty array
		// gives "" and is rejected below.
		for (int i = 0; i < tags.length; i++) {
			if (i == tags.length - 1)
				sb.append(tags[i]);
			else 
				sb.append(tags[i] + ",");
		}
		String tagString = sb.toString();
		if (TextUtils.isEmpty(tagString)) {
			ToastUtils.show(context, "请添加标签");
			return;
		}
		StringBuilder uidsb = new StringBuilder();
		
		// Friend ids are joined the same way, for example ids 7 and 9 give "7,9". No friends gives
		// "", which is allowed.
		for (int i = 0; i < invitedFriends.size(); i++) {
			if (i == 0)
				uidsb.append(invitedFriends.get(i).getId());
			else {
				uidsb.append(",");
				uidsb.append(invitedFriends.get(i).getId());
			}
		}
		String useridString = uidsb.toString();
		//验证日期合法性
		if(onTheWay){
			if(TextUtils.isEmpty(startDate) || TextUtils.isEmpty(endDate)){
				ToastUtils.show(context, "请选择出发日期");
				return;
			}
			
			if(startLocation == null){
				ToastUtils.show(context, "请选择出发地点");
				return;
			}
			
			if(endLocation == null){
				ToastUtils.show(context, "请选择结束地点");
				return;
			}
		}
		
		loadingPopup = MiscUtils.showLoadingPopup(context, "正在创建", rootLayout);
		Intent intent = new Intent(TravelsLogic.ACTION_CREATE_TRAVELS);
		intent.putExtra("intent_travels_title", title);
		intent.putExtra("intent_travels_cover", "");
		intent.putExtra("intent_travels_tags", tagString);
		intent.putExtra("intent_travels_userid", useridString);
		//增加在途信息
		if(onTheWay){
			intent.putExtra("intent_onTheWay", 1);
			intent.putExtra("intent_start_date", startDate);
			intent.putExtra("intent_end_date", endDate);
			intent.putExtra("intent_start_location", startLocationName);
			intent.putExtra("intent_end_location", endLocationName);
		}
			
		dispatchIntent(intent);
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
