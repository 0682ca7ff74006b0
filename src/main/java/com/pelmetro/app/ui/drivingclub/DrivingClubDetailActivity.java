/*
 * Shows one driving club: a header with cover, logo, star level and name, then either a join/quit
 * status button for other users or a manage bar for the creator, then three tabs of posts, events
 * and members. onRefreshStart requests the club detail by clubId, and results return through
 * onDataReceived. Event 250 binds the club, 254 to 257 report join and quit results, and the
 * remaining ids are forwarded to the tab fragment they belong to. clubStatus is shared by
 * bindClub, the join/quit replies, refreshStatusButton and the button's click handling.
 * TabPagerAdapter keeps the fragment fields pointing at the live tab instances, so forwarded
 * results reach them.
 */
package com.pelmetro.app.ui.drivingclub;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmetro.app.R;
import com.pelmetro.app.base.BaseActivity;
import com.pelmetro.app.core.App;
import com.pelmetro.app.entity.Club;
import com.pelmetro.app.listener.IFragmentArguments;
import com.pelmetro.app.logic.DrivingClubLogic;
import com.pelmetro.app.ui.friend.FriendsInviteActivity;
import com.pelmetro.app.utils.MiscUtils;
import com.pelmetro.app.utils.StringUtils;
import com.pelmetro.app.utils.ToastUtils;
import com.pelmetro.app.widget.CustomDialog;
import com.pelmetro.app.widget.WDImageView;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.PageIndicator;
import com.viewpagerindicator.TabPageIndicator;

/**
 * 车友会详情页
 */
