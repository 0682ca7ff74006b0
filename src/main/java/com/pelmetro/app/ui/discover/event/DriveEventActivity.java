/*
 * Hosts three event tabs (recent, long-trip and all) in a ViewPager with a tab indicator, plus
 * back, search and publish buttons. Each tab fragment sends its own list request tagged with a
 * pair of notice ids. The replies arrive at this activity, which registers all six ids in
 * initView. onDataReceived forwards each reply to the matching fragment through setIArguments. The
 * adapter keeps the three fragment fields pointing at the live fragments, because result delivery
 * depends on them.
 */
package com.pelmetro.app.ui.discover.event;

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
import com.pelmetro.app.ui.event.EventPublishActivity;
import com.pelmetro.app.ui.search.SearchEventActivity;
import com.viewpagerindicator.TabPageIndicator;

/**
 * 自驾活动
 */
public class DriveEventActivity extends BaseActivity {

    /**
     * Set by getItem and instantiateItem and read by onDataReceived, so these must point at the
     * fragments the pager actually shows.
     */
    private RecentEventFragment recentFragment;
    private LongEventFragment longFragment;
    private AllEventFragment allFragment;
    private IFragmentArguments currentFragment;

    private void initViews() {

        setTitleText(R.id.tv_title, "自驾活动", R.color.text_header);

        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.iv_top_search).setOnClickListener(this);
        findViewById(R.id.iv_top_add).setOnClickListener(this);

        TabPagerAdapter mAdapter = new TabPagerAdapter(getSupportFragmentManager());

        ViewPager mPager = (ViewPager) findViewById(R.id.pager);
        // A limit of 3 keeps all three tabs created, so each can take its list result even when it
        // is not on screen.
        mPager.setOffscreenPageLimit(3);
        mPager.setAdapter(mAdapter);

        TabPageIndicator mIndicator = (TabPageIndicator) findViewById(R.id.indicator);
        mIndicator.setViewPager(mPager);
    }

    public class TabPagerAdapter extends FragmentPagerAdapter {
        protected final String[] titles = new String[]{"近期活动 ", "长线活动", "全部活动"};

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment newFragment;
            // Any position other than 0 or 1 goes to the all-events tab; getCount limits positions
            // to 0 through 2.
            if (position == 0) {
                recentFragment = (RecentEventFragment) RecentEventFragment.newInstance(position);
                newFragment = recentFragment;
            } else if (position == 1) {
                longFragment = (LongEventFragment) LongEventFragment.newInstance(position);
                newFragment = longFragment;
            } else {
                allFragment = (AllEventFragment) AllEventFragment.newInstance(position);
                newFragment = allFragment;
            }
            return newFragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // FragmentPagerAdapter reuses a fragment the FragmentManager already holds without
            // calling getItem, for example after the activity is recreated, so the references are
            // refreshed here as well.
            Object item = super.instantiateItem(container, position);
            if (position == 0) {
                recentFragment = (RecentEventFragment) item;
            } else if (position == 1) {
                longFragment = (LongEventFragment) item;
            } else {
                allFragment = (AllEventFragment) item;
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
    protected void onDataReceived(int action, Bundle args) {
        // Each success and failure pair matches the notice ids that fragment puts in its request;
        // the fragment itself decides what to do with either one.
        switch (action) {
            case 222: // 全部活动列表成功
            case 223: // 全部活动列表失败
                currentFragment = allFragment;
                currentFragment.setIArguments(action, args);
                break;
            case 390: // 近期活动列表成功
            case 391: // 近期活动列表失败
                currentFragment = recentFragment;
                currentFragment.setIArguments(action, args);
                break;
            case 392: // 长线活动列表成功
            case 393: // 长线活动列表失败
                currentFragment = longFragment;
                currentFragment.setIArguments(action, args);
                break;
            default:
                break;
        }
    }

    @Override
    protected void initView() {
        App.getInstance().registerActivityEvents(this, 222,
                223, 390,
                391, 392,
                393);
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

            case R.id.iv_top_search://顶部搜索
                Intent intent = new Intent(context, SearchEventActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_top_add://顶部加号
                // Publishing requires a logged-in user; searching does not.
                if (checkLogin(true)) {
                    intent = new Intent(context, EventPublishActivity.class);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drive_event);
        initViews();
    }

}
