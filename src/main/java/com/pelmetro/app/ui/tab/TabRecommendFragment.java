/*
 * Builds the recommend tab of the home screen: a rotating banner, event, club, travel, talent,
 * destination and subject grids, and up to three advert slots. initData binds the views and sets
 * up the banner. The request from createApi carries success code 54 and fail code 55, and onResult
 * routes those codes to onHomeDataLoaded, which clears each section's list, refills it from the
 * Bundle and pushes it into that section's adapter. A travel row's collect button calls
 * onCollectionClick, which sends an add or cancel intent carrying the row position; the matching
 * result code comes back through onResult and updates that row in place. The static nested
 * listeners keep a reference to the fragment and read its lists and adapters at click time to open
 * detail screens, and banner auto-turning is stopped in onPause and restarted in onResume.
 */
package com.pelmetro.app.ui.tab;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.pelmetro.app.R;
import com.pelmetro.app.adapter.ClubAdapter;
import com.pelmetro.app.adapter.DestinationAdapter2;
import com.pelmetro.app.adapter.HomeEventAdapter;
import com.pelmetro.app.adapter.TalentAdapter2;
import com.pelmetro.app.adapter.TravelsAdapter3;
import com.pelmetro.app.adapter.TravelSubjectAdapter;
import com.pelmetro.app.adapter.ActivitySubjectAdapter;
import com.pelmetro.app.api.ApiRequest;
import com.pelmetro.app.api.request.HomeDataRequest;
import com.pelmetro.app.base.BaseFragment;
import com.pelmetro.app.core.App;
import com.pelmetro.app.entity.Banner;
import com.pelmetro.app.entity.Club;
import com.pelmetro.app.entity.Destination;
import com.pelmetro.app.entity.HomeDataEvent;
import com.pelmetro.app.entity.HomeDataTravels;
import com.pelmetro.app.entity.Subject;
import com.pelmetro.app.entity.Talent;
import com.pelmetro.app.listener.ICollectionClickListener;
import com.pelmetro.app.logic.CommonLogic;
import com.pelmetro.app.logic.UserLogic;
import com.pelmetro.app.ui.common.WebViewActivity;
import com.pelmetro.app.ui.destination.CityGuideDetailActivity;
import com.pelmetro.app.ui.destination.DestinationDetailActivity;
import com.pelmetro.app.ui.destination.SubjectDetailActivity;
import com.pelmetro.app.ui.drivingclub.DrivingClubAllActivity;
import com.pelmetro.app.ui.drivingclub.DrivingClubDetailActivity;
import com.pelmetro.app.ui.drivingclub.DrivingClubListActivity;
import com.pelmetro.app.ui.event.EventDetailActivity;
import com.pelmetro.app.ui.event.EventListActivity;
import com.pelmetro.app.ui.search.SearchActivity;
import com.pelmetro.app.ui.travels.TravelsDetailActivity;
import com.pelmetro.app.ui.travels.TravelsListActivity;
import com.pelmetro.app.ui.user.TalentListActivity;
import com.pelmetro.app.ui.user.UserSpaceActivity;
import com.pelmetro.app.widget.ConvenientBannerExt;
import com.pelmetro.app.utils.StringUtils;
import com.pelmetro.app.utils.ToastUtils;
import com.pelmetro.app.utils.LayoutUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * @描述 首页-推荐
 */
public class TabRecommendFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, ICollectionClickListener {
    /**
     * Computed with LayoutUtils.calcItemHeight(0, 1, 0.44), the same helper initBanner calls with
     * (20, 1, .56) for the banner height.
     */
    private static final int ITEM_SIZE = LayoutUtils.calcItemHeight(0, 1, 0.44);


    private ScrollView scrollView;
    private ConvenientBanner banner;
    private FrameLayout bannerLayout;

    private GridView eventGrid;
    private HomeEventAdapter eventAdapter;
    private GridView travelsGrid;
    private TravelsAdapter3 travelsAdapter;
    private GridView clubGrid;
    private ClubAdapter clubAdapter;
    private GridView talentGrid;
    private GridView guideGrid;
    private GridView travelsSubjectGrid;
    private GridView eventSubjectGrid;
    private Intent clubIntent;

    private RelativeLayout topAdvLayout;
    private RelativeLayout middleAdvLayout;
    private RelativeLayout bottomAdvLayout;
    /**
     * Holds the three advert slots in the order top, middle, bottom, set once in initData; advert
     * i from the Bundle goes into slot i.
     */
    private List<RelativeLayout> advLayouts;

