/*
 * Shows the logged-in user's clubs in two swipeable tabs: joined clubs first, created clubs
 * second. Each tab is a list fragment that loads its data in pages through intents. The activity
 * registers for notices 272 to 275 in initView and forwards each one to the tab whose request
 * carries that id. The pager adapter keeps each tab in a field whenever it builds or restores it,
 * so that forwarding can find it. onCreate closes the page for a visitor who is not logged in,
 * before any layout or pager is set up.
 */
package com.pelmetro.app.ui.drivingclub;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.pelmetro.app.R;
import com.pelmetro.app.base.BaseActivity;
import com.pelmetro.app.base.BaseListFragment;
import com.pelmetro.app.core.App;
import com.pelmetro.app.listener.IFragmentArguments;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.PageIndicator;
import com.viewpagerindicator.TabPageIndicator;

/**
 * @Title: DrivingClubForMeActivity.java
 * @Package com.pelmetro.app.ui.drivingclub
 * @Description: 我的车友会活动界面
 */
public class DrivingClubForMeActivity extends BaseActivity {
	private ViewPager viewPager;
	private ClubPagerAdapter clubPagerAdapter;

	private PageIndicator tabIndicator;
	// 页面
	private DrivingClubForMeJoinFragment joinFragment;
	private DrivingClubForMeCreateFragment createFragment;
	/**
	 * Tab that the last forwarded notice went to; it is only written in onDataReceived.
	 */
	private IFragmentArguments currentFragment;

	// 初始化View
	private void initViews() {
		initClickView(R.id.btn_back);
		setTitleText(R.id.tv_title, "我的车友会", R.color.text_header);

		// 初始化分页Adapter
		clubPagerAdapter = new ClubPagerAdapter(getSupportFragmentManager());
		// 设置ViewPager
		viewPager = (ViewPager) findViewById(R.id.pager);
		// There are only two pages, so a limit of 2 keeps both fragments alive. A list result for
		// the off-screen tab therefore still reaches a live fragment rather than one the pager has
		// torn down.
		viewPager.setOffscreenPageLimit(2);
		viewPager.setAdapter(clubPagerAdapter);
		// 设置TabIndicator
		tabIndicator = (TabPageIndicator) findViewById(R.id.indicator);
		// The indicator draws its tabs from the adapter's getCount and getPageTitle, so it must be
		// bound after the pager has its adapter.
		tabIndicator.setViewPager(viewPager);
	}

	// 通知处理
	@Override
	protected void onDataReceived(int noticeId, Bundle bundle) {
		// 272/273 are the success and failure ids the join list requests with; 274/275 are those
		// of the create list. A notice that arrives before the pager has built that page would
		// find the field still null.
		switch (noticeId) {
		case 272:
		case 273:
			currentFragment = joinFragment;
			currentFragment.setIArguments(noticeId, bundle);
			break;
		case 274:
		case 275:
			currentFragment = createFragment;
			currentFragment.setIArguments(noticeId, bundle);
			break;
		default:
			break;
		}
	}

	@Override
	protected void initView() {
		// 注册通知
		App.getInstance().registerActivityEvents(this, 272, 273, 274, 275);
	}

	@Override
	protected void release() {
		// 解注册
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
		// 未登录则关闭页面
		if (!checkLogin(true)) {
			finish();
			return;
		}
		setContentView(R.layout.activity_driving_club_for_me);
		// 初始化页面
		initViews();
	}

	public class ClubPagerAdapter extends FragmentPagerAdapter {

		/**
		 * The array's length sets the page count and each entry sets a tab label. Adding a tab
		 * needs an entry here plus a branch in getItem and in instantiateItem.
		 */
		protected final String[] titles = { "我加入的 ", "我创建的" };

		public ClubPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Position 0 builds the joined list and any other position builds the created list.
			// Each is kept in its field so onDataReceived can reach it.
			BaseListFragment fragment = null;
			if (position == 0) {
				joinFragment = (DrivingClubForMeJoinFragment) DrivingClubForMeJoinFragment.newInstance(position);
				fragment = joinFragment;
			} else {
				createFragment = (DrivingClubForMeCreateFragment) DrivingClubForMeCreateFragment.newInstance(position);
				fragment = createFragment;
			}
			return fragment;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Also picks up fragments restored by the FragmentManager, for which getItem is not called.
			Object item = super.instantiateItem(container, position);
			if (position == 0) {
				joinFragment = (DrivingClubForMeJoinFragment) item;
			} else {
				createFragment = (DrivingClubForMeCreateFragment) item;
			}
			return item;
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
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
}
