/*
 * Shows the signed-in user's saved items in three tabbed pages of a ViewPager, linked to a
 * TabPageIndicator. onCreate closes the screen when checkLogin(true) fails, before any layout is
 * set. Result events 372 to 377 arrive in onDataReceived in pairs, and each pair is routed to one
 * page's fragment through setIArguments. The pager adapter keeps the three fragment fields
 * pointing at the instances the pager is actually showing.
 */
package com.pelmetro.app.ui.user;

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
import com.viewpagerindicator.TabPageIndicator;
import com.viewpagerindicator.PageIndicator;

public class MyCollectionsActivity extends BaseActivity {

	private ViewPager pager;
	private CollectionsPagerAdapter pagerAdapter;
	private PageIndicator tabIndicator;

	/**
	 * Filled in by the adapter when the pager creates or restores each page.
	 */
	private MyColllectTravelsFragment travelsFragment = null;
	private MyColllectEventFragment eventFragment = null;
	private MyColllectDestinationFragment destinationFragment = null;

	/**
	 * Holds the fragment the most recent event was routed to.
	 */
	private IFragmentArguments currentFragment;

	private void initViews() {
		initClickView(R.id.btn_back);
		setTitleText(R.id.tv_title, "收藏", R.color.text_header);
		pagerAdapter = new CollectionsPagerAdapter(getSupportFragmentManager());
		pager = (ViewPager) findViewById(R.id.pager);
		// A limit of 3 with only three pages keeps every page alive, so the fragment fields set in
		// getItem() stay valid while the user switches tabs.
		pager.setOffscreenPageLimit(3);
		pager.setAdapter(pagerAdapter);
		tabIndicator = (TabPageIndicator) findViewById(R.id.indicator);
		tabIndicator.setViewPager(pager);
	}

	@Override
	protected void onDataReceived(int what, Bundle bundle) {
		// Each pair of ids belongs to one page: 372 and 373 to the first, 374 and 375 to the
		// second, 376 and 377 to the third.
		switch (what) {
		case 372:
		case 373:
			currentFragment = travelsFragment;
			currentFragment.setIArguments(what, bundle);
			break;
		case 374:
		case 375:
			currentFragment = eventFragment;
			currentFragment.setIArguments(what, bundle);
			break;
		case 376:
		case 377:
			currentFragment = destinationFragment;
			currentFragment.setIArguments(what, bundle);
			break;
		}
	}

	@Override
	protected void initView() {
		App.getInstance().registerActivityEvents(this, 372,
				373, 374, 375, 376, 377);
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
		// The early return skips setContentView and initViews, so no views or adapter exist on
		// that path.
		if (!this.checkLogin(true)) {
			finish();
			return;
		}
		setContentView(R.layout.activity_my_collections);
		initViews();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(MyCollectionsActivity.this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(MyCollectionsActivity.this);
	}

	public class CollectionsPagerAdapter extends FragmentPagerAdapter {
		protected final String[] titles = { "游记 ", "活动", "目的地" };

		public CollectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {

			BaseListFragment fragment;
			if (position == 0) {
				travelsFragment = (MyColllectTravelsFragment) MyColllectTravelsFragment
						.newInstance(position);
				fragment = travelsFragment;
			} else if (position == 1) {
				eventFragment = (MyColllectEventFragment) MyColllectEventFragment
						.newInstance(position);
				fragment = eventFragment;
			} else {
				destinationFragment = (MyColllectDestinationFragment) MyColllectDestinationFragment
						.newInstance(position);
				fragment = destinationFragment;
			}
			return fragment;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			if (position == 0) {
				travelsFragment = (MyColllectTravelsFragment) fragment;
			} else if (position == 1) {
				eventFragment = (MyColllectEventFragment) fragment;
			} else {
				destinationFragment = (MyColllectDestinationFragment) fragment;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			// The page count follows titles, so a new title also needs its own branch in getItem().
			return titles.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}
	}
}
