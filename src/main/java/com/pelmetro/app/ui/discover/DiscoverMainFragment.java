/*
 * Hosts three discovery pages, column, product and nearby, in a ViewPager tied to a TabLayout and
 * inflated with a themed inflater. Answers that arrive through onResult are passed on by notice
 * code: 400 and 401 go to the product page, and 446 and 447 go to the column page, through
 * IFragmentArguments.setIArguments. The pager adapter stores each page it creates or restores in
 * the fields below, and these are the fields that the forwarding reads.
 */
package com.pelmetro.app.ui.discover;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelmetro.app.R;
import com.pelmetro.app.base.BaseFragment;
import com.pelmetro.app.listener.IFragmentArguments;
import com.pelmetro.app.ui.destination.DestinationColumnFragment;
import com.pelmetro.app.ui.event.EventPublishActivity;

public class DiscoverMainFragment extends BaseFragment {
    public static Fragment newInstance(int position) {
        Fragment fragment = new DiscoverMainFragment();
        return fragment;
    }

    /**
     * Set to the target page just before each forward. That page must already have been
     * instantiated by the pager, because the target fields are set only in getItem and
     * instantiateItem.
     */
    private IFragmentArguments activeFragment;
    private DestinationColumnFragment columnFragment;
    private DiscoverProductListFragment productFragment;
    private DiscoverNearFragment nearFragment;

    @Override
    protected void onResult(int recvType, Bundle bundle) {
        switch (recvType) {
            case 400:
            case 401:
                activeFragment = productFragment;
                activeFragment.setIArguments(recvType, bundle);
                break;
            case 446:
            case 447:
                activeFragment = columnFragment;
                activeFragment.setIArguments(recvType, bundle);
                break;
            default:
                break;
        }
    }

    /**
     * PagerAdapter
     */
    public class MainPagerAdapter extends FragmentPagerAdapter {

        /**
         * The page count comes from this array, and getPageTitle indexes it directly, so valid
         * positions are 0 to 2.
         */
        protected final String[] pageTitles = {"专栏", "装备", "附近"};

        public MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            // Position 0 is the column page and position 1 is the product page; position 2, and
            // any other position, gets the nearby page.
            if (position == 0) {
                columnFragment = (DestinationColumnFragment)DestinationColumnFragment.newInstance(position);
                fragment = columnFragment;
            } else if (position == 1) {
                productFragment = (DiscoverProductListFragment) DiscoverProductListFragment.createInstance(position);
                fragment = productFragment;
            } else {
                nearFragment = (DiscoverNearFragment) DiscoverNearFragment.createInstance(position);
                fragment = nearFragment;
            }
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Pages restored by the fragment manager skip getItem, so the references are kept here too.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            if (position == 0) {
                columnFragment = (DestinationColumnFragment) fragment;
            } else if (position == 1) {
                productFragment = (DiscoverProductListFragment) fragment;
            } else {
                nearFragment = (DiscoverNearFragment) fragment;
            }
            return fragment;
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

    private ViewPager viewPager;
    private MainPagerAdapter pagerAdapter;


    @Override
    protected void initData(Bundle savedInstanceState) {
        // The child fragment manager is used because the pages are fragments nested inside this
        // fragment.
        pagerAdapter = new MainPagerAdapter(getChildFragmentManager());
        viewPager = (ViewPager) findView(R.id.pager);
        // Set page limit 3 for this
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(pagerAdapter);

        final TabLayout tabLayout = (TabLayout) findView(R.id.tablayout);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);

        tabLayout.addTab(tabLayout.newTab().setText("专栏"));
        tabLayout.addTab(tabLayout.newTab().setText("装备"));
        tabLayout.addTab(tabLayout.newTab().setText("附近"));

        // setupWithViewPager rebuilds the tab strip from the adapter's getPageTitle values and
        // keeps the selected tab in step with the pager.
        tabLayout.setupWithViewPager(viewPager);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views inflated through this wrapper take the StyledIndicatorsTwo theme. The themed
        // inflater is also stored in the inherited inflater field, so later inflation through that
        // field uses the same theme.
        Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.StyledIndicatorsTwo);
        LayoutInflater themedInflater = inflater.cloneInContext(contextThemeWrapper);
        this.inflater = themedInflater;
        return themedInflater.inflate(getLayoutId(), container, false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_discover_main;
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_tool:
                // The publish screen opens only when checkLogin(true) passes.
                if (checkLogin(true)) {
                    startActivity(new Intent(activity, EventPublishActivity.class));
                }
                break;
            default:
                break;
        }
    }
}
