/*
 * Hosts the user's "my events" screen as two tabs in a ViewPager: one for events the user applied
 * to and one for events the user created. Only logged-in users get past onCreate. The activity
 * registers a set of event codes with App. onDataReceived then forwards each code that arrives to
 * the tab fragment that handles it, using the fragment references TabAdapter records when it
 * creates or reattaches pages.
 */
package com.pelmetro.app.ui.user;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.pelmetro.app.R;
import com.pelmetro.app.base.BaseActivity;
import com.pelmetro.app.core.App;
import com.pelmetro.app.listener.IFragmentArguments;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.PageIndicator;
import com.viewpagerindicator.TabPageIndicator;

public class MyEventActivity extends BaseActivity {
	private ViewPager viewPager;
	private PageIndicator tabIndicator;
	private TabAdapter pagerAdapter;

	/**
	 * These are set only by TabAdapter, so they stay null until the pager has built that page;
	 * onDataReceived delivers to them.
	 */
	private MyEventApplyFragment applyFragment = null;
	private MyEventCreatorFragment creatorFragment = null;
	/**
	 * Holds the fragment that most recently got a forwarded code.
	 */
	private IFragmentArguments currentReceiver;

	@Override
	protected void onDataReceived(int reqCode, Bundle bundle) {

		// Codes 146 and 147 go to the applied tab, and 148 to 151 and 228 to 231 go to the created
		// tab; any other code is dropped.
		switch (reqCode) {
			case 146:
			case 147:
				currentReceiver = applyFragment;
				currentReceiver.setIArguments(reqCode, bundle);
				break;
			case 148:
			case 149:
			case 150:
			case 151:
			case 228:
			case 229:
			case 230:
			case 231:
				currentReceiver = creatorFragment;
				currentReceiver.setIArguments(reqCode, bundle);
				break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;

			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// If checkLogin(true) fails, the activity ends before any layout or pager is built.
		if (!checkLogin(true)) {
			finish();
			return;
		}
		// 设置当前布局
		setContentView(R.layout.activity_my_event);
		// 初始化控件
		initClickView(R.id.btn_back);
		setTitleText(R.id.tv_title, "我的活动", R.color.text_header);
		initViews();
	}

	@Override
	protected void initView() {
		// These codes must match the cases in onDataReceived, or the replies will not reach the
		// tabs.
		App.getInstance().registerActivityEvents(this,
				150,
				151,
				146,
				147,
				148,
				149,
				228,
				229,
				230,
				231);
	}

	@Override
	protected void release() {
		// Undoes the registration made in initView.
		App.getInstance().unregisterActivity(this);
	}

	private void initViews() {
		pagerAdapter = new TabAdapter(getSupportFragmentManager());

		viewPager = (ViewPager) findViewById(R.id.pager);
		// With two tabs, a limit of 2 keeps both fragments alive, so a reply for the hidden tab
		// still has a fragment to go to.
		viewPager.setOffscreenPageLimit(2);
		viewPager.setAdapter(pagerAdapter);
		tabIndicator = (TabPageIndicator) findViewById(R.id.indicator);
		tabIndicator.setViewPager(viewPager);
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

	public class TabAdapter extends FragmentPagerAdapter {
		protected final String[] titles = new String[] {
				"我报名的 ", "我创建的" };

		public TabAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			ListFragment fragment;

			// Position 0 builds the applied list and any other position builds the created list;
			// each new instance replaces the stored reference.
			if (position == 0) {
				applyFragment = (MyEventApplyFragment) MyEventApplyFragment
						.newInstance(position);
				applyFragment.setArguments(null);
				fragment = applyFragment;
			} else {
				creatorFragment = (MyEventCreatorFragment) MyEventCreatorFragment
						.newInstance(position);
				creatorFragment.setArguments(null);
				fragment = creatorFragment;
			}

			return fragment;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Also covers fragments the manager restores, for which getItem is not called.
			Object item = super.instantiateItem(container, position);
			if (position == 0) {
				applyFragment = (MyEventApplyFragment) item;
			} else {
				creatorFragment = (MyEventCreatorFragment) item;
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

}
