/*
 * Shows nearby-place categories as pages of a ViewPager driven by a TabPageIndicator, where each
 * page is a DiscoverNearFragment created for its position. All setup happens in onCreate, the base
 * activity's data, view and release callbacks are left empty, and the back button finishes the
 * activity.
 */
package com.pelmetro.app.ui.discover;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.pelmetro.app.R;
import com.pelmetro.app.base.BaseActivity;
import com.viewpagerindicator.TabPageIndicator;

public class DiscoverNearActivity extends BaseActivity {
    @Override
    protected void onDataReceived(int recvType, Bundle bundle) {

    }

    @Override
    protected void initView() {

    }

    @Override
    protected void release() {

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
        setContentView(R.layout.activity_discover_near);
        initViews();
    }

    private void initViews() {
        initClickView(R.id.btn_back);
        setTitleText(R.id.tv_title, "附近", R.color.text_header);
        findViewById(R.id.btn_back).setOnClickListener(this);
        NearPagerAdapter pagerAdapter = new NearPagerAdapter(getSupportFragmentManager());
        ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        // Two pages on each side of the current page are kept alive; the other pages may be torn
        // down and rebuilt through getItem.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(pagerAdapter);

        TabPageIndicator myDetailsTabs = (TabPageIndicator)findViewById(R.id.indicator);
        // The indicator takes its tab labels from the adapter's getPageTitle values.
        myDetailsTabs.setViewPager(viewPager);
    }

    /**
     * PagerAdapter
     */
    public class NearPagerAdapter extends FragmentPagerAdapter {

        /**
         * The eleven titles set the page count, so valid positions run from 0 to 10.
         */
        protected final String[] pageTitles = {"酒店 ", "美食", "景点", "休闲", "健身", "购物", "银行", "停车场", "公交", "4S店", "代驾"};

        private Bundle args = new Bundle();

        public NearPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The fragment manager calls getItem only when no fragment exists yet for a position,
            // and each page is told its position through createInstance.
            return (DiscoverNearFragment) DiscoverNearFragment.createInstance(position);
        }

        @Override
        public int getCount() {
            return pageTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pageTitles[position];
        }
    }
}
