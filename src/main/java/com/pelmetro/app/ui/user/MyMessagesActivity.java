/*
 * Message centre with two swipeable tabs, letters first and notices second. A TabPageIndicator is
 * bound to a ViewPager whose adapter builds the fragments. The intent chooses the starting tab,
 * and a user who is not logged in is sent away before the layout is set.
 */
package com.pelmetro.app.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.pelmetro.app.R;
import com.pelmetro.app.base.BaseActivity;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.PageIndicator;
import com.viewpagerindicator.TabPageIndicator;

public class MyMessagesActivity extends BaseActivity {
    private TabsPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private PageIndicator tabIndicator;
    private MyLettersFragment lettersFragment = null;
    private MyNoticesFragment noticesFragment = null;

    private void initViews() {
        initClickView(R.id.btn_back);
        setTitleText(R.id.tv_title, "消息中心", R.color.text_header);
        pagerAdapter = new TabsPagerAdapter(this.getSupportFragmentManager());
        viewPager = (ViewPager) findViewById(R.id.pager);
        // A limit of 2 keeps both tab fragments alive while the user switches between them.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(pagerAdapter);
        tabIndicator = (TabPageIndicator) findViewById(R.id.indicator);
        tabIndicator.setViewPager(viewPager);
        // intent_value picks the starting tab: 0, the default, is letters and 1 is notices.
        tabIndicator.setCurrentItem(getIntent().getIntExtra("intent_value", 0));
    }

    @Override
    protected void onDataReceived(int id, Bundle bundle) {}

    @Override
    protected void initView() {}

    @Override
    protected void release() {}

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A user who is not logged in never gets the tabs; the activity finishes at once.
        if (!checkLogin(true)) {
            finish();
            return;
        }
        setContentView(R.layout.activity_my_messages);
        initViews();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent is not called here, so a new intent leaves the current tab as it is.
        super.onNewIntent(intent);
    }

    /**
     * Position 0 builds the letters fragment and every other position builds the notices fragment.
     * The fragment built is also kept in a field. titles has one entry per tab, and getCount() returns
     * its length, so new tabs need a title here.
     */
    public class TabsPagerAdapter extends FragmentPagerAdapter {
        protected final String[] titles = {"消息 ", "通知"};

        public TabsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                lettersFragment = (MyLettersFragment) MyLettersFragment.newInstance(position);
                return lettersFragment;
            } else {
                noticesFragment = (MyNoticesFragment) MyNoticesFragment.newInstance(position);
                return noticesFragment;
            }
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // position must be 0 or 1, the indexes of titles.
            return titles[position];
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The session pause and resume are reported in pairs for analytics.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
