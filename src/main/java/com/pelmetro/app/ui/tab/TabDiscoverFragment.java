/*
 * Hosts a two-page pager (a discover page and a club page) under a TabPageIndicator and a header
 * with a search button. The adapter creates each child and stores it in a field so onResult can
 * send result codes to it. The fragment registers with EventBus as a sticky subscriber when its
 * layout id is requested and unregisters in onDestroy. A "club" event moves the pager to the club
 * page. Umeng analytics page tracking is paired in onResume and onPause.
 */
package com.pelmetro.app.ui.tab;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pelmetro.app.R;
import com.pelmetro.app.base.BaseFragment;
import com.pelmetro.app.listener.IFragmentArguments;
import com.pelmetro.app.ui.discover.DiscoverClubFragment;
import com.pelmetro.app.ui.discover.DiscoverMainFragment;
import com.pelmetro.app.ui.search.SearchActivity;
import com.pelmetro.app.utils.StatusBarUtils;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.PageIndicator;
import com.viewpagerindicator.TabPageIndicator;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * Desc: 发现Tab
 */
public class TabDiscoverFragment extends BaseFragment {

    /** TAG */
    private static final String TAG = "TabDiscover";

    private PageIndicator pageIndicator;
    private ViewPager viewPager;
    private TabDiscoverPagerAdapter pagerAdapter;
    private DiscoverMainFragment discoverMainFragment;
    private DiscoverClubFragment discoverClubFragment;
    private RelativeLayout tabContainer;
    private IFragmentArguments activeFragment;

    /**
     * 接收Eventbus跳转到车友会
     */
    @Subscriber(tag = "club")
    private void changeTab(boolean flag){
        // Any event with tag "club" selects page 1, the club page; the boolean payload is not
        // read.
        viewPager.setCurrentItem(1);
    }

    /**
     * KitKat及以上为状态栏留出顶部间距
     */
    private void cancelLoad() {
        // The final setPadding leaves only a top padding equal to the status bar height, replacing
        // whatever four paddings setStatusBarPadding set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            LinearLayout linearLayout = findView(R.id.header_layout);
            linearLayout.setClipToPadding(false);
            setStatusBarPadding(getActivity(), linearLayout);
            linearLayout.setPadding(0, StatusBarUtils.getStatusBarHeight((Context) activity), 0, 0);
        }
    }

    @Override
    protected void onResult(int result, Bundle data) {
        // Codes 270, 271, 278 and 279 go to the club child, and 400, 401, 446 and 447 go to the
        // discover child. The chosen child becomes activeFragment and receives the code and
        // bundle. Other codes are ignored.
        switch (result){
            case 270:
            case 271:
            case 278:
            case 279:
                activeFragment = discoverClubFragment;
                activeFragment.setIArguments(result, data);
                break;
            case 400:
            case 401:
            case 446:
            case 447:
                activeFragment = discoverMainFragment;
                activeFragment.setIArguments(result, data);
                break;
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        cancelLoad();
        tabContainer = findView(R.id.rl_tab);
        // viewPager
        pagerAdapter = new TabDiscoverPagerAdapter(getFragmentManager());
        viewPager = findView(R.id.viewpager);
        // A limit of 2 covers the single other page, so both children stay alive once built.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(pagerAdapter);
        pageIndicator = (TabPageIndicator) findView(R.id.indicator_groups);
        // The indicator takes its tab labels from the adapter's getPageTitle and follows page
        // changes.
        pageIndicator.setViewPager(viewPager);
        pageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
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
        findView(R.id.iv_top_search).setOnClickListener(this);

    }

    @Override
    protected int getLayoutId() {
        // Registration sits here because onCreateView calls getLayoutId while inflating.
        // registerSticky also delivers a sticky "club" event posted earlier, and onDestroy
        // unregisters.
        EventBus.getDefault().registerSticky(this);
        return R.layout.fragment_tab_discover;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_top_search:
                startActivity(new Intent(activity, SearchActivity.class));
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 设置Indicator Style
        Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.CustomTabPageIndicatorGroup);
        this.inflater = inflater.cloneInContext(contextThemeWrapper);
        return this.inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the analytics page that onResume opened under the same TAG.
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
    }

    /**
     * Desc: 发现Tab PagerAdapter
     */
    public class TabDiscoverPagerAdapter extends FragmentPagerAdapter {

        protected final String[] titles = {"发现", "车友会"};

        public TabDiscoverPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment result;
            // Position 0 gives the discover child and any other position the club child. Each is
            // also stored in its outer field for onResult.
            if (position == 0) {
                discoverMainFragment = (DiscoverMainFragment) DiscoverMainFragment.newInstance(position);
                result = discoverMainFragment;
            } else {
                discoverClubFragment = (DiscoverClubFragment) DiscoverClubFragment.newInstance(position);
                result = discoverClubFragment;
            }
            return result;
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