    /**
     * These adapters and the lists below have package access, so the static listener classes can
     * read them through their fragment reference.
     */
    TalentAdapter2 talentAdapter;
    DestinationAdapter2 guideAdapter;
    TravelSubjectAdapter travelsSubjectAdapter;
    ActivitySubjectAdapter eventSubjectAdapter;

    /**
     * The banner widget gets this same list instance in initBanner, so loads clear and refill it
     * in place rather than replacing it, and then call refreshBanner.
     */
    List<Banner> bannerItems = new ArrayList<>();
    /**
     * Replaced by the MIDDLEBANNER list of each Bundle that contains that key; it feeds the advert
     * slots, not the rotating banner.
     */
    private List<Banner> banners = new ArrayList<>();
    /**
     * The travels and event click listeners index these lists directly, so they must stay in the
     * same order as their adapters' contents.
     */
    List<HomeDataTravels> travelsList = new ArrayList<>();
    List<HomeDataEvent> eventList = new ArrayList<>();
    List<Club> clubList = new ArrayList<>();
    private List<Talent> talentList = new ArrayList<>();
    /**
     * Handed to DestinationAdapter2 at construction; later loads only clear and refill this list
     * and call notifyDataSetChanged, unlike the other sections, which use clearData and addData.
     */
    private List<Destination> destinationList = new ArrayList<>();  //目的地
    private List<Subject> travelsSubjectList = new ArrayList<>();  //游记专辑
    private List<Subject> eventSubjectList = new ArrayList<>();  //活动专辑

