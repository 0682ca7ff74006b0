/*
 * Hosts three swipeable pages under a tab indicator, with a header holding search, add-friend and
 * create-feed icons. initData wires the icons to onClick, builds the pager adapter and attaches
 * the indicator, whose page-change listener switches which icons show. The adapter creates the
 * page fragments and stores them in this fragment's fields. onResult later forwards certain
 * request codes to the fragment kept for the third page. onCreateView inflates through a themed
 * inflater so the indicator picks up its style, and onResume and onPause bracket analytics page
 * tracking.
 */
package com.pelmetro.app.ui.tab;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pelmetro.app.R;
import com.pelmetro.app.base.BaseFragment;
import com.pelmetro.app.listener.IFragmentArguments;
import com.pelmetro.app.ui.feed.FeedCreateActivity;
import com.pelmetro.app.ui.friend.FriendsRecommendActivity;
import com.pelmetro.app.ui.search.SearchActivity;
import com.pelmetro.app.ui.selection.SelectionFeedApplyFragment;
import com.pelmetro.app.ui.selection.SelectionFeedSquareFragment;
import com.pelmetro.app.ui.selection.SelectionMainFragment;
import com.pelmetro.app.utils.StatusBarUtils;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.PageIndicator;
import com.viewpagerindicator.TabPageIndicator;

public class TabSelectionFragment extends BaseFragment {

    /**
     * Typed as the interface, but set in initData to the TabPageIndicator, which also receives the
     * page-change callbacks.
     */
    private PageIndicator indicator ;
    private ViewPager viewPager;
    private TabPagerAdapter adapter;
    private RelativeLayout tabLayout;
    private ImageView searchIcon;
    private ImageView addFriendIcon;
    private ImageView createFeedIcon;
    //三个页面
    private SelectionMainFragment mainFragment;
    private SelectionFeedSquareFragment squareFragment;
    private SelectionFeedApplyFragment applyFragment;
    //通知子页面
    private IFragmentArguments fragmentArguments;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab_selection;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        cancelLoad();
        tabLayout = (RelativeLayout)findView(R.id.rl_tab);
        searchIcon = (ImageView)findView(R.id.iv_top_search);
        addFriendIcon = (ImageView)findView(R.id.iv_top_add_friend);
        createFeedIcon = (ImageView)findView(R.id.iv_top_create_feed);
        // All three icons dispatch to this fragment's onClick, which switches on the view id.
        searchIcon.setOnClickListener(this);
        addFriendIcon.setOnClickListener(this);
        createFeedIcon.setOnClickListener(this);
        // getFragmentManager returns the manager this fragment itself belongs to, so the page
        // fragments are managed alongside it rather than as its children.
        adapter = new TabPagerAdapter(getFragmentManager());
        viewPager = (ViewPager) findView(R.id.pager);
        // With three pages, a limit of 2 keeps every page alive once created, so the fragment
        // fields filled by getItem keep pointing at live pages while the user swipes.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(adapter);
        indicator = (TabPageIndicator) findView(R.id.indicator_group);
        // The indicator takes over as the pager's page-change listener, so page changes have to be
        // observed through the indicator, as the next call does.
        indicator.setViewPager(viewPager);
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Positions 0 and 1 both hide search and show the other two icons; page 2 the reverse.
                if (position == 0) {
                    searchIcon.setVisibility(View.INVISIBLE);
                    addFriendIcon.setVisibility(View.VISIBLE);
                    createFeedIcon.setVisibility(View.VISIBLE);
                } else if (position == 1) {
                    searchIcon.setVisibility(View.INVISIBLE);
                    addFriendIcon.setVisibility(View.VISIBLE);
                    createFeedIcon.setVisibility(View.VISIBLE);
                } else {
                    // Only the third page, the one built from SelectionMainFragment, shows search.
                    searchIcon.setVisibility(View.VISIBLE);
                    addFriendIcon.setVisibility(View.INVISIBLE);
                    createFeedIcon.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Maps positions to pages: 0 and 1 are the feed pages and 2 is the main selection page. titles
     * gives both the page count and each tab label, so adding a page means extending titles and
     * getItem together.
     */
    public class TabPagerAdapter extends FragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        protected final String[] titles = new String[] { "广场", "关注", "精选"};

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only when no fragment for that position is yet in
            // the FragmentManager, so each field holds the instance last created for its page.
            if (position == 0) {
                squareFragment = (SelectionFeedSquareFragment)SelectionFeedSquareFragment.newInstance();
                return squareFragment;
            } else if (position == 1) {
                applyFragment = (SelectionFeedApplyFragment)SelectionFeedApplyFragment.newInstance();
                return applyFragment;
            } else {
                // Only this branch passes the position, which is 2 whenever it is reached.
                mainFragment = (SelectionMainFragment)SelectionMainFragment.newInstance(position);
                return mainFragment;
            }
        }
    }

    @Override
    protected void onResult(int request, Bundle options) {
        switch (request) {
            case 54:
            case 55:
            case 212:
            case 213:
            case 214:
            case 215:
                // Codes outside this list are ignored. Matching codes go to the fragment created
                // for page 2 by getItem, reached through its IFragmentArguments interface.
                fragmentArguments = mainFragment;
                fragmentArguments.setIArguments(request, options);
                break;

            default:
                break;

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_search:
                // Search opens without a login check. The other two icons go through
                // checkLogin(true) first and open nothing when it returns false.
                startActivity(new Intent(activity, SearchActivity.class));
                break;
            case R.id.iv_top_add_friend:
                if (checkLogin(true)) {
                    startActivity(new Intent(activity, FriendsRecommendActivity.class));
                }
                break;
            case R.id.iv_top_create_feed:
                if (checkLogin(true)) {
                    startActivity(new Intent(activity, FeedCreateActivity.class));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Wraps the activity in the CustomTabPageIndicatorGroup theme and clones the inflater with
        // it, so views in the layout, including the tab indicator, take their style from that
        // theme. The clone is kept in the inherited inflater field.
        ContextThemeWrapper context = new ContextThemeWrapper(getActivity(), R.style.CustomTabPageIndicatorGroup);
        this.inflater = inflater.cloneInContext(context);
        // Passing false leaves attaching the view to the container to the fragment machinery.
        View view = this.inflater.inflate(getLayoutId(), container, false);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The page name matches the one passed to onPageStart in onResume, so the two calls pair
        // up for analytics.
        MobclickAgent.onPageEnd("TabSelection");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("TabSelection");
    }

    //沉浸式状态栏：头部留出状态栏高度
    private void cancelLoad() {
        // Below API 19 the header keeps its layout padding. On 19 and above the header is pushed
        // down by the status bar height, so with a 72 px status bar its padding becomes 0, 72, 0,
        // 0. The final setPadding call sets all four sides.
        if (Build.VERSION.SDK_INT >= 19) {
            LinearLayout llHeaderLayout = (LinearLayout) findView(R.id.header_layout);
            llHeaderLayout.setClipToPadding(false);
            setStatusBarPadding(getActivity(), llHeaderLayout);
            llHeaderLayout.setPadding(0, StatusBarUtils.getStatusBarHeight(activity), 0, 0);
        }
    }
};
