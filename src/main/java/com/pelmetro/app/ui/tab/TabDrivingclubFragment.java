package com.pelmetro.app.ui.tab;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.Toast;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.pelmetro.app.R;
import com.pelmetro.app.adapter.ClubRecommendAdapter;
import com.pelmetro.app.adapter.HotClubAdapter;
import com.pelmetro.app.adapter.TravelsAdapter5;
import com.pelmetro.app.api.ApiRequest;
import com.pelmetro.app.api.request.ClubIndex;
import com.pelmetro.app.base.BaseFragment;
import com.pelmetro.app.core.App;
import com.pelmetro.app.entity.Banner;
import com.pelmetro.app.entity.Club;
import com.pelmetro.app.entity.Travels;
import com.pelmetro.app.listener.IItemClickListener;
import com.pelmetro.app.logic.DrivingClubLogic;
import com.pelmetro.app.ui.drivingclub.DrivingClubAllActivity;
import com.pelmetro.app.ui.drivingclub.DrivingClubCreateStepOneActivity;
import com.pelmetro.app.ui.drivingclub.DrivingClubDetailActivity;
import com.pelmetro.app.ui.drivingclub.DrivingClubForMeActivity;
import com.pelmetro.app.ui.drivingclub.DrivingClubListActivity;
import com.pelmetro.app.ui.drivingclub.DrivingClubTravelsListActivity;
import com.pelmetro.app.ui.drivingclub.TopicListActivity;
import com.pelmetro.app.ui.event.EventListActivity;
import com.pelmetro.app.ui.search.SearchActivity;
import com.pelmetro.app.ui.travels.TravelsDetailActivity;
import com.pelmetro.app.utils.MiscUtils;
import com.pelmetro.app.utils.ToastUtils;
import com.pelmetro.app.widget.ConvenientBannerExt.BannerHolder;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class TabDrivingclubFragment extends BaseFragment implements IItemClickListener {

    private static final int halfScreenWidth = App.getInstance().getShortSide() / 2;
    private GridView              hotGrid;
    private GridView              recommendGrid;
    private GridView              travelsGrid;
    private HotClubAdapter        hotAdapter;
    private ClubRecommendAdapter  recommendAdapter;
    private TravelsAdapter5       travelsAdapter;
    private FrameLayout           bannerLayout; // banner布局
    private ConvenientBanner      banner;       // banner
    private long                  autoScrollInterval = 5000;
    private ScrollView            scrollView;
    private boolean               initialized        = false;
    private PopupWindow           loadingPopup;
    private View                  contentView;
    private List<Banner>          bannerList         = new ArrayList<Banner>();

    private void joinClub(long id, int position) {
        loadingPopup = MiscUtils.showLoadingPopup(activity, "正在提交...",
                contentView);
        Intent intent = new Intent(DrivingClubLogic.actionDrivingClubApply);
        intent.putExtra("intent_id", id);
        intent.putExtra("intent_notice_id_success", 258);
        intent.putExtra("intent_notice_id_failed", 259);
        intent.putExtra("intent_position",position);
        dispatchIntent(intent);
    }

    /**
     * 设置Banner
     */
    private void updateBanners(List<Banner> lists) {
        // 先清空现有数据
        bannerList.clear();
        if (lists != null && lists.size() > 0) {
            bannerList.addAll(lists);
        }
        if (!initialized) {
            if (bannerList.size() == 0) {
                bannerLayout.setVisibility(View.GONE);
            } else {
                banner.setPages(new CBViewHolderCreator() {
                    @Override
                    public Object createHolder() {
                        return createBannerHolder();
                    }

                    public BannerHolder createBannerHolder() {
                        return new BannerHolder();
                    }
                }, bannerList).setPageIndicator(
                        new int[]{R.mipmap.ic_slide_page_point,
                                R.mipmap.ic_slide_page_point_focus}).setPageIndicatorAlign(
                        ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT);
                bannerLayout.setVisibility(View.VISIBLE);
                initialized = true;
            }
        } else {
            if (banner.isTurning()) {
                banner.stopTurning();
            }
            banner.notifyDataSetChanged();
            if (bannerList.size() == 0) {
                bannerLayout.setVisibility(View.GONE);
            } else {
                bannerLayout.setVisibility(View.VISIBLE);
                banner.startTurning(autoScrollInterval);
            }
        }
    }

    private void handleDataLoaded(Bundle data) {
        emptyLayout.setErrorType(4);
        resetRefresh();
        ArrayList<Banner> banners = data.getParcelableArrayList(DrivingClubLogic.keyIndexBannerList);
        ArrayList<Club> hotClubs = data.getParcelableArrayList(DrivingClubLogic.keyIndexPopularityClubList);
        ArrayList<Club> recommendClubs = data.getParcelableArrayList(DrivingClubLogic.keyIndexRecommendClubList);
        ArrayList<Travels> recommendTravels = data.getParcelableArrayList(DrivingClubLogic.keyIndexTravelsList);
        updateBanners(banners);
        setHotClubs(hotClubs);
        setRecommendClubs(recommendClubs);
        setTravels(recommendTravels);
        scrollView.smoothScrollTo(0, 0);
    }

    private void setHotClubs(List<Club> clubs) {
        hotAdapter.clearData();
        if (clubs != null && clubs.size() > 0) {
            hotAdapter.addData(clubs);
        }
    }

    private void handleApplyResult(Bundle bundle){
        if(loadingPopup!=null){
            loadingPopup.dismiss();
        }
        int status=bundle.getInt(DrivingClubLogic.keyApplyStatus, 0);
        int position=bundle.getInt("intent_position",-1);
        if(position>=0){
            recommendAdapter.updateStatus(position, status);
            ToastUtils.showWithDuration(activity, "申请成功，请等待审核！", Toast.LENGTH_SHORT);
        }
    }
    private void setTravels(List<Travels> list){
        travelsAdapter.clearData();
        if(list!=null&&list.size()>0){
            travelsAdapter.addData(list);
        }
    }
    private void setRecommendClubs(List<Club> clubs) {
        recommendAdapter.clearData();
        if (clubs != null && clubs.size() > 0) {
            recommendAdapter.addData(clubs);
        }
    }

    @Override
    protected void onResult(int requestCode, Bundle data) {
        switch (requestCode) {
            case 248:
                handleDataLoaded(data);
                break;
            case 249:
                resetRefresh();
                break;
            case 258:
                handleApplyResult(data);
                break;
            case 259:
                if(loadingPopup!=null){
                    loadingPopup.dismiss();
                }
                ToastUtils.showWithDuration(activity, "申请失败，请稍后重试！", Toast.LENGTH_SHORT);
            default:
                break;
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= 19) {
            LinearLayout header = (LinearLayout) findView(R.id.header_layout);
            header.setClipToPadding(false);
            this.setStatusBarPadding(getActivity(), header);
        }
        initEmptyLayout(R.id.error_layout);
        initRefreshLayout(R.id.swiperefreshlayout);
        contentView=findView(R.id.ll_page_content);
        scrollView = (ScrollView) findView(R.id.scrollView);
        hotGrid = (GridView) findView(R.id.gv_drivingclub_hot);
        recommendGrid = (GridView) findView(R.id.gv_drivingclub_recommend);
        travelsGrid=(GridView) findView(R.id.gv_drivingclub_travels);
        findView(R.id.btn_search).setOnClickListener(this);
        findView(R.id.btn_create).setOnClickListener(this);
        findView(R.id.tv_club_rank).setOnClickListener(this);
        findView(R.id.tv_club_thread).setOnClickListener(this);
        findView(R.id.tv_club_event).setOnClickListener(this);
        findView(R.id.tv_club_me).setOnClickListener(this);
        findView(R.id.tv_all).setOnClickListener(this);
        findView(R.id.tv_btn_rank).setOnClickListener(this);
        findView(R.id.tv_btn_travels).setOnClickListener(this);
        findView(R.id.tv_btn_recommend).setOnClickListener(this);
        initBannerView();
        initAdapters();
        requestData(false);
    }

    private void initBannerView() {
        bannerLayout = (FrameLayout) findView(R.id.viewpager_layout);
        ViewGroup.LayoutParams params = bannerLayout.getLayoutParams();
        params.height = halfScreenWidth;
        bannerLayout.setLayoutParams(params);
        banner = (ConvenientBanner) rootView.findViewById(R.id.convenientBanner);
        initialized = false;
        bannerLayout.setVisibility(View.GONE);
        updateBanners(null);
    }

    /**
     * 初始化适配器
     */
    private void initAdapters() {
        if (hotAdapter != null) {
            hotGrid.setAdapter(hotAdapter);
        } else {
            hotAdapter = new HotClubAdapter(activity);
            hotGrid.setAdapter(hotAdapter);
        }
        if (travelsAdapter != null) {
            travelsGrid.setAdapter(travelsAdapter);
        } else {
            travelsAdapter = new TravelsAdapter5(activity,false);
            travelsGrid.setAdapter(travelsAdapter);
        }
        if (recommendAdapter != null) {
            recommendGrid.setAdapter(recommendAdapter);
        } else {
            recommendAdapter = new ClubRecommendAdapter(activity, this);
            recommendGrid.setAdapter(recommendAdapter);
        }
        hotGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Club hotClub = hotAdapter.getItemAt(position);
                if (hotClub != null) {
                    Intent intent = new Intent(activity,
                            DrivingClubDetailActivity.class);
                    intent.putExtra("intent_id", hotClub.getId());
                    startActivity(intent);
                }
            }
        });
        recommendGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Club recommendClub = recommendAdapter.getItemAt(position);
                if (recommendClub != null) {
                    Intent intent = new Intent(activity,
                            DrivingClubDetailActivity.class);
                    intent.putExtra("intent_id", recommendClub.getId());
                    startActivity(intent);
                }
            }
        });
        travelsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
            try{
                Travels travels=travelsAdapter.getItemAt(position);
                    Intent intent = new Intent(activity, TravelsDetailActivity.class);
                    intent.putExtra("intent_travels_id",travels.getId());
                    startActivity(intent);
            }catch (Exception e){
                e.printStackTrace();
            }
            }
        });

    }
    @Override
    protected ApiRequest createApi() {
        ClubIndex api = new ClubIndex(0);
        api.setSuccessCode(248);
        api.setFailCode(249);
        return api;
    }

    @Override
    protected void onLoadEmpty() {
        Intent intent = new Intent(DrivingClubLogic.actionDrivingClubIndex);
        intent.putExtra("intent_cache_key",getCacheKey());
        dispatchIntent(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab_drivingclub;
    }

    @Override
    protected String getCacheName() {
        return "club_index";
    }

    @Override
    public void onAdapterItemClick(View view, int position) {
        // 申请加入车友会
        if(checkLogin(true)){
            Club club = recommendAdapter.getItemAt(position);
            if (club != null) {
                if (club.getAppStatus() == 0) {
                    ToastUtils.showWithDuration(activity, "请耐心等待管理员审核！", Toast.LENGTH_SHORT);
                    return;
                }
                if (club.getAppStatus() == 1) {
                    ToastUtils.showWithDuration(activity, "你已经是该车友会成员了！", Toast.LENGTH_SHORT);
                    return;
                }
                joinClub(club.getId(), position);
            }
        }
    }

    @Override
    public void onAdapterItemClickTwo(View view, int position) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_btn_recommend:
                break;
            case R.id.tv_btn_travels:
                Intent intent =new Intent(activity, DrivingClubTravelsListActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_btn_rank:
            case R.id.tv_club_rank:
                startActivity(new Intent(activity, DrivingClubListActivity.class));
                break;
            case R.id.tv_club_thread:
                startActivity(new Intent(activity, TopicListActivity.class));
                break;
            case R.id.tv_club_event:
                Intent i=new Intent(activity,EventListActivity.class);
                i.putExtra("intent_club_id", 0L);
                startActivity(i);
                break;
            case R.id.tv_club_me:
                startActivity(new Intent(activity, DrivingClubForMeActivity.class));
                break;
            case R.id.tv_all:
                startActivity(new Intent(activity, DrivingClubAllActivity.class));
                break;
            case R.id.btn_create:
                startActivity(new Intent(activity, DrivingClubCreateStepOneActivity.class));
                break;
            case R.id.btn_search:
                startActivity(new Intent(activity, SearchActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (banner != null && banner.isTurning()) {
            banner.stopTurning();
        }
        MobclickAgent.onPageEnd("TabDrivingclub");
    }

    @Override
    public void onResume() {
        super.onResume();
        if (banner != null) {
            banner.startTurning(autoScrollInterval);
        }
        MobclickAgent.onPageStart("TabDrivingclub");
    }

}
