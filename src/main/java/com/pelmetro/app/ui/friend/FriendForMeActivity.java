/*
 * Hosts the two friend-list fragments in a two-tab ViewPager and relays background results to
 * them. initView registers the activity for notice ids 102, 103, 106, 107 and 122 to 125, and
 * release unregisters it. onDataReceived hands 102/103 to the apply fragment and the rest to the
 * fans fragment through setIArguments. The pager adapter keeps applyFragment and fansFragment
 * pointing at the live page instances, which that routing depends on.
 */
package com.pelmetro.app.ui.friend;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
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

public class FriendForMeActivity extends BaseActivity {
	private IFragmentArguments currentFragment;
	private FriendApplyFragment applyFragment;
	private FriendFansFragment fansFragment;
	
	private PageIndicator indicator;
	private ViewPager viewPager;
	
	private FriendPagerAdapter pagerAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a logged-in user the activity finishes before setting its layout, so no pager or
		// fragments are created.
		if(!super.checkLogin(true)) {
			finish();
			return;
		}
		setContentView(R.layout.activity_my_friend);

		initViews();
	}

	private void initViews() {
		initClickView(R.id.btn_back);
		setTitleText(R.id.tv_title, "我的好友", R.color.text_header);
		setActionText(R.id.tv_tool, "找朋友", R.color.text_header);

		pagerAdapter = new FriendPagerAdapter(getSupportFragmentManager());
		viewPager = (ViewPager) findViewById(R.id.pager);
		// With only two pages, a limit of 2 keeps both fragments in memory while the user switches
		// tabs.
		viewPager.setOffscreenPageLimit(2);
		viewPager.setAdapter(pagerAdapter);

		indicator = (TabPageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(viewPager);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.tv_tool:
				Intent intent = new Intent(context, FriendsRecommendActivity.class);
				startActivity(intent);
				break;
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

	@Override
	protected void onDataReceived(int id, Bundle bundle) {
		switch (id) {
			case 102:
			case 103:
				// applyFragment and fansFragment are assigned when the pager creates or restores
				// their page.
				currentFragment = applyFragment;
				currentFragment.setIArguments(id, bundle);
				break;
			case 106:
			case 107:
			case 122:
			case 123:
			case 124:
			case 125:
				// Follow and unfollow results go to the fans tab along with its list results.
				currentFragment = fansFragment;
				currentFragment.setIArguments(id, bundle);
				break;
		}
	}

	@Override
	protected void initView() {
		App.getInstance().registerActivityEvents(FriendForMeActivity.this,
				102, 103,
				106, 107,
				122, 123,
				124, 125);
	}

	@Override
	protected void release() {
		App.getInstance().unregisterActivity(FriendForMeActivity.this);
	}

	public class FriendPagerAdapter extends FragmentPagerAdapter {
		protected final String[] titles = {"关注 ", "粉丝"};

		public FriendPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Position 0 is the first tab and gets the apply fragment; any other position gets the
			// fans fragment.
			if (position == 0) {
				applyFragment = (FriendApplyFragment) FriendApplyFragment.newInstance(position);
				return applyFragment;
			} else {
				fansFragment = (FriendFansFragment) FriendFansFragment.newInstance(position);
				return fansFragment;
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// After a restore, FragmentPagerAdapter can hand back an existing fragment without
			// calling getItem. The fields are reassigned here so they track the instance actually
			// shown.
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			if (position == 0) {
				applyFragment = (FriendApplyFragment) fragment;
			} else {
				fansFragment = (FriendFansFragment) fragment;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			// The page count comes from the titles array, so there are exactly two pages.
			return titles.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}
	}
}