    /**
     * 首页数据及收藏请求的结果通知处理
     */
    @Override
    protected void onResult(int requestId, Bundle data) {
        // Ids not listed here are ignored; both add-collection codes and both cancel codes share
        // one handler, which then checks which of the pair arrived.
        switch (requestId) {
            case 54: // 获取首页推荐
                onHomeDataLoaded(data);
                break;
            case 55:
                onHomeDataFailed(data);
                break;
            case 210: // 收藏成功
            case 211: // 收藏失败
                onCollectResult(requestId, data);
                break;
            case 212: // 取消收藏成功
            case 213: // 取消收藏失败
                onCancelCollectResult(requestId, data);
                break;
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Pads the header for the status bar before any other view is looked up.
        applyStatusBarInset();
        initEmptyLayout(R.id.error_layout);
        initRefreshLayout(R.id.swiperefreshlayout);   //下拉加载

        scrollView = findView(R.id.scrollView);
        eventGrid = findView(R.id.lv_event);
        travelsGrid = findView(R.id.lv_travels);
        clubGrid = findView(R.id.lv_clubs);
        talentGrid = findView(R.id.lv_talent);
        guideGrid = findView(R.id.lv_guide);
        travelsSubjectGrid = findView(R.id.lv_travels_subjects);
        eventSubjectGrid = findView(R.id.lv_event_subjects);

        bottomAdvLayout = findView(R.id.rl_bottom_adv);
        middleAdvLayout = findView(R.id.rl_middle_adv);
        topAdvLayout = findView(R.id.rl_top_adv);
        // The add order below fixes which advert index lands in which slot, so reordering these
        // lines moves adverts between positions.
        advLayouts = new ArrayList<>();
        advLayouts.add(topAdvLayout);
        advLayouts.add(middleAdvLayout);
        advLayouts.add(bottomAdvLayout);

        eventGrid.setFocusable(false);
        travelsGrid.setFocusable(false);
        clubGrid.setFocusable(false);

        // The near and search header buttons both lead to SearchActivity in onClick.
        findView(R.id.header_tv_near).setOnClickListener(this);
        findView(R.id.header_tv_search).setOnClickListener(this);
        findView(R.id.more_event_list).setOnClickListener(this);
        findView(R.id.more_travels_list).setOnClickListener(this);
        findView(R.id.tv_city_club).setOnClickListener(this);
        findView(R.id.tv_modle_club).setOnClickListener(this);
        findView(R.id.more_talent_list).setOnClickListener(this);

        // initBanner hands bannerItems to the banner widget, which is still empty here;
        // refreshBanner fills the view once data arrives.
        initBanner();    //初始化banner
        hideRefreshing(); // 关闭顶部下拉刷新效果
    }

    /**
     * 创建获取首页推荐数据的请求
     */
    @Override
    protected ApiRequest createApi() {
        HomeDataRequest request = new HomeDataRequest(0);
        // These codes must match the 54 and 55 cases in onResult, or loaded data is never shown
        // and a failure never stops the refresh spinner.
        request.setSuccessCode(54);
        request.setFailCode(55);
        return request;
    }


    /**
     * 加载首页推荐的缓存数据
     */
    @Override
    protected void onLoadEmpty() {
        // Asks the home-data action to load from the cache, passing getCacheKey() in the
        // intent_cache_key extra.
        Intent intent = new Intent(CommonLogic.ACTION_HOME_DATA);
        intent.putExtra("intent_cache_key", getCacheKey());
        dispatchIntent(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab_recommend;
    }

    @Override
    protected String getCacheName() {
        // Cache name for this tab's home data.
        return "home_data";
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.more_travels_list: //更多推荐游记
                intent = new Intent(activity, TravelsListActivity.class);
                startActivity(intent);
                break;
            case R.id.more_talent_list:
                intent = new Intent(activity, TalentListActivity.class);  //更多推荐人才
                startActivity(intent);
                break;
            case R.id.more_event_list:   //更多推荐活动
                intent = new Intent(activity, EventListActivity.class);
                startActivity(intent);
                break;
            // Both club buttons open DrivingClubAllActivity; the city button passes page 0 and the
            // brand button passes page 2 under currentPageKey, and clubIntent is replaced on every
            // click.
            case R.id.tv_city_club:    //城市车会
                clubIntent = new Intent(activity, DrivingClubAllActivity.class);
                clubIntent.putExtra(DrivingClubAllActivity.currentPageKey, 0);
                startActivity(clubIntent);
                break;
            case R.id.tv_modle_club:     //品牌车会
                clubIntent = new Intent(activity, DrivingClubAllActivity.class);
                clubIntent.putExtra(DrivingClubAllActivity.currentPageKey, 2);
                startActivity(clubIntent);
                break;
            case R.id.btn_club:
                intent = new Intent(activity, DrivingClubListActivity.class);
                startActivity(intent);
                break;
            case R.id.header_tv_near:
            case R.id.header_tv_search:
                intent = new Intent(activity, SearchActivity.class); //跳转到搜索界面
                startActivity(intent);
                break;
        }
    }

    /**
     * 获取推荐首页的网络数据和缓存数据后，更新数据源、更新UI
     */
    private void onHomeDataLoaded(Bundle data) {
        // Puts the empty/error layout into state 4 first, so content shows whatever the sections
        // hold.
        emptyLayout.setErrorType(4);
        resetRefresh(); // 关闭底部下拉
        // Each section follows the same pattern: clear its list, then add the Bundle's list when
        // the key exists and the list is non-empty. A missing key or an empty list leaves that
        // section empty instead of keeping old items.
        if (bannerItems != null) bannerItems.clear();
        if (data.containsKey(CommonLogic.BANNER_LIST_KEY)) {
            List<Banner> newList = data.getParcelableArrayList(CommonLogic.BANNER_LIST_KEY);
            if (newList != null && newList.size() > 0) bannerItems.addAll(newList);
        }
        // Runs after bannerItems is refilled, so the banner widget and its visibility match the
        // new data.
        refreshBanner(); // 更新Banner

        if (eventList != null) eventList.clear();
        if (data.containsKey(CommonLogic.EVENT_LIST_KEY)) {   //精彩活动推荐
            List<HomeDataEvent> newList = data.getParcelableArrayList(CommonLogic.EVENT_LIST_KEY);
            if (newList != null && newList.size() > 0) eventList.addAll(newList);
        }
        // The first load creates the adapter, fills it and attaches the click listener; later
        // loads clear and refill it. For example, 4 events and then 2 events leaves the grid with
        // 2 items, not 6.
        if (eventAdapter == null) {
            eventAdapter = new HomeEventAdapter(getActivity());
            eventGrid.setAdapter(eventAdapter);
            eventAdapter.addData(eventList);
            eventGrid.setOnItemClickListener(new EventItemClickListener(this));
        } else {
            eventAdapter.clearData();
            eventAdapter.addData(eventList);
        }
        /********** 车会 ============*/
        if (clubList != null) clubList.clear();
        if (data.containsKey(CommonLogic.CLUB_LIST_KEY)) {
            List<Club> newList = data.getParcelableArrayList(CommonLogic.CLUB_LIST_KEY);
            if (newList != null && newList.size() > 0) clubList.addAll(newList);
        }
        if (clubAdapter == null) {
            clubAdapter = new ClubAdapter(getActivity());
            clubGrid.setAdapter(clubAdapter);
            clubAdapter.addData(clubList);
            clubGrid.setOnItemClickListener(new ClubItemClickListener(this));
        } else {
            clubAdapter.clearData();
            clubAdapter.addData(clubList);
        }

        /********* 游记专辑================*/
        if (travelsSubjectList != null) travelsSubjectList.clear();
        if (data.containsKey(CommonLogic.TRAVELS_SUBJECTS_LIST_KEY)) {
            List<Subject> newList = data.getParcelableArrayList(CommonLogic.TRAVELS_SUBJECTS_LIST_KEY);
            if (newList != null && newList.size() > 0)
                travelsSubjectList.addAll(newList);
        }
        if (travelsSubjectAdapter == null) {
            travelsSubjectAdapter = new TravelSubjectAdapter(getActivity());
            travelsSubjectGrid.setAdapter(travelsSubjectAdapter);
            travelsSubjectAdapter.addData(travelsSubjectList);
            travelsSubjectGrid.setOnItemClickListener(new TravelsSubjectClickListener(this));
        } else {
            travelsSubjectAdapter.clearData();
            travelsSubjectAdapter.addData(travelsSubjectList);
        }

        /********* 活动专辑================*/
        if (eventSubjectList != null) eventSubjectList.clear();
        if (data.containsKey(CommonLogic.TRIP_SUBJECTS_LIST_KEY)) {
            List<Subject> newList = data.getParcelableArrayList(CommonLogic.TRIP_SUBJECTS_LIST_KEY);
            if (newList != null && newList.size() > 0)
                eventSubjectList.addAll(newList);
        }
        if (eventSubjectAdapter == null) {
            eventSubjectAdapter = new ActivitySubjectAdapter(getActivity());
            eventSubjectGrid.setAdapter(eventSubjectAdapter);
            eventSubjectAdapter.addData(eventSubjectList);
            eventSubjectGrid.setOnItemClickListener(new EventSubjectClickListener(this));
        } else {
            eventSubjectAdapter.clearData();
            eventSubjectAdapter.addData(eventSubjectList);
        }
        /**********游记 ============*/
        if (travelsList != null) travelsList.clear();
        if (data.containsKey(CommonLogic.TRAVELS_LIST_KEY)) {  //精彩游记集合数据
            List<HomeDataTravels> newList = data.getParcelableArrayList(CommonLogic.TRAVELS_LIST_KEY);
            if (newList != null && newList.size() > 0) travelsList.addAll(newList);
        }
        if (travelsAdapter == null) {
            travelsAdapter = new TravelsAdapter3(getActivity());
            travelsGrid.setAdapter(travelsAdapter);
            travelsAdapter.addData(travelsList);
            travelsGrid.setOnItemClickListener(new TravelsClickListener(this));
            // Only the travels adapter gets the collection callback, so onCollectionClick always
            // refers to travelsAdapter positions.
            travelsAdapter.setCollectionClickListener(this); // 设置item中收藏点击的回调监听
        } else {
            travelsAdapter.clearData();
            travelsAdapter.addData(travelsList);
        }

        /********** 推荐领队 ============*/
        if (talentList != null) talentList.clear();
        if (data.containsKey(CommonLogic.TALENT_LIST_KEY)) {
            List<Talent> newList = data.getParcelableArrayList(CommonLogic.TALENT_LIST_KEY);
            if (newList != null && newList.size() > 0) talentList.addAll(newList);
        }
        if (talentAdapter == null) {
            talentAdapter = new TalentAdapter2(getActivity());
            talentGrid.setAdapter(talentAdapter);
            talentAdapter.addData(talentList);
            talentGrid.setOnItemClickListener(new TalentClickListener(this));
        } else {
            talentAdapter.clearData();
            talentAdapter.addData(talentList);
        }
        /**********目的地推荐 ============*/
        if (destinationList != null) destinationList.clear();
        if (data.containsKey(CommonLogic.DESTINATION_LIST_KEY)) {
            List<Destination> newList = data.getParcelableArrayList(CommonLogic.DESTINATION_LIST_KEY);
            if (newList != null && newList.size() > 0) destinationList.addAll(newList);
        }
        // The adapter was built on destinationList itself, so after the clear and refill above a
        // notify is all it needs.
        if (guideAdapter == null) {
            guideAdapter = new DestinationAdapter2(getActivity(), destinationList);
            guideGrid.setAdapter(guideAdapter);
            guideGrid.setOnItemClickListener(new GuideClickListener(this));
        } else {
            guideAdapter.notifyDataSetChanged();
        }


        /***********Adv =============================*/
        if (data.containsKey(CommonLogic.MIDDLEBANNER_LIST_KEY)) {
            // Each advert goes to the slot at the same index in advLayouts, so the add order top,
            // middle, bottom in initView decides which advert lands where. Slots with no matching
            // entry are emptied and hidden, and nothing changes at all when the bundle lacks
            // MIDDLEBANNER_LIST_KEY.
            for (RelativeLayout advLayout : advLayouts) {
                // Resets all three slots before filling them, so a slot with no advert in this
                // Bundle stays hidden.
                advLayout.removeAllViews();
                advLayout.setVisibility(View.GONE);
            }
            banners = data.getParcelableArrayList(CommonLogic.MIDDLEBANNER_LIST_KEY);
            if (banners != null && banners.size() > 0) {
                for (int i = 0; i < banners.size(); i++) {
                    final Banner advert = banners.get(i);
                    // Slot index follows advert index: advert 0 goes to the top slot, 1 to the
                    // middle and 2 to the bottom.
                    RelativeLayout layout = advLayouts.get(i);
                    layout.removeAllViews();
                    // A null advert or a blank image URL leaves the slot hidden and empty.
                    if (advert != null && !StringUtils.isBlank(advert.getImgUrl())) {
                        ImageView imageView = new ImageView(activity);
                        // The view is added before its layout params are read, because addView
                        // gives it the parent's default params, which are then resized.
                        layout.addView(imageView);
                        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                        int w = App.getInstance().getScreenWidth();
                        // The advert spans the full screen width, and its height comes from that
                        // width through LayoutUtils.scaleValue with factor 0.27.
                        int h = LayoutUtils.scaleValue(w, 0.27);
                        layoutParams.width = w;
                        layoutParams.height = h;
                        imageView.setLayoutParams(layoutParams);
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        layout.setVisibility(View.VISIBLE);
                        App.getInstance().getImageLoader().displayImage(advert.getImgUrl(), imageView, App.getInstance().getDisplayOptions());
                        // Each advert image gets its own listener bound to that Banner, so a tap
                        // opens that advert's target.
                        imageView.setOnClickListener(new BannerItemClickListener(this, advert));
                    } else {
                        layout.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * A failed load only stops the refresh indicator; lists, adapters and views keep what the last
     * successful load put there.
     */
    private void onHomeDataFailed(Bundle data) {
        resetRefresh();
    }

    /**
     * 发送游记收藏请求
     */
    private void sendCollectRequest(long id, int position) {
        Intent intent = new Intent(UserLogic.actionAddCollection);
        // Type 1 marks the item being collected as a travel; the id is the travel's id, not a
        // collection id.
        intent.putExtra("intent_type", 1); // 收藏的是游记
        intent.putExtra("intent_item_id", id);  //收藏的游记ID
        //当前收藏的游记在列表中的位置，结果返回后据此更新UI
        intent.putExtra("intent_position", position);
        // The success and failure ids come back as requestId in onResult, which sends both to
        // onCollectResult.
        intent.putExtra("intent_notice_id_success", 210); // 收藏成功通知
        intent.putExtra("intent_notice_id_failed", 211); // 收藏失败通知
        dispatchIntent(intent);
    }

    /**
     * 收藏成功，更新收藏数和收藏状态
     */
    private void onCollectResult(int requestId, Bundle result) {
        if (requestId == 210) {
            // A missing position gives -1, and then only the toast is shown.
            int index = result.getInt("intent_position", -1);
            long collectionId = result.getLong("intent_collection_id", 0L);

            // 游记数据更新，重新刷新界面
            if (index != -1) {
                // The position was captured when the request was sent and is read against the
                // adapter's current contents.
                HomeDataTravels homeDataTravels = travelsAdapter.getItemAt(index);
                // Adds one like, and stores the returned collection id so a later tap on the same
                // row cancels by that id.
                homeDataTravels.setLikeCount(homeDataTravels.getLikeCount() + 1);
                homeDataTravels.setUserCollected(collectionId);
                travelsAdapter.notifyDataSetChanged();
            }
            ToastUtils.showWithDuration(activity, "\u6536\u85cf\u6210\u529f", 0);
        } else {
            ToastUtils.showWithDuration(activity, "\u6536\u85cf\u5931\u8d25", 0);
        }
    }

    /**
     * 发送取消收藏请求，携带取消收藏的收藏ID
     */
    private void sendCancelCollectRequest(long collectionId, int position) {
        Intent intent = new Intent(UserLogic.actionCancelCollection);
        // Cancelling is keyed by the collection id stored on the travel, not by the travel id.
        intent.putExtra("intent_collection_id", collectionId); //收藏ID
        //当前操作的游记在列表中的位置，结果返回后据此更新UI
        intent.putExtra("intent_position", position);
        // These ids come back through onResult into onCancelCollectResult.
        intent.putExtra("intent_notice_id_success", 212);   //取消收藏成功
        intent.putExtra("intent_notice_id_failed", 213);   //取消收藏失败
        dispatchIntent(intent);
    }

    /**
     * 取消收藏成功，更新收藏数和收藏状态
     */
    private void onCancelCollectResult(int requestId, Bundle result) {
        if (requestId == 212) {
            int index = result.getInt("intent_position", -1);
            // Skips the row update when the position is missing or the adapter returns no item,
            // but the toast still appears.
            HomeDataTravels homeDataTravels = index != -1 ? travelsAdapter.getItemAt(index) : null;
            if (homeDataTravels != null) {
                int likeCount = homeDataTravels.getLikeCount();
                //收藏数减一，最小为0
                likeCount = likeCount > 1 ? likeCount - 1 : 0;
                homeDataTravels.setLikeCount(likeCount);
                //修改收藏状态,并重新加载LVItem
                homeDataTravels.setUserCollected(0L);
                travelsAdapter.notifyDataSetChanged();
            }
            ToastUtils.showWithDuration(activity, "\u53d6\u6d88\u6536\u85cf\u6210\u529f", 0);
        } else {
            ToastUtils.showWithDuration(activity, "\u53d6\u6d88\u6536\u85cf\u5931\u8d25", 0);
        }
    }

    /**
     * 处理状态栏
     */
    private void applyStatusBarInset() {
        // Padding is applied only from KitKat on; clipToPadding is turned off so the header's
        // content can draw into the padded area.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            LinearLayout linearLayout = findView(R.id.header_layout);
            linearLayout.setClipToPadding(false);
            setStatusBarPadding(getActivity(), linearLayout);
        }
    }

    private void initBanner() {
        bannerLayout = findView(R.id.viewpager_layout);
        ViewGroup.LayoutParams lp = bannerLayout.getLayoutParams();
        // Sizes the banner container from LayoutUtils.calcItemHeight(20, 1, .56) before the banner
        // is configured.
        lp.height = LayoutUtils.calcItemHeight(20, 1, .56);
        bannerLayout.setLayoutParams(lp);

        banner = (ConvenientBanner) rootView.findViewById(R.id.convenientBanner);
        // Pages are built by BannerHolderCreator from bannerItems, with the page dots aligned to
        // the right.
        banner.setPages(new BannerHolderCreator(this), bannerItems)
                .setPageIndicator(new int[]{R.mipmap.ic_slide_page_point, R.mipmap.ic_slide_page_point_focus})
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT);
        // The page listener turns pull-to-refresh on and off while the banner is swiped.
        banner.setOnPageChangeListener(new BannerPageChangeListener(this));
    }

    private void refreshBanner() {
        // Notifies first so the widget sees the refilled list, then stops any running turn before
        // deciding whether to restart it.
        banner.notifyDataSetChanged();
        if (banner.isTurning())
            banner.stopTurning(); // 停止自动翻页
        // With items the container is shown and auto-turning restarts every 5000 ms; with none it
        // is hidden and turning stays stopped.
        if (bannerItems.size() > 0) {
            bannerLayout.setVisibility(View.VISIBLE);
            banner.startTurning(5000L);
        } else {
            bannerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 游记item点击收藏按钮的回调
     */
    @Override
    public void onCollectionClick(View view, int position) {
        // Reads the row from travelsAdapter, the only adapter given this callback; a null item
        // does nothing.
        HomeDataTravels item = travelsAdapter.getItemAt(position);
        if (item == null) return;
        // checkLogin(true) must pass before any request is sent; a collection id above 0 means the
        // row is already collected and leads to a cancel, otherwise a collect is sent with the
        // travel id.
        if (checkLogin(true)) {
            if (item.getUserCollected() > 0L) {  //已收藏
                sendCancelCollectRequest(item.getUserCollected(), position);
            } else {  //未收藏
                sendCollectRequest(item.getId(), position);
            }
        }
    }

    @Override
    public void onPause() {
        // Auto-turning is stopped while the tab is paused and restarted in onResume with the same
        // 5000 ms interval.
        super.onPause();
        if (banner != null) {
            banner.stopTurning();
        }
        // Pairs with onPageStart in onResume under the same page name.
        MobclickAgent.onPageEnd("TabRecommend");
    }

    @Override
    public void onResume() {
        super.onResume();
        if (banner != null) {
            banner.startTurning(5000L);
        }
        MobclickAgent.onPageStart("TabRecommend");
    }

    private static class EventItemClickListener implements AdapterView.OnItemClickListener {
        private final TabRecommendFragment fragment;

        EventItemClickListener(TabRecommendFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Checks the position against the fragment's eventList before get, so an out-of-range
            // position is ignored.
            if (position < fragment.eventList.size()) {
                HomeDataEvent event = fragment.eventList.get(position);
                Intent intent = new Intent(fragment.activity, EventDetailActivity.class);
                intent.putExtra("intent_event_id", event.getId());
                intent.putExtra("intent_event_title", event.getTitle());
                fragment.startActivity(intent);
            }
        }
    }

    private static class ClubItemClickListener implements AdapterView.OnItemClickListener {
        private final TabRecommendFragment fragment;

        ClubItemClickListener(TabRecommendFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Reads from the adapter rather than clubList, and does nothing when getItemAt returns
            // null.
            Club club = fragment.clubAdapter.getItemAt(position);
            if (club != null) {
                Intent intent = new Intent(fragment.activity, DrivingClubDetailActivity.class);
                intent.putExtra("intent_id", club.getId());
                fragment.startActivity(intent);
            }
        }
    }

    private static class TravelsSubjectClickListener implements AdapterView.OnItemClickListener {
        private final TabRecommendFragment fragment;

        TravelsSubjectClickListener(TabRecommendFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Both subject grids share openSubject and differ only in the adapter they read from.
            openSubject(fragment, fragment.travelsSubjectAdapter.getItemAt(position));
        }
    }

    private static class EventSubjectClickListener implements AdapterView.OnItemClickListener {
        private final TabRecommendFragment fragment;

        EventSubjectClickListener(TabRecommendFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            openSubject(fragment, fragment.eventSubjectAdapter.getItemAt(position));
        }
    }

    /**
     * Opens SubjectDetailActivity with the subject's id and title; a null subject does nothing.
     */
    private static void openSubject(TabRecommendFragment fragment, Subject subject) {
        if (subject != null) {
            Intent intent = new Intent(fragment.activity, SubjectDetailActivity.class);
            intent.putExtra("intent_id", subject.getId());
            intent.putExtra("intent_title", subject.getTitle());
            fragment.startActivity(intent);
        }
    }

    private static class TravelsClickListener implements AdapterView.OnItemClickListener {
        private final TabRecommendFragment fragment;

        TravelsClickListener(TabRecommendFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Checks the position against travelsList, which was loaded into travelsAdapter in the
            // same order.
            if (position < fragment.travelsList.size()) {
                HomeDataTravels travels = fragment.travelsList.get(position);
                Intent intent = new Intent(fragment.activity, TravelsDetailActivity.class);
                intent.putExtra("intent_travels_id", travels.getId());
                intent.putExtra("intent_travels_title", travels.getTitle());
                fragment.startActivity(intent);
            }
        }
    }

    private static class TalentClickListener implements AdapterView.OnItemClickListener {
        private final TabRecommendFragment fragment;

        TalentClickListener(TabRecommendFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A null talent from the adapter does nothing; otherwise the talent's id opens that
            // user's space.
            Talent talent = fragment.talentAdapter.getItemAt(position);
            if (talent != null) {
                Intent intent = new Intent(fragment.activity, UserSpaceActivity.class);
                intent.putExtra("intent_target_user_id", talent.getId());
                fragment.startActivity(intent);
            }
        }
    }

    private static class GuideClickListener implements AdapterView.OnItemClickListener {
        private final TabRecommendFragment fragment;

        GuideClickListener(TabRecommendFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Uses getItem rather than getItemAt, and passes the whole Destination object as the
            // extra, not just its id.
            Destination destination = fragment.guideAdapter.getItem(position);
            if (destination != null) {
                Intent intent = new Intent(fragment.activity, CityGuideDetailActivity.class);
                intent.putExtra("intent_destination", destination);
                fragment.startActivity(intent);
            }
        }
    }

    /**
     * Opens a banner's target by hrefType: 0 event, 1 travels, 2 web page, 3 club, 4 subject,
     * 5 destination, 6 city guide. A blank target or an id of 0 does nothing.
     */
    private static class BannerItemClickListener implements View.OnClickListener {
        private final TabRecommendFragment fragment;
        private final Banner banner;

        BannerItemClickListener(TabRecommendFragment fragment, Banner banner) {
            this.fragment = fragment;
            this.banner = banner;
        }

        @Override
        public void onClick(View v) {
            // A blank target returns before any parsing.
            String target = banner.getHrefTarget();
            if (StringUtils.isBlank(target)) return;
            // The target is parsed to a number through StringUtils.toInt; every type except 2
            // needs that id to be positive.
            long id = StringUtils.toInt(target);
            Intent intent = null;
            switch (banner.getHrefType()) {
                case 0:
                    if (id > 0) intent = new Intent(fragment.activity, EventDetailActivity.class).putExtra("intent_event_id", id);
                    break;
                case 1:
                    if (id > 0) intent = new Intent(fragment.activity, TravelsDetailActivity.class).putExtra("intent_travels_id", id);
                    break;
                // For type 2 the raw target string is used as the URL, and the id is not checked.
                case 2:
                    intent = new Intent(fragment.activity, WebViewActivity.class).putExtra("intent_url", target)
                            .putExtra("intent_title", banner.getTitle());
                    break;
                case 3:
                    if (id > 0) intent = new Intent(fragment.activity, DrivingClubDetailActivity.class).putExtra("intent_id", id);
                    break;
                case 4:
                    if (id > 0) intent = new Intent(fragment.activity, SubjectDetailActivity.class).putExtra("intent_id", id)
                            .putExtra("intent_title", banner.getTitle());
                    break;
                case 5:
                    if (id > 0) intent = new Intent(fragment.activity, DestinationDetailActivity.class).putExtra("intent_desination_id", id);
                    break;
                case 6:
                    if (id > 0) intent = new Intent(fragment.activity, CityGuideDetailActivity.class).putExtra("intent_id", id);
                    break;
            }
            // Only starts an activity when a case built an intent, so an unknown hrefType or a
            // non-positive id does nothing.
            if (intent != null) fragment.startActivity(intent);
        }
    }

    /**
     * Banner pages show the image and open the banner's target when tapped.
     */
    private static class BannerHolderCreator implements CBViewHolderCreator<ConvenientBannerExt.BannerHolder> {
        private final TabRecommendFragment fragment;

        BannerHolderCreator(TabRecommendFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public ConvenientBannerExt.BannerHolder createHolder() {
            // The click listener is set again in each UpdateUI with that call's Banner, so a
            // holder reused for another page opens the banner it now shows.
            return new ConvenientBannerExt.BannerHolder() {
                @Override
                public void UpdateUI(Context context, int position, Banner data) {
                    super.UpdateUI(context, position, data);
                    imageView.setOnClickListener(new BannerItemClickListener(fragment, data));
                }
            };
        }
    }

    /**
     * Pull-to-refresh is off while the banner is dragged sideways, and back on when it settles
     * unless a refresh is running.
     */
    private static class BannerPageChangeListener implements ViewPager.OnPageChangeListener {
        private final TabRecommendFragment fragment;

        BannerPageChangeListener(TabRecommendFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Any non-idle state, dragging or settling, turns refresh off; the layout is left as
            // it is when refreshState equals 1.
            if (fragment.refreshLayout != null && refreshState != 1)
                fragment.refreshLayout.setEnabled(state == ViewPager.SCROLL_STATE_IDLE);
        }
    }
}
