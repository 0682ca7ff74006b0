/*
 * Hosts a four-page ViewPager (destination, travels, events, nearby) under a shared header whose
 * title, city label and two add icons change with the selected page. The inner adapter creates
 * each child and stores it in a field of this fragment. Those fields are how onResult and
 * onActivityResult reach the children. onResult forwards results to one child chosen by code, and
 * a city picked in CitySelectActivity comes back through onActivityResult to the destination
 * child. onResume and onPause bracket the page in Umeng analytics.
 */
package com.pelmetro.app.ui.tab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmetro.app.R;
import com.pelmetro.app.base.BaseFragment;
import com.pelmetro.app.entity.City;
import com.pelmetro.app.listener.IFragmentArguments;
import com.pelmetro.app.ui.common.CitySelectActivity;
import com.pelmetro.app.ui.destination.DestinationFragment;
import com.pelmetro.app.ui.destination.DestinationGuideFragment;
import com.pelmetro.app.ui.destination.DestinationNearbyFragment;
import com.pelmetro.app.ui.discover.event.AllEventFragment;
import com.pelmetro.app.ui.discover.travels.AllTravelsFragment;
import com.pelmetro.app.ui.event.EventPublishActivity;
import com.pelmetro.app.ui.user.MyTravelsActivity;
import com.pelmetro.app.utils.StatusBarUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * Desc: 目的地Tab里的目的地Fragment集合
 */
public class TabDestinationFragment extends BaseFragment {

    /**
     * TAG
     */
    private static final String TAG = "TabDestination";
    /**
     * Request code used when the city label opens CitySelectActivity; onActivityResult acts only
     * when the returned request code equals it.
     */
    private static final int REQ_CITY_SELECT = 110;

    private TabDestinationPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private ImageView topAddImage;
    private ImageView travelTopAddImage;
    /**
     * The child fields are assigned only in the adapter's getItem and stay null until the pager
     * has built that page.
     */
    private DestinationFragment destinationFragment;
    private DestinationGuideFragment destinationGuideFragment;
    private DestinationNearbyFragment destinationNearbyFragment;
    private AllEventFragment allEventFragment;
    private AllTravelsFragment allTravelsFragment;
    /**
     * Last child that received a forwarded result; only onResult writes it.
     */
    private IFragmentArguments activeFragment;
    private TextView titleText;
    private TextView cityText;

