/*
 * Shows every driving club in three swipeable tabs (city, hobby and car model) under a
 * TabPageIndicator, opening on the tab index passed under currentPageKey. The pager adapter
 * records each fragment in a field whenever it is created or restored. onDataReceived uses those
 * fields to forward each registered event code to the tab that owns it through setIArguments.
 */
package com.pelmetro.app.ui.drivingclub;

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
import com.pelmetro.app.base.BaseListFragment;
import com.pelmetro.app.core.App;
import com.pelmetro.app.listener.IFragmentArguments;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.PageIndicator;
import com.viewpagerindicator.TabPageIndicator;

public class DrivingClubAllActivity extends BaseActivity {

    private ViewPager pager;

    private DrivingClubAllActivity.DrivingClubPagerAdapter pagerAdapter;

    private PageIndicator indicator;

    private int currentPage = 0;

    private DrivingClubAllCityFragment cityFragment;

    private DrivingClubAllHobbyFragment hobbyFragment;

    private DrivingClubAllCarModelFragment carModelFragment;

    /**
     * Public key for the starting tab index: callers put an int from 0 to 2 under it, and a
     * missing extra opens the first tab.
     */
    public static String currentPageKey = "currentpage";

    /**
     * Holds only the fragment that received the last event; the routing itself reads the three
     * fragment fields.
     */
    private IFragmentArguments currentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driving_club_all);
        readCurrentPage();
        initViews();
    }

    /**
     * A missing intent or extra leaves currentPage at 0.
     */
    private void readCurrentPage() {
        Intent args = getIntent();
        if (args != null) {
            currentPage = args
                    .getIntExtra(currentPageKey, 0);
        }
    }

    private void initViews() {
        initClickView(R.id.btn_back);
        setTitleText(R.id.tv_title, "全部车友会", R.color.text_header);

        pagerAdapter = new DrivingClubPagerAdapter(getSupportFragmentManager());
        pager = (ViewPager) findViewById(R.id.pager);
        // With three pages and a limit of 3, all three fragments are created and kept. The
        // fragment fields used by onDataReceived are assigned when the adapter instantiates them.
        pager.setOffscreenPageLimit(3);
        pager.setAdapter(pagerAdapter);

        indicator = (TabPageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(pager);
        // Applied after the indicator is bound to the pager, so the starting tab is the one
        // highlighted.
        pager.setCurrentItem(currentPage);
    }

    @Override
    protected void onDataReceived(int code, Bundle data) {
        // 280/281 go to the car model tab, 276/277/286/287 to the city tab and 282/283 to the
        // hobby tab; any other code is dropped.
        switch (code) {
            case 280:
            case 281:
                currentFragment = carModelFragment;
                currentFragment.setIArguments(code, data);
                break;
            case 276:
            case 277:
            case 286:
            case 287:
                currentFragment = cityFragment;
                currentFragment.setIArguments(code, data);
                break;
            case 282:
            case 283:
                currentFragment = hobbyFragment;
                currentFragment.setIArguments(code, data);
                break;
            default:
                break;
        }
    }

    @Override
    protected void initView() {
        // These are exactly the eight codes routed in onDataReceived; a new code needs an entry in
        // both places.
        App.getInstance().registerActivityEvents(this,
                276,
                277,
                280,
                281,
                282,
                283,
                286,
                287);
    }

    @Override
    protected void release() {
        // Pairs with the registration made in initView.
        App.getInstance().unregisterActivity(this);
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
    protected void onPause() {
        super.onPause();
        // Umeng analytics session tracking, paired with the call in onResume.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    public class DrivingClubPagerAdapter extends FragmentPagerAdapter {
        /**
         * The order must match the positions handled in getItem(): 0 is city, 1 is hobby, 2 is car
         * model.
         */
        protected final String[] titles = new String[]{"同城车友会 ", "兴趣车友会",
                "车型车友会"};

        public DrivingClubPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions 0 and 1 give the city and hobby fragments; any other position, which with
            // three titles can only be 2, gives the car model fragment. newInstance receives the
            // position.
            BaseListFragment f = null;
            if (position == 0) {
                cityFragment = (DrivingClubAllCityFragment) DrivingClubAllCityFragment.newInstance(position);
                f = cityFragment;
            } else if (position == 1) {
                hobbyFragment = (DrivingClubAllHobbyFragment) DrivingClubAllHobbyFragment.newInstance(position);
                f = hobbyFragment;
            } else {
                carModelFragment = (DrivingClubAllCarModelFragment) DrivingClubAllCarModelFragment.newInstance(position);
                f = carModelFragment;
            }
            return f;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Fragments restored by the fragment manager skip getItem, so store them here too.
            Object f = super.instantiateItem(container, position);
            if (position == 0) {
                cityFragment = (DrivingClubAllCityFragment) f;
            } else if (position == 1) {
                hobbyFragment = (DrivingClubAllHobbyFragment) f;
            } else {
                carModelFragment = (DrivingClubAllCarModelFragment) f;
            }
            return f;
        }

        @Override
        public int getCount() {
            // The page count follows the titles array, so the pager has three pages.
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

    }

}
