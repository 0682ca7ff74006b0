/*
 * Loads one destination's guide by id, fills the name, overview, address and tip rows and a grid
 * of travel notes, and opens follow-up screens from those rows. onCreate resolves the destination
 * and its id, builds the views and calls reload(true). onRefreshStart sends the guide-detail
 * request tagged with notice ids 370 and 371, which initView registers, and a 370 notice reaches
 * bindData. bindData stores the returned destination in a field that the row clicks and the share
 * popup check first, so those actions do nothing until data arrives. Scrolling past the cover
 * switches the title bar background between transparent and opaque.
 */
package com.pelmetro.app.ui.destination;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmetro.app.R;
import com.pelmetro.app.adapter.TravelsAdapter2;
import com.pelmetro.app.base.BaseActivity;
import com.pelmetro.app.core.App;
import com.pelmetro.app.entity.Destination;
import com.pelmetro.app.entity.Travels;
import com.pelmetro.app.logic.ApiActions;
import com.pelmetro.app.ui.common.WebViewActivity;
import com.pelmetro.app.ui.travels.TravelsDetailActivity;
import com.pelmetro.app.utils.LayoutUtils;
import com.pelmetro.app.widget.ObservableScrollView;
import com.pelmetro.app.widget.SharePopupWindow;
import com.pelmetro.app.widget.WDImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 城市攻略
 */
public class CityGuideDetailActivity extends BaseActivity implements ObservableScrollView.ScrollCallbacks {

    /**
     * Destination passed in by the caller or restored from saved state; it is used only for the
     * title and the request id, never to fill the rows.
     */
    private Destination intentDestination;
    /**
     * Id sent with every guide request; it comes from intentDestination when present, otherwise
     * from the long extra, which defaults to 0.
     */
    private long destinationId;
    /**
     * Destination returned by the server in bindData; it stays null until the first success
     * notice, and while it is null the row clicks and sharing do nothing.
     */
    private Destination destination;

    private TextView tvName;
    private WDImageView coverImage;
    private TextView tvOverview;
    private TextView tvAddress;
    private TextView tvTips;
    private TravelsAdapter2 travelsAdapter;
    private GridView travelsGrid;
    private LinearLayout headerLayout;

    /**
     * Scroll distance at which the title bar turns opaque: the cover height minus the header
     * height, set in initViews.
     */
    private int headerOffset;