public class DrivingClubDetailActivity extends BaseActivity
{
	/**
	 * Comes from saved state or from the intent's intent_id. It is sent with every detail, join
	 * and quit request and given to each tab fragment.
	 */
	private long clubId;
	private Club club;
	private ViewPager viewPager;
	private RelativeLayout mainLayout;
	private LinearLayout manageLayout;
	private TextView nameText;
	private WDImageView coverImage;
	private WDImageView avatarImage;
	private ImageView starImage;
	private TextView applyButton;
	private TextView manageText;
	private ImageButton postButton;
	/**
	 * Holds the loading popup that is shown while a quit request is pending.
	 */
	private PopupWindow joinPopup;
	private Dialog manageDialog;
	private IFragmentArguments currentFragment;
	private DrivingClubDetailPostFragment postFragment;
	private DrivingClubDetailMemberFragment memberFragment;
	private DrivingClubDetailEventFragment eventFragment;
	private TabPagerAdapter tabAdapter;
	private PageIndicator tabIndicator;
	/**
	 * Stays -1 until the detail loads. refreshStatusButton treats -1 like any status other than 0
	 * or 1.
	 */
	private int clubStatus = -1;
	private LinearLayout titleBar;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null && savedInstanceState.getLong("intent_event_id", 0L) != 0L)
			clubId = savedInstanceState.getLong("intent_id");
		else
			clubId = getIntent().getLongExtra("intent_id", 0L);

		// A zero id, which is what a missing extra yields, is treated as invalid and ends the
		// screen.
		if (clubId == 0L)
		{
			ToastUtils.showWithDuration(context, "无效的ID", Toast.LENGTH_SHORT);
			finish();
		}

		setContentView(R.layout.activity_driving_club_detail);
		initViews();
		// Fetches the club detail at once; its result arrives as event 250.
		onRefreshStart();
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// Re-fetches the detail whenever the activity is brought back with a new intent. A
		// positive intent_value also reloads the post tab.
		onRefreshStart();
		if (intent != null && intent.hasExtra("intent_value") && intent.getIntExtra("intent_value", 0) > 0) // 刷新帖子列表
			postFragment.onRefresh();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void initView()
	{
		App.getInstance().registerActivityEvents(this, 250, 251, 254, 255, 256, 257, 260, 261, 300, 301, 316, 317);
	}

	@Override
	protected void onDataReceived(int actionId, Bundle data)
	{
		switch (actionId)
		{
			case 250:
				bindClub(data);
				break;
			case 254:
				// The apply reply supplies the new status. For example, 0 (awaiting review) turns
				// the button green.
				clubStatus = data.getInt(DrivingClubLogic.keyApplyStatus, 0);
				refreshStatusButton();
				break;
			case 256:
				// Status 3 falls into the else branch of refreshStatusButton, so the button turns
				// orange and a tap applies again.
				clubStatus = 3;// 退出
				refreshStatusButton();
				if (joinPopup != null)
					joinPopup.dismiss();
				break;
			case 255:
			case 257:
				if (joinPopup != null)
					joinPopup.dismiss();
				ToastUtils.show(context, data.getString("error_msg"));
				break;
			case 260:
			case 261:
				// Member, post and event list results are routed to their tab through
				// IFragmentArguments. The fragment fields are filled in by TabPagerAdapter once
				// the pager has built its pages.
				currentFragment = memberFragment;
				currentFragment.setIArguments(actionId, data);
				break;
			case 300:
			case 301:
				currentFragment = postFragment;
				currentFragment.setIArguments(actionId, data);
				break;
			case 316:
			case 317:
				currentFragment = eventFragment;
				currentFragment.setIArguments(actionId, data);
			default:
				break;
		}
	}

	@Override
	protected void onRefreshStart()
	{
		Intent intent = new Intent(DrivingClubLogic.actionDrivingClubDetail);
		intent.putExtra("intent_id", clubId);
		dispatchIntent(intent);
	}

	@Override
	protected void release()
	{
		App.getInstance().unregisterActivity(this);
	}

	/**
	 * 绑定数据到视图中
	 *
	 * @param data 要绑定到视图中的数据
	 */
	private void bindClub(Bundle data)
	{
		// Handles event 250. A null club leaves the previous views untouched.
		emptyLayout.setErrorType(4);
		club = (Club) data.getParcelable("data_object");
		if (club == null)
			return;

		// The creator gets the manage bar instead of the join button, and onClick also ignores the
		// join button for the creator.
		if (club.getCreatorId() != App.getInstance().getLoginUid())
		{
			applyButton.setVisibility(View.VISIBLE);
			manageLayout.setVisibility(View.GONE);
		} else
		{
			applyButton.setVisibility(View.GONE);
			manageLayout.setVisibility(View.VISIBLE);
		}

		if (!StringUtils.isBlank(club.getCover()))
			loadImage(coverImage, club.getCover());

		if (!StringUtils.isBlank(club.getLogo()))
			loadImage(avatarImage, club.getLogo());

		int starResId = MiscUtils.getStarIcon(club.getStarLevel());
		starImage.setImageResource(starResId);
		nameText.setText(club.getClubName());
		titleView.setText(club.getClubName());

		// The club's app status becomes clubStatus, so the button reflects it after each load.
		clubStatus = club.getAppStatus();
		refreshStatusButton();
	}

	/**
	 * 初始化UI组件
	 */
	private void initViews()
	{
		initClickView(R.id.btn_back);
		setTitleText(R.id.tv_title, "", R.color.text_header);

		initEmptyLayout(R.id.error_layout);
		coverImage = (WDImageView) findViewById(R.id.cover_img);
		avatarImage = (WDImageView) findViewById(R.id.civ_avatar);
		starImage = (ImageView) findViewById(R.id.iv_star);
		nameText = (TextView) findViewById(R.id.tv_name);
		applyButton = (TextView) findViewById(R.id.tv_btn_apply);
		manageText = (TextView) findViewById(R.id.tv_manage);
		postButton = (ImageButton) findViewById(R.id.ib_post);
		mainLayout = (RelativeLayout) findViewById(R.id.rl_main);
		manageLayout = (LinearLayout) findViewById(R.id.ll_manage);
		// Runs before any data arrives, so the button first shows status -1.
		refreshStatusButton();
		tabAdapter = new TabPagerAdapter(getSupportFragmentManager());
		viewPager = (ViewPager) findViewById(R.id.pager);
		// With three tabs, this keeps every page alive once it has been laid out, so all three
		// fragment fields stay set while results are forwarded to them.
		viewPager.setOffscreenPageLimit(3);
		viewPager.setAdapter(tabAdapter);
		tabIndicator = (TabPageIndicator) findViewById(R.id.indicator);
		tabIndicator.setViewPager(viewPager);
		applyButton.setOnClickListener(this);
		manageText.setOnClickListener(this);
		postButton.setOnClickListener(this);
		findViewById(R.id.tv_apply).setOnClickListener(this);

		titleBar = (LinearLayout) findViewById(R.id.ll_title_bar);
		titleBar.setBackgroundColor(getResources().getColor(R.color.bg_header));
	}

	/**
	 * 设置状态按钮文字和背景
	 */
	private void refreshStatusButton()
	{
		// The text comes from Club.getClubAuditStatus, and the tag stores the same status on the
		// view. Colours are 0 green, 1 gray, and anything else orange, which includes -1 and 3.
		String text = Club.getClubAuditStatus(clubStatus, true);
		applyButton.setText(text);
		applyButton.setTag(clubStatus);
		if (clubStatus == 0)
			applyButton.setBackgroundResource(R.drawable.selector_btn_bg_green);
		else if (clubStatus == 1)
			applyButton.setBackgroundResource(R.drawable.selector_btn_bg_gray);
		else
			applyButton.setBackgroundResource(R.drawable.selector_btn_bg_orange);
	}

	/**
	 * 请求加入车友会
	 */
	private void requestJoin()
	{
		Intent intent = new Intent(DrivingClubLogic.actionDrivingClubApply);
		intent.putExtra("intent_id", clubId);
		// The reply arrives as 254 with the new status or as 255 with an error message.
		intent.putExtra("intent_notice_id_success", 254);
		intent.putExtra("intent_notice_id_failed", 255);
		dispatchIntent(intent);
	}

	/**
	 * 退出车友会
	 */
	private void showQuitDialog()
	{
		CustomDialog.CustomDialogBuilder dialogBuilder = new CustomDialog.CustomDialogBuilder(context);
		dialogBuilder.setMessage("确定要退出车友会吗？");
		dialogBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialogInterface, int i)
			{
				dialogInterface.dismiss();
				// Either the 256 or the 257 reply dismisses this popup.
				joinPopup = MiscUtils.showLoadingPopup(context, "正在请求...", mainLayout);
				Intent intent = new Intent(DrivingClubLogic.actionDrivingClubQuit);
				intent.putExtra("intent_id", clubId);
				intent.putExtra("intent_notice_id_success", 256);
				intent.putExtra("intent_notice_id_failed", 257);
				dispatchIntent(intent);
			}
		});
		dialogBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialogInterface, int i)
			{
				dialogInterface.dismiss();
			}
		});
		dialogBuilder.create().show();
	}

	/**
	 * 弹出管理车友会的对话框
	 */
	private void showManageDialog()
	{
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
		View dialogView = inflater.inflate(R.layout.widget_club_dialog, null);
		// The dialog items use this activity as their listener, so onClick handles them alongside
		// the page's own buttons.
		dialogView.findViewById(R.id.iv_cancle).setOnClickListener(this);
		dialogView.findViewById(R.id.tv_edit_club).setOnClickListener(this);
		dialogView.findViewById(R.id.tv_manage_post).setOnClickListener(this);
		dialogView.findViewById(R.id.tv_manage_member).setOnClickListener(this);
		dialogView.findViewById(R.id.tv_invite).setOnClickListener(this);

		manageDialog = new Dialog(context, R.style.MyDialog);
		manageDialog.setContentView(dialogView);
		LinearLayout dialogLayout = (LinearLayout) dialogView.findViewById(R.id.lLayout_bg);
		// The dialog is 85% of the screen's short side; a short side of 1080 gives a width of 918.
		int dialogWidth = (int) (App.getInstance().getShortSide() * 0.85);
		dialogLayout.setLayoutParams(new FrameLayout.LayoutParams(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

		// It is not cancelable, so it closes only through the cancel icon or one of its actions,
		// each dismissed in onClick.
		manageDialog.setCancelable(false);
		manageDialog.show();
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.btn_back:
				finish();
				break;
			// Join/quit button. Login is required and the creator is ignored; after that the
			// status picks the action: 0 only reminds the user to wait, 1 asks to quit, and any
			// other value applies.
			case R.id.tv_btn_apply:
				// 判断登录
				if (!checkLogin(true))
					return;

				// 创建者不能处理
				if (club != null && club.getCreatorId() == App.getInstance().getLoginUid())
					return;

				if (clubStatus == 0) // 待审核
					ToastUtils.showWithDuration(context, "请耐心等待管理员审核！", Toast.LENGTH_SHORT);
				else if (clubStatus == 1) // 可退出状态
					showQuitDialog();
				else // 可申请状态
					requestJoin();
				break;
			// Opens the member audit screen. Only the creator may do this, and a null club means
			// the detail has not loaded yet.
			case R.id.tv_apply:// 申请
				// 判断登录
				if (!checkLogin(true))
					return;

				if (club == null)
					return;

				// 非创建者不能处理
				if (club.getCreatorId() != App.getInstance().getLoginUid())
				{
					ToastUtils.showWithDuration(context, "无权处理！", Toast.LENGTH_SHORT);
					return;
				}

				Intent intent = new Intent(context, DrivingClubMemberAuditActivity.class);
				intent.putExtra("intent_id", club.getId());
				startActivity(intent);
				break;
			case R.id.tv_manage: // 管理
				// 判断登录
				if (!checkLogin(true))
					return;

				if (club == null || club.getCreatorId() != App.getInstance().getLoginUid())
				{
					ToastUtils.showWithDuration(context, "你无权管理车友会成员！", Toast.LENGTH_SHORT);
					return;
				}

				showManageDialog();
				break;
			// Posting requires only a login; no membership or creator check is made here.
			case R.id.ib_post:
				// 判断登录
				if (!checkLogin(true))
					return;

				Intent postIntent = new Intent(context, PostCreateActivity.class);
				postIntent.putExtra("intent_id", clubId);
				startActivity(postIntent);
				break;
			case R.id.iv_cancle:
				manageDialog.dismiss();
				break;
			// The dialog items read club without a null check. That is sound because
			// showManageDialog is reached only after tv_manage has confirmed a loaded club.
			case R.id.tv_edit_club:
				Intent editIntent = new Intent(context, DrivingClubEditActivity.class);
				editIntent.putExtra("intent_id", club.getId());
				startActivity(editIntent);
				manageDialog.dismiss();
				break;
			case R.id.tv_manage_post:
				Intent manageIntent = new Intent(context, PostManageActivity.class);
				manageIntent.putExtra("intent_id", club.getId());
				startActivity(manageIntent);
				manageDialog.dismiss();
				manageDialog.dismiss();
				break;
			case R.id.tv_manage_member:
				Intent memberIntent = new Intent(context, DrivingClubMembersActivity.class);
				memberIntent.putExtra("intent_id", club.getId());
				startActivity(memberIntent);
				manageDialog.dismiss();
				break;
			case R.id.tv_invite:
				Intent inviteIntent = new Intent(context, FriendsInviteActivity.class);
				inviteIntent.putExtra("intent_id", club.getId());
				inviteIntent.putExtra("intent_type", 3);// 邀请加入车友会
				startActivity(inviteIntent);
				manageDialog.dismiss();
				break;
		}
	}

	/**
	 * Builds the three tabs in order (posts, events, members) and gives each fragment the club id
	 * in its arguments under intent_id.
	 */
	public class TabPagerAdapter extends FragmentPagerAdapter
	{
		protected final String[] tabTitles = new String[]{"帖子 ", "活动", "成员"};

		public TabPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public Fragment getItem(int position)
		{
			// Any position other than 0 or 1 builds the member tab; getCount limits positions to 0
			// through 2.
			Fragment fragment;
			if (position == 0)
			{
				postFragment = (DrivingClubDetailPostFragment) DrivingClubDetailPostFragment.newInstance(position);
				Bundle arguments = new Bundle();
				arguments.putLong("intent_id", clubId);
				postFragment.setArguments(arguments);
				fragment = postFragment;
			} else if (position == 1)
			{
				eventFragment = (DrivingClubDetailEventFragment) DrivingClubDetailEventFragment.newInstance(position);
				Bundle arguments = new Bundle();
				arguments.putLong("intent_id", clubId);
				eventFragment.setArguments(arguments);
				fragment = eventFragment;
			} else
			{
				memberFragment = (DrivingClubDetailMemberFragment) DrivingClubDetailMemberFragment.newInstance(position);
				Bundle arguments = new Bundle();
				arguments.putLong("intent_id", clubId);
				memberFragment.setArguments(arguments);
				fragment = memberFragment;
			}

			return fragment;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			// FragmentPagerAdapter reuses fragments the FragmentManager already holds, for example
			// after recreation, and then does not call getItem. Reassigning the fields here keeps
			// them on the instances actually shown.
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			if (position == 0)
				postFragment = (DrivingClubDetailPostFragment) fragment;
			else if (position == 1)
				eventFragment = (DrivingClubDetailEventFragment) fragment;
			else
				memberFragment = (DrivingClubDetailMemberFragment) fragment;
			return fragment;
		}

		@Override
		public int getCount()
		{
			return tabTitles.length;
		}

		@Override
		public CharSequence getPageTitle(int position)
		{
			return tabTitles[position];
		}
	}
}
