/*
 * Hosts three ranking pages, for today, this week and this month, in a ViewPager whose tabs come
 * from a TabPageIndicator. The pager adapter keeps each page's fragment in a field. It sets the
 * field both when getItem creates the fragment and when instantiateItem returns an existing one.
 * Action codes registered in initView arrive in onDataReceived and are routed in pairs to the
 * matching page's setIArguments: 456 and 457 to today, 458 and 459 to week, 460 and 461 to month.
 * MobclickAgent is told when the activity pauses and resumes.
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
import com.viewpagerindicator.TabPageIndicator;
import com.viewpagerindicator.PageIndicator;

/**
 * @description 车圈排行
 */
public class RankingTopActivity extends BaseActivity {
    /**
     * Each field is set by the adapter when its page is built or restored, and stays null until
     * then.
     */
    private RankingTopTodayFragment todayFragment;
    private RankingTopWeekFragment weekFragment;
    private RankingTopMonthFragment monthFragment;

    private ViewPager viewPager;
    private RankingTopPagerAdapter pagerAdapter;
    /**
     * Holds whichever page last received data; only onDataReceived assigns it.
     */
    private IFragmentArguments currentFragment;

    private PageIndicator tabIndicator;


    private void initViews() {
        // 初始化相应View控件
        initClickView(R.id.btn_back);
        setTitleText(R.id.tv_title, "TOP排行榜", R.color.text_header);// 标题

        findViewById(R.id.btn_back).setOnClickListener(this);

        pagerAdapter = new RankingTopPagerAdapter(getSupportFragmentManager());
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // A limit of 3 is more than the two neighbours any of the three pages can have. All pages
        // are therefore instantiated once the adapter is set, and none is destroyed while swiping,
        // which keeps the fragment fields filled.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(pagerAdapter);

        tabIndicator = (TabPageIndicator) findViewById(R.id.pagerindicator);
        tabIndicator.setViewPager(viewPager);
        // All three callbacks are left empty, so page changes trigger nothing here.
        tabIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }
        });
    }

    public class RankingTopPagerAdapter extends FragmentPagerAdapter {
        /**
         * The array length sets the page count. getItem and instantiateItem treat any position
         * above 1 as the month page.
         */
        protected final String[] tabTitles = new String[] { "今天 ", "本周", "本月" };

        public RankingTopPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only when the FragmentManager holds no fragment
            // for the position. After a restore, the old fragment is reused without calling it,
            // which is why instantiateItem also records the fields.
            Fragment fragment = null;
            if (position == 0) {
                todayFragment = (RankingTopTodayFragment) RankingTopTodayFragment.newInstance(position);
                fragment = todayFragment;
            } else if (position == 1) {
                weekFragment = (RankingTopWeekFragment) RankingTopWeekFragment.newInstance(position);
                fragment = weekFragment;
            } else {
                monthFragment = (RankingTopMonthFragment) RankingTopMonthFragment.newInstance(position);
                fragment = monthFragment;
            }
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            if (position == 0) {
                todayFragment = (RankingTopTodayFragment) fragment;
            } else if (position == 1) {
                weekFragment = (RankingTopWeekFragment) fragment;
            } else {
                monthFragment = (RankingTopMonthFragment) fragment;
            }
            return fragment;
        }
    }

    @Override
    protected void onDataReceived(int action, Bundle bundle) {
        switch (action) {
            case 456:
            case 457:
                // Relies on the target page having been instantiated by the adapter, since the
                // field is set only then.
                currentFragment = todayFragment;
                currentFragment.setIArguments(action, bundle);
                break;
            case 460:
            case 461:
                currentFragment = monthFragment;
                currentFragment.setIArguments(action, bundle);
                break;
            case 458:
            case 459:
                currentFragment = weekFragment;
                currentFragment.setIArguments(action, bundle);
                break;
        }

    }

    @Override
    protected void initView() {
        // 注册Activity事件
        App.getInstance().registerActivityEvents(this, 456, 457, 458, 459, 460, 461);

    }

    @Override
    protected void release() {
        // 注销Activity事件
        App.getInstance().unregisterActivity(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                RankingTopActivity.this.finish();// 关闭当前Activity,并相应销毁该Activity
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ranking_top);

        initViews();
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