    /**
     * KitKat及以上为状态栏留出顶部间距
     */
    private void cancelLoad() {
        // The final setPadding replaces all four paddings, leaving zero on left, right and bottom
        // and the status bar height on top, whatever setStatusBarPadding applied just before.
        // Turning clip-to-padding off lets content draw into that top strip.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            LinearLayout linearLayout = findView(R.id.header_layout);
            linearLayout.setClipToPadding(false);
            setStatusBarPadding(getActivity(), linearLayout);
            linearLayout.setPadding(0, StatusBarUtils.getStatusBarHeight((Context) activity), 0, 0);
        }
    }


    /**
     * 设置显示的城市名称
     */
    public void startLoad(String city) {
        // Only changes the header label text; no child receives the city from this call.
        cityText.setText(city);
    }

    /**
     * 子Fragment刷新请求
     *
     * @param result 刷新请求
     */
    @Override
    protected void onResult(int result, Bundle data) {
        // Each pair of codes maps to one child: 56/57 destination, 94/95 nearby, 242/243 travels,
        // 222/223 events, 64/65 guide. The chosen child becomes activeFragment and gets the same
        // code and bundle through setIArguments. Any other code is ignored and activeFragment
        // keeps its previous value.
        switch (result) {
            case 56:
            case 57:
                activeFragment = destinationFragment;
                activeFragment.setIArguments(result, data);
                break;
            case 94:
            case 95:
                activeFragment = destinationNearbyFragment;
                activeFragment.setIArguments(result, data);
                break;
            case 242:
            case 243:
                activeFragment = allTravelsFragment;
                activeFragment.setIArguments(result, data);
                break;
            case 222:
            case 223:
                activeFragment = allEventFragment;
                activeFragment.setIArguments(result, data);
                break;
            case 64:
            case 65:
                // The pager has no guide page, so this child may never be created.
                if (destinationGuideFragment != null) {
                    activeFragment = destinationGuideFragment;
                    activeFragment.setIArguments(result, data);
                }
                break;
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        cancelLoad();
        titleText = findView(R.id.tv_title);
        // The starting state matches page 0: title "目的地", city label shown and both add icons
        // hidden until onPageSelected changes them.
        titleText.setText("目的地");
        cityText = findView(R.id.tv_city);
        cityText.setVisibility(View.VISIBLE);
        cityText.setOnClickListener(this);
        topAddImage = findView(R.id.iv_top_add);
        topAddImage.setOnClickListener(this);
        topAddImage.setVisibility(View.INVISIBLE);
        travelTopAddImage = findView(R.id.iv_travel_top_add);
        travelTopAddImage.setOnClickListener(this);
        travelTopAddImage.setVisibility(View.INVISIBLE);
        // viewPager
        pagerAdapter = new TabDestinationPagerAdapter(getFragmentManager());
        viewPager = findView(R.id.viewPager);
        // With four pages, a limit of 4 reaches every other page from any position, so the pager
        // keeps all four children alive instead of destroying off-screen ones.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(pagerAdapter);
        // TabLayout
        TabLayout tabLayout = findView(R.id.tablayout);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.addTab(tabLayout.newTab().setText("目的地"));
        tabLayout.addTab(tabLayout.newTab().setText("游记"));
        tabLayout.addTab(tabLayout.newTab().setText("活动"));
        tabLayout.addTab(tabLayout.newTab().setText("离我最近"));
        // Links tabs and pager both ways, so tapping a tab selects its page and swiping selects
        // the tab.
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The header title is read from the adapter's titles, e.g. position 2 gives "活动".
                // Then one header control is shown per page: 0 the city label, 1 the travel add
                // icon, 2 the event add icon, 3 none. The rest are set INVISIBLE, which keeps
                // their space in the header.
                CharSequence charSequence = pagerAdapter.getPageTitle(position);
                titleText.setText(charSequence);
                if (position == 0) {
                    cityText.setVisibility(View.VISIBLE);
                    travelTopAddImage.setVisibility(View.INVISIBLE);
                    topAddImage.setVisibility(View.INVISIBLE);
                } else if (position == 1){
                    travelTopAddImage.setVisibility(View.VISIBLE);
                    topAddImage.setVisibility(View.INVISIBLE);
                    cityText.setVisibility(View.INVISIBLE);
                } else if(position == 2){
                    topAddImage.setVisibility(View.VISIBLE);
                    travelTopAddImage.setVisibility(View.INVISIBLE);
                    cityText.setVisibility(View.INVISIBLE);
                } else if(position == 3){
                    travelTopAddImage.setVisibility(View.INVISIBLE);
                    topAddImage.setVisibility(View.INVISIBLE);
                    cityText.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab_destination;
    }

    @Override
    public void onActivityResult(int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a city pick with RESULT_OK and non-null data is handled. The City parcelable under
        // "intent_city" is passed to the destination child, and nothing happens if the city or
        // that child is null.
        if (data != null) {
            switch (requestCode) {
                case REQ_CITY_SELECT:
                    if (resultCode == Activity.RESULT_OK){
                        City city = data.getParcelableExtra("intent_city");
                        if (city != null && destinationFragment != null) {
                            destinationFragment.selectCity(city);
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_top_add:
                // checkLogin(true) gates both add icons: the publish or my-travels screen opens
                // only when it returns true.
                if (checkLogin(true)) {
                    startActivity(new Intent(activity, EventPublishActivity.class));
                }
                break;
            case R.id.tv_city:
                // The picked city returns to onActivityResult under REQ_CITY_SELECT.
                startActivityForResult(new Intent(activity, CitySelectActivity.class), REQ_CITY_SELECT);
                break;
            case R.id.iv_travel_top_add:
                if (checkLogin(true)){
                    startActivity(new Intent(activity, MyTravelsActivity.class));
                }
                break;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates through a clone of the inflater themed with StyledIndicatorsTwo so views in the
        // layout pick up that style. The clone is kept in the inherited inflater field.
        Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.StyledIndicatorsTwo);
        this.inflater = inflater.cloneInContext(contextThemeWrapper);
        return this.inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the analytics page that onResume started under the same TAG, keeping start and end
        // calls paired.
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
    }


    /**
     * Desc: 目的地Pager Adapter
     */
    public class TabDestinationPagerAdapter extends FragmentPagerAdapter {

        protected final String[] titles = {"目的地", "游记", "活动", "离我最近"};

        public TabDestinationPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Builds the child for a position and also stores it in the matching outer field, which is
         * how the outer fragment reaches it later. Positions 0, 1 and 2 give destination, travels
         * and events. Any other position, in practice 3, gives the nearby child.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment result;
            if (position == 0) {
                destinationFragment = (DestinationFragment) DestinationFragment.newInstance(position);
                result = destinationFragment;
            } else if (position == 1) {
                allTravelsFragment = (AllTravelsFragment) AllTravelsFragment.createFragment(position);
                result = allTravelsFragment;
            } else if (position == 2){
                allEventFragment = (AllEventFragment) AllEventFragment.newInstance(position);
                result = allEventFragment;
            } else {
                destinationNearbyFragment = (DestinationNearbyFragment) DestinationNearbyFragment.newInstance(position);
                result = destinationNearbyFragment;
            }
            return result;
        }

        @Override
        public int getCount() {
            // Four pages, one per title; onPageSelected also uses these titles for the header
            // text.
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

    }

}