    private void bindData(Bundle data) {
        emptyLayout.setErrorType(4);//有数据，隐藏加载界面
        // The text fields are filled only when the bundle carries a destination, so a missing one
        // leaves the previous text in place.
        destination = data.getParcelable("intent_destination");
        if (destination != null) {
            tvName.setText(destination.getName());
            tvOverview.setText(destination.getDesText());
            tvAddress.setText(destination.getAddress());
            tvTips.setText(destination.getTip());
            loadImage(coverImage, destination.getDetailImg());
        }
        // The existing adapter is emptied before the new list is checked, so a null or empty list
        // clears the grid and adds nothing.
        List<Travels> travelsList = data.getParcelableArrayList("data_list");
        if (travelsAdapter != null) {
            travelsAdapter.clearData();
        }
        if (travelsList != null && travelsList.size() > 0) {
            // The adapter and its click listener are created once, on the first non-empty list;
            // later lists only replace its contents.
            if (travelsAdapter == null) {
                travelsAdapter = new TravelsAdapter2(context);
                travelsGrid.setAdapter(travelsAdapter);
                travelsAdapter.addData(travelsList);
                travelsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Travels travels = travelsAdapter.getItemAt(position);
                        // A null item is skipped rather than opening a detail screen with no id.
                        if (travels != null) {
                            Intent intent = new Intent(context, TravelsDetailActivity.class);
                            intent.putExtra("intent_travels_id", travels.getId());
                            startActivity(intent);
                        }
                    }
                });
            } else {
                travelsAdapter.clearData();
                travelsAdapter.addData(travelsList);
            }
        }
    }

    private void initViews() {
        initEmptyLayout(R.id.error_layout);
        setActionBackground(R.id.tv_tool, getResources().getDrawable(R.mipmap.ic_header_share));
        setTitleText(R.id.tv_title, "攻略", R.color.text_header);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvOverview = (TextView) findViewById(R.id.tv_overview);
        tvAddress = (TextView) findViewById(R.id.tv_address);
        tvTips = (TextView) findViewById(R.id.tv_tips);
        travelsGrid = (GridView) findViewById(R.id.lv_travels);
        coverImage = (WDImageView) findViewById(R.id.cover_img);
        headerLayout = (LinearLayout) findViewById(R.id.header_layout);
        // mutate gives this view its own drawable state, so setting alpha here and in
        // onScrollChanged does not change other views that share the same background resource.
        headerLayout.getBackground().mutate().setAlpha(0);

        // The cover height comes from LayoutUtils and is written into the image's layout params,
        // which are then set back on the view.
        int coverHeight = LayoutUtils.calcItemHeight(0, 1, 0.384);
        ViewGroup.LayoutParams lp = coverImage.getLayoutParams();
        lp.height = coverHeight;
        // Example: with a 400 px cover and a 120 px header_height, headerOffset is 280, so the
        // title bar stays transparent until the page has scrolled 280 px.
        headerOffset = coverHeight - getResources().getDimensionPixelSize(R.dimen.header_height);
        coverImage.setLayoutParams(lp);

        ObservableScrollView scrollView = (ObservableScrollView) findViewById(R.id.scrollview);
        // The activity gets scroll positions through the ScrollCallbacks interface it implements.
        scrollView.setCallbacks(this);
    }

    /**
     * Replaces the fixed title with the passed-in destination's name; when only an id was given,
     * the fixed title stays.
     */
    private void updateTitle() {
        if (intentDestination != null) {
            setTitleText(R.id.tv_title, intentDestination.getName(), R.color.text_header);
        }
    }

    private void bindClicks() {
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.rl_overview).setOnClickListener(this);
        findViewById(R.id.rl_address).setOnClickListener(this);
        findViewById(R.id.rl_travel).setOnClickListener(this);
        findViewById(R.id.tv_hotel).setOnClickListener(this);
        findViewById(R.id.tv_food).setOnClickListener(this);
        findViewById(R.id.tv_route).setOnClickListener(this);
    }

    @Override
    protected void onDataReceived(int noticeId, Bundle data) {
        // Only the success id 370 reaches bindData; any other id, including the failure id 371, is
        // ignored here.
        switch (noticeId) {
            case 370:
                bindData(data);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A destination found in the saved state takes precedence over the one in the launching
        // intent.
        if (savedInstanceState != null && savedInstanceState.getParcelable("intent_destination") != null) {
            intentDestination = savedInstanceState.getParcelable("intent_destination");
        } else {
            intentDestination = getIntent().getParcelableExtra("intent_destination");
        }
        if (intentDestination != null) {
            destinationId = intentDestination.getId();
        } else {
            destinationId = getIntent().getLongExtra("intent_id", 0);
        }
        // setContentView must come before initViews, whose findViewById calls need the inflated
        // layout; reload(true) runs last, so the request goes out only after the views and
        // destinationId are ready.
        setContentView(R.layout.activity_city_guide_detail);
        initViews();
        updateTitle();
        bindClicks();
        reload(true);
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.tv_tool:
                showShareDialog();
                break;
            // The overview, hotel, food and route rows all open the web view with one URL field of
            // the destination, a fixed title and intent_is_web_title set to false.
            case R.id.rl_overview://概况
                if(destination != null){
                    intent = new Intent(context,WebViewActivity.class);
                    intent.putExtra("intent_url", destination.getDes());
                    intent.putExtra("intent_title", "概况");
                    intent.putExtra("intent_is_web_title", false);
                    startActivity(intent);
                }
                break;
            case R.id.rl_address:
                if(destination != null){
                    // The map screen receives the destination's Baidu coordinates as separate lat
                    // and lng extras.
                    intent = new Intent(context, DestinationGuideMapActivity.class);
                    intent.putExtra("intent_lat",destination.getLocationBaiduLat());
                    intent.putExtra("intent_lng",destination.getLocationBaiduLng());
                    startActivity(intent);
                }
                break;
            case R.id.tv_hotel://住宿信息
                if(destination != null){
                    intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("intent_url", destination.getAccommodation());
                    intent.putExtra("intent_title", "住宿信息");
                    intent.putExtra("intent_is_web_title", false);
                    startActivity(intent);
                }
                break;
            case R.id.tv_food://美食信息
                if(destination != null){
                    intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("intent_url", destination.getFood());
                    intent.putExtra("intent_title", "美食信息");
                    intent.putExtra("intent_is_web_title", false);
                    startActivity(intent);
                }
                break;
            case R.id.tv_route://自驾路线
                if(destination != null){
                    intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("intent_url", destination.getRoute());
                    intent.putExtra("intent_title", "自驾路线");
                    intent.putExtra("intent_is_web_title", false);
                    startActivity(intent);
                }
                break;
            case R.id.rl_travel:
                if(destination != null){
                    intent = new Intent(context, DestinationTravelsListActivity.class);
                    intent.putExtra("intent_id",destination.getId());
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The analytics agent is paused and resumed together with the activity's lifecycle.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onRefreshStart() {
        // The request carries the destination id and the notice ids the result returns under: 370
        // for success, 371 for failure.
        Intent intent = new Intent(ApiActions.ACTION_GUIDE_DETAIL);
        intent.putExtra("intent_desination_id",destinationId);
        intent.putExtra("intent_notice_id_success", 370);
        intent.putExtra("intent_notice_id_failed", 371);
        dispatchIntent(intent);
    }

    @Override
    protected void initView() {
        // Registers this activity for notices 370 and 371; release removes the registration.
        App.getInstance().registerActivityEvents(this, 370, 371);
    }

    @Override
    protected void release() {
        App.getInstance().unregisterActivity(this);
    }

    @Override
    public void onScrollChanged(int scrollY) {
        // This is a hard switch at headerOffset, not a fade: alpha is 0 below it and 255 at or
        // beyond it.
        if (scrollY < headerOffset) {
            headerLayout.getBackground().mutate().setAlpha(0);
        } else {
            headerLayout.getBackground().mutate().setAlpha(255);
        }
    }

    /**
     * Touch events from the scroll view need no handling here.
     */
    @Override
    public void onScrollTouchDown() {

    }

    @Override
    public void onScrollTouchUp() {

    }
    /**
     * Shares the loaded destination's name, cover image and a link built from its id; it does
     * nothing before data has arrived.
     */
    public void showShareDialog(){
        if(destination != null){
            SharePopupWindow share = new SharePopupWindow(context);
            share.setChannels("1,2,3");
            share.setShareContent("", "自驾攻略『"+destination.getName()+"』", destination.getCoverImg(), "http://www.roadguide.example/#!/destination/id="+destination.getId());
            share.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }
    }
}
