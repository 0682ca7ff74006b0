/*
 * Builds the driving-club home screen: a banner carousel plus three grids (hot clubs, recommended
 * clubs, travel posts), all filled from one index response. onCreate sets up the views, the banner
 * and the adapters in that order, then calls reload; onRefreshStart asks for the whole index
 * again. Results come back through onDataReceived as the event codes registered in initView, and
 * each code or code pair goes to a handler that updates adapter items in place and shows a toast.
 * Join and collect requests carry the tapped row position and their own success and failure codes,
 * so the reply can update that exact row.
 */
package com.pelmetro.app.ui.drivingclub;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.Toast;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.pelmetro.app.R;
import com.pelmetro.app.adapter.ClubRecommendAdapter;
import com.pelmetro.app.adapter.HotClubAdapter;
import com.pelmetro.app.adapter.TravelsAdapter5;
import com.pelmetro.app.base.BaseActivity;
import com.pelmetro.app.core.App;
import com.pelmetro.app.entity.Banner;
import com.pelmetro.app.entity.Club;
import com.pelmetro.app.entity.Travels;
import com.pelmetro.app.listener.ICollectionClickListener;
import com.pelmetro.app.listener.IItemClickListener;
import com.pelmetro.app.logic.DrivingClubLogic;
import com.pelmetro.app.logic.UserLogic;
import com.pelmetro.app.ui.common.WebViewActivity;
import com.pelmetro.app.ui.event.EventDetailActivity;
import com.pelmetro.app.ui.event.EventListActivity;
import com.pelmetro.app.ui.travels.TravelsDetailActivity;
import com.pelmetro.app.utils.MiscUtils;
import com.pelmetro.app.utils.StringUtils;
import com.pelmetro.app.utils.ToastUtils;
import com.pelmetro.app.widget.ConvenientBannerExt.BannerHolder;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ClubHomeActivity extends BaseActivity implements ICollectionClickListener, IItemClickListener {

    /**
     * Set by applyToJoinClub and dismissed by either join reply (258 or 259), so the spinner
     * closes whether the request succeeds or fails.
     */
    private PopupWindow loadingPopup;

    /**
     * Anchor view for the join loading popup; it is assigned in initViews, so initViews must run
     * before any join request.
     */
    private View pageContent;

    /**
     * banner
     */
    private static final int bannerHeight = App.getInstance().getShortSide() / 2;

    private ConvenientBanner banner;

    private FrameLayout bannerLayout;

    private ScrollView scrollView;

    private GridView hotGrid;

    private GridView recommendGrid;

    private GridView travelsGrid;

    private HotClubAdapter hotAdapter;

    private ClubRecommendAdapter recommendAdapter;

    private TravelsAdapter5 travelsAdapter;

    /**
     * Interval in milliseconds passed to startTurning, both on resume and after a refresh that
     * still has banners; 5000 turns the page every five seconds.
     */
    private long bannerInterval = 5000;

    /**
     * Stays false until the first non-empty banner list has been bound with setPages; after that,
     * new lists go through notifyDataSetChanged instead of being bound again.
     */
    private boolean bannerInitialized = false;

    /**
     * The one list instance handed to the banner in setPages; setupBanners clears and refills it
     * in place, so the banner sees new data without another setPages call, and the banner click
     * listener reads positions from it.
     */
    private List<Banner> banners = new ArrayList<Banner>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_club_home);
        // initViews must come first because initAdapters uses the grids it looks up.
        initViews();
        // Sets the banner height and hides the banner until data with at least one banner arrives.
        initBanner();
        initAdapters();
        // Runs after the adapters exist, since the data handlers write straight into them.
        reload(false);
    }

    @Override
    protected void onDataReceived(int code, Bundle data) {
        // 258/259, 346/347 and 348/349 are the success/failure notice ids this class puts into its
        // own request intents; 248 hands the index data to onDataLoaded, and 249 only stops the
        // refresh indicator.
        switch (code) {
            case 248:
                onDataLoaded(data);
                break;
            case 249:
                finishRefresh();
                break;
            case 258:
                onJoinApplySuccess(data);
                break;
            case 259:
                // This is the join failure reply: the popup opened by applyToJoinClub is closed
                // before the error toast.
                if (loadingPopup != null)
                    loadingPopup.dismiss();
                ToastUtils.showWithDuration(context, "申请失败，请稍后重试！", Toast.LENGTH_SHORT);
                break;
            // Both collect codes go to one handler, which tells success from failure by the code.
            case 346:
            case 347:
                onCollectResult(code, data);
                break;
            case 348:
            case 349:
                onCancelCollectResult(code, data);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onRefreshStart() {
        // Requests the whole index again; a 248 reply replaces every section through onDataLoaded.
        dispatchIntent(new Intent(DrivingClubLogic.actionDrivingClubIndex));
    }

    @Override
    protected void initView() {
        // Lists exactly the codes that onDataReceived switches on and that the request intents use
        // as notice ids; keep all three places in step when adding a request.
        App.getInstance().registerActivityEvents(
                this,
                248, 249,
                258, 259,
                346, 347,
                348, 349);
    }

    @Override
    protected void release() {
        // Pairs with the registration made in initView.
        App.getInstance().unregisterActivity(this);
    }

    @Override
    public void onAdapterItemClick(View v, int position) {
        // Nothing happens unless checkLogin(true) returns true.
        if (checkLogin(true)) {
            Club club = recommendAdapter.getItemAt(position);
            // A status of 0 or 1 only shows a toast; any other status sends a join request, and
            // the row position travels with it so onJoinApplySuccess can update that row.
            if (club != null) {
                // 0 待审核、1 已通过
                if (club.getAppStatus() == 0) {
                    ToastUtils.showWithDuration(context, "请耐心等待管理员审核！", Toast.LENGTH_SHORT);
                } else if (club.getAppStatus() == 1) {
                    ToastUtils.showWithDuration(context, "你已经是该车友会成员了！", Toast.LENGTH_SHORT);
                } else {
                    applyToJoinClub(club.getId(), position);
                }

            }
        }

    }


    @Override
    public void onAdapterItemClickTwo(View v, int position) {

    }

    @Override
    public void onClick(View v) {
        // tv_club_rank and tv_btn_rank open the same list; tv_tool is the only target here that
        // needs a login.
        switch (v.getId()) {
            case R.id.tv_club_rank:
            case R.id.tv_btn_rank:
                Intent clubListItent = new Intent(context, DrivingClubListActivity.class);
                startActivity(clubListItent);
                break;
            case R.id.tv_club_thread:
                startActivity(new Intent(context, TopicListActivity.class));
                break;
            case R.id.tv_club_event:
                Intent intent = new Intent(context, EventListActivity.class);
                // The event list is opened with club id 0L, not with a particular club's id.
                intent.putExtra("intent_club_id", 0L);
                startActivity(intent);
                break;
            case R.id.tv_club_me:
                startActivity(new Intent(context, DrivingClubForMeActivity.class));
                break;
            case R.id.tv_btn_travels:
                startActivity(new Intent(context, DrivingClubTravelsListActivity.class));
                break;
            case R.id.tv_all:
                startActivity(new Intent(context, DrivingClubAllActivity.class));
                break;
            case R.id.btn_back:
                finish();
                break;
            case R.id.tv_tool: {
                if (checkLogin(true)) {
                    Intent creteClub = new Intent(context, DrivingClubCreateStepOneActivity.class);
                    startActivity(creteClub);
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onCollectionClick(View v, int position) {
        // userCollected is both a flag and an id: a positive value is the collection id to cancel,
        // and 0 means not collected, so each tap toggles the state.
        Travels travels = travelsAdapter.getItemAt(position);
        if (travels != null) {
            if (checkLogin(true)) {
                if (travels.getUserCollected() > 0L) {
                    cancelCollection(travels.getUserCollected(), position);
                } else {
                    collectTravels(travels.getId(), position);
                }
            }
        }
    }

    //--------------------------------------------------------------
    private void applyToJoinClub(long clubId, int position) {
        // The popup is kept in loadingPopup so either join reply can dismiss it.
        this.loadingPopup = MiscUtils.showLoadingPopup(context, "正在提交...", pageContent);

        Intent intent = new Intent(DrivingClubLogic.actionDrivingClubApply);
        intent.putExtra("intent_id", clubId);
        // These notice ids must match the cases in onDataReceived and the codes registered in
        // initView.
        intent.putExtra("intent_notice_id_success", 258);
        intent.putExtra("intent_notice_id_failed", 259);
        intent.putExtra("intent_position", position);
        dispatchIntent(intent);
    }

    private void cancelCollection(long collectionId, int position) {
        Intent intent = new Intent(UserLogic.actionCancelCollection);
        intent.putExtra("intent_collection_id", collectionId);
        intent.putExtra("intent_position", position);
        intent.putExtra("intent_notice_id_success", 348);
        intent.putExtra("intent_notice_id_failed", 349);
        dispatchIntent(intent);
    }

    private void collectTravels(long id, int position) {
        Intent intent = new Intent(UserLogic.actionAddCollection);
        // The item type is fixed at 1 for every collect request made from this screen.
        intent.putExtra("intent_type", 1);
        intent.putExtra("intent_item_id", id);
        // The position is echoed back in the reply, and onCollectResult uses it to find the row to
        // update.
        intent.putExtra("intent_position", position);
        intent.putExtra("intent_notice_id_success", 346);
        intent.putExtra("intent_notice_id_failed", 347);

        dispatchIntent(intent);
    }

    private void onCancelCollectResult(int code, Bundle data) {
        // Only 348 changes the row; 349 just shows the failure toast.
        if (code == 348) {
            int position = data.getInt("intent_position", -1);
            Travels travels = travelsAdapter.getItemAt(position);
            int likeCount = travels.getLikeCount();
            // Keeps the count from going below zero: 5 becomes 4, 1 becomes 0, and 0 stays 0.
            if (likeCount > 1)
                likeCount = likeCount - 1;
            else
                likeCount = 0;
            travels.setLikeCount(likeCount);
            // Clearing the id makes the next tap in onCollectionClick send a collect request
            // instead of a cancel.
            travels.setUserCollected(0L);
            // The item was changed in place, so the grid only needs to be redrawn.
            travelsAdapter.notifyDataSetChanged();
            ToastUtils.showWithDuration(context, "取消收藏成功", Toast.LENGTH_SHORT);
        } else {
            ToastUtils.showWithDuration(context, "取消收藏失败", Toast.LENGTH_SHORT);
        }
    }

    private void onCollectResult(int code, Bundle data) {
        if (code == 346) {
            int position = data.getInt("intent_position", -1);
            // The reply carries the new collection id; storing it (for example 77) means the next
            // tap on that row cancels collection 77.
            long userCollectId = data.getLong("intent_collection_id", 0L);
            // With no position (-1) the row is left as it is, but the success toast still shows.
            if (position != -1) {
                Travels travels = travelsAdapter.getItemAt(position);
                travels.setLikeCount(travels.getLikeCount() + 1);
                travels.setUserCollected(userCollectId);
                travelsAdapter.notifyDataSetChanged();
            }
            ToastUtils.showWithDuration(context, "收藏成功", Toast.LENGTH_SHORT);
        } else {
            ToastUtils.showWithDuration(context, "收藏失败", Toast.LENGTH_SHORT);
        }
    }

    private void onJoinApplySuccess(Bundle data) {
        if (loadingPopup != null)
            loadingPopup.dismiss();
        // The status defaults to 0 when the reply lacks keyApplyStatus; writing it to the tapped
        // row means a later tap on that row meets the status checks in onAdapterItemClick instead
        // of applying again.
        int status = data.getInt(DrivingClubLogic.keyApplyStatus, 0);
        int position = data.getInt("intent_position", -1);
        // The success toast appears only when a valid position came back.
        if (position >= 0) {
            recommendAdapter.updateStatus(position, status);
            ToastUtils.showWithDuration(context, "申请成功，请等待审核！", Toast.LENGTH_SHORT);
        }
    }

    private void onDataLoaded(Bundle data) {
        emptyLayout.setErrorType(4);
        finishRefresh();
        // Any of these lists may be missing; setupBanners and each refresh method treat null as
        // empty, which clears that section.
        ArrayList<Banner> banners = data.getParcelableArrayList(DrivingClubLogic.keyIndexBannerList);
        ArrayList<Club> hotClubs = data.getParcelableArrayList(DrivingClubLogic.keyIndexPopularityClubList);
        ArrayList<Club> recommendClubs = data.getParcelableArrayList(DrivingClubLogic.keyIndexRecommendClubList);
        ArrayList<Travels> travels = data.getParcelableArrayList(DrivingClubLogic.keyIndexTravelsList);

        setupBanners(banners);
        refreshHotClubs(hotClubs);
        refreshRecommendClubs(recommendClubs);
        refreshTravels(travels);
        // Returns to the top once all sections have been replaced.
        scrollView.smoothScrollTo(0, 0);
    }

    private void refreshTravels(List<Travels> travels) {
        // Clearing before the null check means a missing or empty list empties the grid instead of
        // leaving old rows.
        travelsAdapter.clearData();
        if (travels != null && travels.size() > 0)
            travelsAdapter.addData(travels);
    }

    private void refreshHotClubs(List<Club> clubs) {
        // Uses the same clear-then-add rule as refreshTravels.
        hotAdapter.clearData();
        if (clubs != null && clubs.size() > 0)
            hotAdapter.addData(clubs);
    }

    private void refreshRecommendClubs(List<Club> clubs) {
        // Uses the same clear-then-add rule; the recommend rows also hold the join status that
        // updateStatus changes.
        recommendAdapter.clearData();
        if (clubs != null && clubs.size() > 0)
            recommendAdapter.addData(clubs);
    }

    private void initBanner() {
        bannerLayout = (FrameLayout) findViewById(R.id.viewpager_layout);
        ViewGroup.LayoutParams params = bannerLayout.getLayoutParams();
        // bannerHeight is half the screen's short side, computed once when the class loads; for
        // example, a short side of 1080 px gives 540 px.
        params.height = bannerHeight;
        bannerLayout.setLayoutParams(params);
        banner = (ConvenientBanner) findViewById(R.id.convenientBanner);
        // The null call empties the list, keeps the layout hidden and leaves bannerInitialized
        // false, so the first non-empty list binds the pages.
        bannerLayout.setVisibility(View.GONE);
        setupBanners((List<Banner>) null);
    }


    /**
     * 初始化视图
     */
    private void initViews() {
        setTitleText(R.id.tv_title, "车友会", R.color.text_header);
        initClickView(R.id.btn_back);
        setActionText(R.id.tv_tool, "创建车友会", R.color.text_header);
        initEmptyLayout(R.id.error_layout);
        initRefreshLayout(R.id.swiperefreshlayout);
        // Used as the anchor for the join loading popup.
        pageContent = this.findViewById(R.id.ll_page_content);
        scrollView = (ScrollView) this.findViewById(R.id.scrollView);
        hotGrid = (GridView) this.findViewById(R.id.gv_drivingclub_hot);
        recommendGrid = (GridView) this.findViewById(R.id.gv_drivingclub_recommend);
        travelsGrid = (GridView) this.findViewById(R.id.gv_drivingclub_travels);
        this.findViewById(R.id.tv_club_rank).setOnClickListener(this);
        this.findViewById(R.id.tv_club_thread).setOnClickListener(this);
        this.findViewById(R.id.tv_club_event).setOnClickListener(this);
        this.findViewById(R.id.tv_club_me).setOnClickListener(this);
        this.findViewById(R.id.tv_all).setOnClickListener(this);
        this.findViewById(R.id.tv_btn_rank).setOnClickListener(this);
        this.findViewById(R.id.tv_btn_travels).setOnClickListener(this);
        this.findViewById(R.id.tv_btn_recommend).setOnClickListener(this);
    }

    /**
     * 初始化各种各样的adapters
     */
    private void initAdapters() {
        // The null checks keep an existing adapter and its data; when an adapter is still null it
        // is created here, and either way the grid gets it.
        if (hotAdapter != null) {
            hotGrid.setAdapter(hotAdapter);
        } else {
            hotAdapter = new HotClubAdapter(context);
            hotGrid.setAdapter(hotAdapter);
        }

        if (travelsAdapter != null) {
            travelsGrid.setAdapter(travelsAdapter);
        } else {
            travelsAdapter = new TravelsAdapter5(context, false);
            travelsGrid.setAdapter(travelsAdapter);
        }
        // Set outside the if/else so the collection callback is attached whether the adapter is
        // new or reused; it leads to onCollectionClick.
        travelsAdapter.setCollectionClickListener(this);

        if (recommendAdapter != null) {
            recommendGrid.setAdapter(recommendAdapter);
        } else {
            // The activity is passed in; it implements IItemClickListener, whose
            // onAdapterItemClick turns a row position into a join request.
            recommendAdapter = new ClubRecommendAdapter(context, this);
            recommendGrid.setAdapter(recommendAdapter);
        }

        hotGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // A tap on a hot club cell opens that club's detail page, keyed by intent_id; a
                // null item opens nothing.
                Club hotClub = (Club) hotAdapter.getItemAt(position);
                if (hotClub != null) {
                    Intent intent = new Intent(context, DrivingClubDetailActivity.class);
                    intent.putExtra("intent_id", hotClub.getId());
                    startActivity(intent);
                }

            }
        });
        recommendGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // A tap on the whole cell opens the club detail page, while joining goes through
                // onAdapterItemClick.
                Club recommendClub = (Club) recommendAdapter.getItemAt(position);
                if (recommendClub != null) {
                    Intent intent = new Intent(context, DrivingClubDetailActivity.class);
                    intent.putExtra("intent_id", recommendClub.getId());
                    startActivity(intent);
                }

            }
        });
        travelsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Any exception while reading the item or starting the activity is printed, and
                // the tap is ignored.
                try {
                    Travels travels = (Travels) travelsAdapter.getItemAt(position);
                    Intent intent = new Intent(context, TravelsDetailActivity.class);
                    intent.putExtra("intent_travels_id", travels.getId());
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * banner 数据设定
     *
     * @param banners
     */
    private void setupBanners(List<Banner> banners) {
        // Refills the shared list in place instead of replacing it, because the banner holds this
        // same list.
        this.banners.clear();
        if (banners != null && banners.size() > 0) {
            this.banners.addAll(banners);
        }
        if (!bannerInitialized) {
            // Before the first binding, an empty list only hides the layout and leaves
            // bannerInitialized false, so a later non-empty list can still bind the pages.
            if (this.banners.size() == 0) {
                bannerLayout.setVisibility(View.GONE);
            } else {
                // setPages receives this.banners itself, so the field must keep the same list
                // object for later refreshes.
                banner.setPages(
                        new com.bigkoo.convenientbanner.holder.CBViewHolderCreator() {
                            @Override
                            public BannerHolder createHolder() {
                                return new BannerHolder();
                            }
                        }, this.banners)
                        .setPageIndicator(new int[]{R.mipmap.ic_slide_page_point,
                                R.mipmap.ic_slide_page_point_focus})
                        .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT);

                bannerLayout.setVisibility(View.VISIBLE);

                banner.setOnItemClickListener(new com.bigkoo.convenientbanner.listener.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // Checks the position against the current list, which setupBanners may
                        // have refilled with fewer entries.
                        if (ClubHomeActivity.this.banners != null && ClubHomeActivity.this.banners.size() > position) {
                            Banner item = ClubHomeActivity.this.banners.get(position);
                            String hrefTarget = item.getHrefTarget();
                            // A blank target does nothing. hrefType 0 opens an event, 1 a travel
                            // post, 2 a web page and 3 a club; types 0, 1 and 3 parse hrefTarget
                            // as an id and open nothing unless it is positive (type 3 with "42"
                            // opens club 42). Other types are ignored.
                            if (!StringUtils.isBlank(hrefTarget)) {
                                if (item.getHrefType() == 0) {
                                    long id = StringUtils.toInt((Object) hrefTarget);
                                    if (id > 0) {
                                        Intent intent = new Intent(context, EventDetailActivity.class);
                                        intent.putExtra("intent_event_id", id);
                                        startActivity(intent);
                                    }
                                } else if (item.getHrefType() == 1) {
                                    long id = StringUtils.toInt((Object) hrefTarget);
                                    if (id > 0) {
                                        Intent intent = new Intent(context, TravelsDetailActivity.class);
                                        intent.putExtra("intent_travels_id", id);
                                        startActivity(intent);
                                    }
                                } else if (item.getHrefType() == 2) {
                                    // Type 2 passes hrefTarget unparsed as the URL and uses the
                                    // banner title as the page title.
                                    Intent intent = new Intent(context, WebViewActivity.class);
                                    intent.putExtra("intent_url", hrefTarget);
                                    intent.putExtra("intent_title", item.getTitle());
                                    startActivity(intent);
                                } else if (item.getHrefType() == 3) {
                                    long id = StringUtils.toInt((Object) hrefTarget);
                                    if (id > 0) {
                                        Intent intent = new Intent(context, DrivingClubDetailActivity.class);
                                        intent.putExtra("intent_id", id);
                                        startActivity(intent);
                                    }
                                }
                            }
                        }

                    }
                });
                // Set only after the pages and the listener are bound, so later calls take the
                // update branch.
                bannerInitialized = true;
            }
        } else {
            // Update branch: turning stops before the data change and restarts only when banners
            // remain; otherwise the layout is hidden.
            if (banner.isTurning()) {
                banner.stopTurning();
            }
            banner.notifyDataSetChanged();
            if (this.banners.size() == 0) {
                bannerLayout.setVisibility(View.GONE);
            } else {
                bannerLayout.setVisibility(View.VISIBLE);
                banner.startTurning(bannerInterval);
            }
        }
    }

    //--------------------------------------------------------------

    @Override
    public void onPause() {
        super.onPause();
        // Stops the carousel while the screen is not in the foreground; onResume restarts it at
        // bannerInterval.
        if (banner != null && banner.isTurning()) {
            banner.stopTurning();
        }
        // Umeng analytics session tracking, paired with the call in onResume.
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (banner != null) {
            banner.startTurning(bannerInterval);
        }
        MobclickAgent.onResume(this);
    }

}
