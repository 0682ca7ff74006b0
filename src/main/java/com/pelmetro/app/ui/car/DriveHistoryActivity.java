/*
 * Hosts a two-page swipe view of drive records: page 0 is a DriveHistoryNetFragment titled
 * uploaded, and page 1 is a DriveHistoryLocalFragment titled pending. The pager adapter keeps the
 * activity's references to both fragments current. Those references let onDataReceived pass events
 * 462 and 463 to the net page and let the toolbar action button switch the local page's edit mode.
 * The action button is shown only while page 1 is selected.
 */
package com.pelmetro.app.ui.car;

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

public class DriveHistoryActivity extends BaseActivity {

	private ViewPager viewPager;
	private PageIndicator tabIndicator;
	private IFragmentArguments fragmentArgs;
	private DriveHistoryPagerAdapter pagerAdapter;
	private DriveHistoryNetFragment netFragment;
	private DriveHistoryLocalFragment localFragment;

	private void initViews() {
		initClickView(R.id.btn_back);
		setTitleText(R.id.tv_title, "自驾记录", R.color.text_header);
		findViewById(R.id.btn_back).setOnClickListener(this);
		// The edit action starts hidden because the pager opens on page 0.
		setActionText(R.id.tv_tool, "编辑", R.color.text_header);
		actionView.setVisibility(View.GONE);

		pagerAdapter = new DriveHistoryPagerAdapter(getSupportFragmentManager());
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		// A limit of 2 covers both pages, so neither page's view is torn down while swiping
		// between them.
		viewPager.setOffscreenPageLimit(2);
		viewPager.setAdapter(pagerAdapter);

		tabIndicator = (TabPageIndicator) findViewById(R.id.pagerindicator);
		tabIndicator.setViewPager(viewPager);
		tabIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Only the local page has an edit mode, so the action appears on position 1 alone.
				if (position == 1) {
					actionView.setVisibility(View.VISIBLE);

				} else {
					actionView.setVisibility(View.GONE);
				}
			}

		});

	}
	
	/**
	 * Lets the local fragment switch the action label between its edit and cancel texts; it does
	 * nothing while actionView is null.
	 */
	public void setToolbarTitle(String title){
		if(actionView != null){
			actionView.setText(title);
		}
	}

	private class DriveHistoryPagerAdapter extends FragmentPagerAdapter {

		/**
		 * The array length sets the page count of 2, and its order must match getItem: index 0 is
		 * the net fragment and index 1 the local one.
		 */
		protected final String[] titles = { "已上传 ", "待上传" };

		public DriveHistoryPagerAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		@Override
		public Fragment getItem(int position) {
			if (position == 0) {
				// These references are what onDataReceived and onClick rely on. They are set here
				// and in instantiateItem, which also covers fragments restored by the manager.
				netFragment = (DriveHistoryNetFragment) DriveHistoryNetFragment.newInstance(position);
				return netFragment;
			} else {
				localFragment = (DriveHistoryLocalFragment) DriveHistoryLocalFragment.newInstance(position);
				return localFragment;
			}

		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Object item = super.instantiateItem(container, position);
			if (position == 0) {
				netFragment = (DriveHistoryNetFragment) item;
			} else {
				localFragment = (DriveHistoryLocalFragment) item;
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
	protected void onDataReceived(int what, Bundle bundle) {
		switch (what) {
		// Both event codes go to the net page and rely on netFragment having already been created
		// by the pager; any other code is ignored.
		case 462:
		case 463:
			fragmentArgs = netFragment;
			fragmentArgs.setIArguments(what, bundle);
			break;
		default:
			break;
		}

	}

	@Override
	protected void initView() {
		// The registration for 462 and 463 made here is undone in release.
		App.getInstance().registerActivityEvents(this, 462, 463);
	}

	@Override
	protected void release() {
		App.getInstance().unregisterActivity(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			this.finish();
			break;
		case R.id.tv_tool:
				// The toolbar action toggles the local page between edit mode and normal mode.
				localFragment.cancelLoading();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_drive_history);
		initViews();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(DriveHistoryActivity.this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(DriveHistoryActivity.this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

}
