/*
 * Hosts three travel-note list tabs in a ViewPager and relays each background task result to the
 * tab that asked for it. initView registers the activity with App for task ids 242, 243 and 394 to
 * 397, and release unregisters it. onDataReceived forwards each id pair, success and failure
 * alike, to one fragment through setIArguments. The pager adapter stores each page it creates or
 * restores in the activity fields that this forwarding reads.
 */
package com.pelmetro.app.ui.discover.travels;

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
import com.pelmetro.app.ui.search.SearchTravelsActivity;
import com.pelmetro.app.ui.user.MyTravelsActivity;
import com.viewpagerindicator.TabPageIndicator;

public class DriveTravelsActivity extends BaseActivity {
    private DrivingTravelsFragment drivingFragment;
    private SelectionTravelsFragment selectionFragment;
    private AllTravelsFragment allFragment;

    /**
     * Holds the fragment the last result was forwarded to, and is written only in onDataReceived.
     */
    private IFragmentArguments currentFragment;

    private void initViews() {
        setTitleText(R.id.tv_title, "自驾游记", R.color.text_header);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.iv_top_search).setOnClickListener(this);
        findViewById(R.id.iv_top_add).setOnClickListener(this);
        TravelsPagerAdapter adapter = new TravelsPagerAdapter(getSupportFragmentManager());
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        // With three pages, a limit of 3 covers every other page, so each tab's view stays built
        // once it is loaded.
        pager.setOffscreenPageLimit(3);
        pager.setAdapter(adapter);
        TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(pager);
    }

    @Override
    protected void onDataReceived(int taskId, Bundle bundleData) {
        switch (taskId) {
            // Each success case falls through to its failure case, so both ids of a pair reach the
            // same fragment, which tells them apart in its own handleArguments.
            case 242:
                // 交给 AllTravelsFragment 自己处理
            case 243:
                // 交给 AllTravelsFragment 自己处理
                currentFragment = allFragment;
                currentFragment.setIArguments(taskId, bundleData);
                break;
            case 394:
                // 交给 DrivingTravelsFragment 自己处理
            case 395:
                // 交给 DrivingTravelsFragment 自己处理
                currentFragment = drivingFragment;
                currentFragment.setIArguments(taskId, bundleData);
                break;
            case 396:
                // 交给 SelectionTravelsFragment 自己处理
            case 397:
                // 交给 SelectionTravelsFragment 自己处理
                currentFragment = selectionFragment;
                currentFragment.setIArguments(taskId, bundleData);
                break;
            default:
                break;
        }
    }

    @Override
    protected void initView() {
        // These ids match the intent_notice_id_success and intent_notice_id_failed values that the
        // three fragments put in their requests.
        App.getInstance().registerActivityEvents(this, 242, 243, 394, 395, 396, 397);
    }

    @Override
    protected void release() {
        // Pairs with the registration done in initView.
        App.getInstance().unregisterActivity(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.iv_top_search:
                // The variable it is declared in this case but stays in scope for the later cases
                // of the switch, so the add case assigns it without declaring it again.
                Intent it = new Intent(context, SearchTravelsActivity.class);
                startActivity(it);
                break;
            case R.id.iv_top_add:
                // MyTravelsActivity opens only when checkLogin(true) returns true.
                if (checkLogin(true)) {
                    it = new Intent(context, MyTravelsActivity.class);
                    startActivity(it);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drive_travels);
        initViews();
    }

    public class TravelsPagerAdapter extends FragmentPagerAdapter {
        /**
         * The titles are in the same order as the positions getItem maps: 0 is driving, 1 is
         * selection and 2 is all.
         */
        protected final String[] titles = new String[] {
                "驾在路上 ", "精品游记", "全部游记"
        };

        public TravelsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Any position other than 0 and 1 builds an AllTravelsFragment. Because getCount() is
            // 3, that happens only for position 2.
            BaseListFragment fragment = null;
            if (position == 0) {
                drivingFragment = (DrivingTravelsFragment) DrivingTravelsFragment
                        .createFragment(position);
                fragment = drivingFragment;
            } else if (position == 1) {
                selectionFragment = (SelectionTravelsFragment) SelectionTravelsFragment
                        .createFragment(position);
                fragment = selectionFragment;
            } else {
                allFragment = (AllTravelsFragment) AllTravelsFragment.createFragment(position);
                fragment = allFragment;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // The tab count comes from the titles array, so adding a title adds a page that
            // getItem also has to handle.
            return titles.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Restored pages skip getItem, so the activity fields are also set from here.
            Object item = super.instantiateItem(container, position);
            if (position == 0) {
                drivingFragment = (DrivingTravelsFragment) item;
            } else if (position == 1) {
                selectionFragment = (SelectionTravelsFragment) item;
            } else {
                allFragment = (AllTravelsFragment) item;
            }
            return item;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }
}
