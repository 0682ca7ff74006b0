/*
 * Shows one event's details. onCreate resolves the event id, wires the views and calls reload, and
 * onRefreshStart dispatches the detail request. Replies arrive in onDataReceived as protocol
 * numbers, which route them to bindData or to the collect, cancel-collect and cancel-apply
 * handlers; these update the like icon, the apply button and the applicant count. Applying itself
 * runs in EventApplyActivity and comes back through onActivityResult. The apply button's tag holds
 * its state (0 before data, -1 ended, 1 open, 2 applied), and collectionId and applyCount are
 * local copies adjusted after each reply instead of reloading.
 */
package com.pelmetro.app.ui.event;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.pelmetro.app.R;
import com.pelmetro.app.base.BaseActivity;
import com.pelmetro.app.core.App;
import com.pelmetro.app.entity.Banner;
import com.pelmetro.app.entity.Event;
import com.pelmetro.app.entity.Travels;
import com.pelmetro.app.logic.EventLogic;
import com.pelmetro.app.logic.UserLogic;
import com.pelmetro.app.ui.destination.DestinationGuideMapActivity;
import com.pelmetro.app.ui.travels.TravelsDetailActivity;
import com.pelmetro.app.ui.user.PrivateMessageActivity;
import com.pelmetro.app.utils.DateUtils;
import com.pelmetro.app.utils.LayoutUtils;
import com.pelmetro.app.utils.LogUtils;
import com.pelmetro.app.utils.MiscUtils;
import com.pelmetro.app.utils.StringUtils;
import com.pelmetro.app.utils.ToastUtils;
import com.pelmetro.app.widget.ConvenientBannerExt.BannerHolder;
import com.pelmetro.app.widget.ConvenientBannerExt.EventBannerHolder;
import com.pelmetro.app.widget.CustomDialog;
import com.pelmetro.app.widget.ObservableScrollView;
import com.pelmetro.app.widget.SharePopupWindow;
import com.pelmetro.app.widget.WDImageView;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * 活动详情
 */
public class EventDetailActivity extends BaseActivity implements
        ObservableScrollView.ScrollCallbacks {

    /**
     * Filled by bindData from the 152 reply and null until it arrives, so the click handlers and
     * the share dialog test it before use.
     */
    private Event event;

    /**
     * Linked travel record from the same reply; when it is absent the travel row is hidden and its
     * click does nothing.
     */
    private Travels travels;

    private ImageView shareView;
    private ImageView likeView;
    private TextView tvTripTitle;   // 标题
    private TextView tvStartDate;   // 活动日期
    private TextView  tvStartLocation;  // 出发地
    private TextView tvEndLocation;     // 目的地
    private TextView tvCost;        // 费用
    private WDImageView avatarView;        // 头像
    private TextView tvNickname;    // 昵称
    private TextView tvApplyNums;   // 报名人数
    private TextView tvDesc;        // 活动简介
    private TextView tvCostEquipment;   // 费用装备
    private TextView tvOther;       // 其它
    private RelativeLayout rlMain;    // 主布局，用于在上面弹popup
    private TextView tvLastDay;     // 行程天数
    private LinearLayout travelLayout;  //行程布局
    private TextView applyButton;   // 报名按钮
    private TextView tvTravelTitle; // 行程标题
    private PopupWindow popup;  // loading view
    private LinearLayout titleBar;  // 自定义的标题栏，目的是为了透明看背景
    private TextView tvTitle;   //标题
    /**
     * Read in initViews from a dimension resource; with bannerHeight it sets the scroll offset at
     * which the title bar turns opaque.
     */
    private float headerHeight; // 头部高度
    private int bannerHeight;   // Banner高度
    // 为了获取报名后返回的applyId
    private long applyId;

    private ConvenientBanner convenientBanner; // 自定义的轮播器
    /**
     * The drag listener in initBanner calls getLocationView on whatever holder this field points
     * to at that moment.
     */
    private EventBannerHolder bannerAdapter;  // 轮播器的适配者

    /**
     * Resolved once in onCreate and saved in onSaveInstanceState; the detail, collect and apply
     * requests and the apply screen all use it.
     */
    private long eventId;
    /**
     * Set from the event's user-collected value in bindData, replaced by the id returned on
     * collect success and reset to 0 on cancel success; requestCancelCollect sends it back to the
     * server.
     */
    private long collectionId = 0;  //  0没收藏，大于0则表示已收藏
    /**
     * Backing list for the banner pages; each initBanner call appends two entries, the cover and
     * the map image.
     */
    private List<Banner> bannerList = new ArrayList<>();

    // 复制一份报名人数，报名或取消报名后更新显示
    private int applyCount = 0;
    // 标志着是否刚进行了报名操作，用于取消报名
    private boolean applying = false;

    /**
     * Fills the views from a 152 reply. The travel row is shown or hidden either way, but when the
     * event is null the other views keep their current content. The apply button ends in one of
     * three tagged states: ended (-1), already applied (2) or open (1).
     */
    private void bindData(Bundle bundle) {
        emptyLayout.setErrorType(4);

        event = bundle.getParcelable(EventLogic.keyEvent);

        travels = bundle.getParcelable(EventLogic.keyTravelsList);
        if (travels != null) {
            tvTravelTitle.setText(travels.getTitle());
        } else {
            travelLayout.setVisibility(View.GONE);
        }

        if (event != null) {
            LogUtils.logInfo("UserApplyed", "" + event.getUserApplyed());

            tvTripTitle.setText(event.getTitle());
            tvTitle.setText(event.getTitle());
            tvStartDate.setText(event.getStartDate());
            tvStartLocation.setText(event.getStartLocation());
            tvEndLocation.setText(event.getEndLocation());
            tvCost.setText(event.getPrice() + "元/人");
            loadImage(avatarView, event.getAvatarImg());
            tvNickname.setText(event.getNickName());

            // The count starts from the server value and is then changed locally by
            // onActivityResult and onCancelApplyResult.
            applyCount = event.getApplyCount();
            tvApplyNums.setText(event.getApplyCount() + "人");
            tvDesc.setText(event.getDes());
            tvCostEquipment.setText(event.getCostEquipment());
            tvOther.setText(event.getOther());

            // A positive value means the current user has already collected the event; the icon
            // below mirrors that.
            collectionId = event.getUserCollected();

            if (collectionId > 0) {
                likeView.setBackgroundResource(R.mipmap.ic_collection_pressed);
            } else {
                likeView.setBackgroundResource(R.mipmap.ic_collection);
            }

            initBanner(event);

            // Shows daysBetween plus one, so a result of 0 displays 1 day and a result of 2
            // displays 3 days. If either date is blank it displays 1 day, and on a parse error the
            // text is left unchanged.
            int days = 0;
            try {
                if (!StringUtils.isBlank(event.getStartDate())
                            && !StringUtils.isBlank(event.getEndDate())) {
                    days = DateUtils.daysBetween(event.getStartDate(), event.getEndDate());
                }
                tvLastDay.setText((days + 1) + "天");
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // 活动已结束，报名按钮不可用
            if (DateUtils.isStrictlyPast(event.getEndDate())) {
                // The tag set here is read back in onClick, where -1 blocks the apply flow
                // entirely.
                applyButton.setBackgroundResource(R.color.bg_btn_gray);
                applyButton.setText("已结束");
                applyButton.setTag(-1);    // 用tag记录状态
            } else {
                applyButton.setBackgroundResource(R.drawable.selector_btn_bg_green_event);
                // A positive user-applied value acts both as the flag and, in
                // showCancelApplyDialog, as the apply id sent to cancel.
                if (event.getUserApplyed() > 0) {
                    applyButton.setText("已报名");
                    applyButton.setTag(2);
                } else {
                    applyButton.setText("报名");
                    applyButton.setTag(1);
                }
            }
        }
    }

    /**
     * Builds a two-page banner: the event cover, then a static map image of the start point.
     * Longitude comes before latitude in the location parameter, so lat 30.5 and lng 114.3 give
     * location=114.3,30.5.
     */
    private void initBanner(Event event) {
        // 设置第一个Banner展示照片
        Banner banner = new Banner();
        banner.setImgUrl(event.getCover());
        bannerList.add(banner);
        // 设置第二个Banner静态地图
        Banner mapBanner = new Banner();
        double lat = event.getStartLat();
        double lng = event.getStartLng();
        String url = "http://restapi.amap.com/v3/staticmap?location=" + lng + "," + lat
            + "&zoom=13&size=300*150&A:" +lng + ","
            + lat + "&key=YOUR_AMAP_KEY&scale=2";
        mapBanner.setImgUrl(url);
        bannerList.add(mapBanner);

        bannerAdapter = new EventBannerHolder();
        // Every page gets its own holder; bannerAdapter is the one created last.
        convenientBanner.setPages(new CBViewHolderCreator() {
            @Override
            public Object createHolder() {
                return getHolder();
            }

            public BannerHolder getHolder() {
                bannerAdapter = new EventBannerHolder();
                return bannerAdapter;
            }
        }, bannerList).setPageIndicator(new int[]{R.mipmap.ic_slide_page_point,
            R.mipmap.ic_slide_page_point_focus})
            .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);

        // 第二个Banner的地图在开始拖动时才显示出来
        convenientBanner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {}

            @Override
            public void onPageScrollStateChanged(int state) {
                // State 1 is ViewPager.SCROLL_STATE_DRAGGING, so the map view becomes visible the
                // first time the user starts a swipe; nothing here hides it again.
                if (state == 1) {
                    bannerAdapter.getLocationView().setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Handles both collect notices. 160 is the success id that requestCollect passes; any other
     * number (161) means failure and leaves collectionId untouched. The returned collection id is
     * kept so that a later cancel can name it.
     */
    private void onCollectResult(int protocol, Bundle bundle) {
        if (protocol == 160) {
            collectionId = bundle.getLong("intent_collection_id", 0);
            likeView.setBackgroundResource(R.mipmap.ic_collection_pressed);
            ToastUtils.showWithDuration(context, "收藏成功", Toast.LENGTH_SHORT);
        } else {
            ToastUtils.showWithDuration(context, "收藏失败", Toast.LENGTH_SHORT);
        }
    }

    /**
     * Success (162) resets collectionId to 0, so the next like click sends a collect request
     * again; failure (163) leaves it positive.
     */
    private void onCancelCollectResult(int protocol, Bundle bundle) {
        if (protocol == 162) {
            collectionId = 0;
            likeView.setBackgroundResource(R.mipmap.ic_collection);
            ToastUtils.showWithDuration(context, "取消收藏成功", Toast.LENGTH_SHORT);
        } else {
            ToastUtils.showWithDuration(context, "取消收藏失败", Toast.LENGTH_SHORT);
        }
    }

    /**
     * Dismisses the loading popup from showCancelApplyDialog whatever the outcome. On 166 it
     * returns the button to the open state (tag 1) and lowers the local count by one.
     */
    private void onCancelApplyResult(int protocol, Bundle bundle) {
        if (popup != null) {
            popup.dismiss();
        }
        if (protocol == 166) {
            applyButton.setText("报名");
            applyButton.setTag(1);
            ToastUtils.showWithDuration(context, "取消报名成功", Toast.LENGTH_SHORT);
            applyCount--;
            tvApplyNums.setText(applyCount + "人");
        } else {
            ToastUtils.showWithDuration(context, "取消报名失败", Toast.LENGTH_SHORT);
        }
    }

    /**
     * Asks the user logic to collect this event. The two notice ids tell it which protocol numbers
     * to report back, and initView registers this screen for both.
     */
    private void requestCollect() {
        Intent intent = new Intent(UserLogic.actionAddCollection);
        intent.putExtra("intent_type", 0);          //  0表示活动
        intent.putExtra("intent_item_id", eventId);
        intent.putExtra("intent_notice_id_success", 160);
        intent.putExtra("intent_notice_id_failed", 161);
        dispatchIntent(intent);
    }

    /**
     * Cancels by collection id rather than event id, so it needs the positive id held in
     * collectionId.
     */
    private void requestCancelCollect() {
        Intent intent = new Intent(UserLogic.actionCancelCollection);
        intent.putExtra("intent_collection_id", collectionId);
        intent.putExtra("intent_notice_id_success", 162);
        intent.putExtra("intent_notice_id_failed", 163);
        dispatchIntent(intent);
    }

    /**
     * Looks up the views and prepares the header: the banner container gets a computed height, the
     * title bar starts transparent, and this activity becomes the scroll view's callback.
     */
    private void initViews() {
        initEmptyLayout(R.id.error_layout);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        shareView = (ImageView) findViewById(R.id.iv_share);
        shareView.setVisibility(View.VISIBLE);
        likeView = (ImageView) findViewById(R.id.iv_like);
        likeView.setVisibility(View.VISIBLE);
        tvTripTitle = (TextView) findViewById(R.id.tv_tirp_title);
        tvStartDate = (TextView) findViewById(R.id.tv_start_date);
        tvStartLocation = (TextView) findViewById(R.id.tv_start_location);
        tvEndLocation = (TextView) findViewById(R.id.tv_end_location);
        tvCost = (TextView) findViewById(R.id.tv_cost);
        avatarView = (WDImageView) findViewById(R.id.avatar_view);
        tvNickname = (TextView) findViewById(R.id.tv_nickname);
        tvApplyNums = (TextView) findViewById(R.id.tv_apply_nums);
        tvDesc = (TextView) findViewById(R.id.tv_desc);
        tvCostEquipment = (TextView) findViewById(R.id.tv_costequipment);
        tvOther = (TextView) findViewById(R.id.tv_other);
        tvTravelTitle = (TextView) findViewById(R.id.tv_travel_title);
        rlMain = (RelativeLayout) findViewById(R.id.rl_main);
        tvLastDay = (TextView) findViewById(R.id.tv_lastday);
        travelLayout = (LinearLayout) findViewById(R.id.rl_travel);

        titleBar = (LinearLayout) findViewById(R.id.ll_title_bar);
        applyButton = (TextView) findViewById(R.id.tv_btn_apply);
        // Tag 0 is neither -1 nor 2, so a click on the button before data arrives only proceeds
        // once event is non-null.
        applyButton.setTag(0);  //   默认设置tag为0，具体由请求控制

        // mutate() gives this view its own copy of the background drawable, so the alpha change
        // does not reach other views that share that drawable.
        titleBar.getBackground().mutate().setAlpha(0);  // 设置标题栏初始时为透明

        FrameLayout layout = (FrameLayout) findViewById(R.id.viewpager_layout);
        ViewGroup.LayoutParams params = layout.getLayoutParams();
        // The height is kept in a field as well as applied, because onScrollChanged compares
        // against it.
        bannerHeight = LayoutUtils.calcItemHeight(20, 1, 0.56);
        params.height = bannerHeight;
        layout.setLayoutParams(params);

        convenientBanner = (ConvenientBanner) findViewById(R.id.convenientBanner);

        headerHeight = getResources().getDimension(R.dimen.header_height);

        ObservableScrollView scrollView = (ObservableScrollView) findViewById(R.id.scrollview);
        scrollView.setCallbacks(this);
    }

    /**
     * All these clicks go to onClick on this activity; the back button is wired separately through
     * initClickView in onCreate.
     */
    private void bindClickListeners() {
        findViewById(R.id.rl_travel).setOnClickListener(this);
        shareView.setOnClickListener(this);
        likeView.setOnClickListener(this);

        findViewById(R.id.tv_comment).setOnClickListener(this);
        findViewById(R.id.tv_msg).setOnClickListener(this);

        findViewById(R.id.tv_btn_apply).setOnClickListener(this);

        findViewById(R.id.rl_start_location).setOnClickListener(this);
        findViewById(R.id.rl_end_location).setOnClickListener(this);
    }

    /**
     * Routes server notices by protocol number. Each success and failure pair shares one handler
     * that tells the two apart. Registered numbers with no case here, such as 153 and 155 to 157,
     * fall to default and are ignored.
     */
    @Override
    protected void onDataReceived(int protocol, Bundle bundle) {
        switch (protocol) {
            case 152:
                bindData(bundle);
                break;
            case 160:
            case 161:
                onCollectResult(protocol, bundle);
                break;
            case 162:
            case 163:
                onCancelCollectResult(protocol, bundle);
                break;
            case 166:
            case 167:
                onCancelApplyResult(protocol, bundle);
                break;
            default:

                break;
        }
    }

    /**
     * Undoes the registration made in initView so that no further notices reach this activity.
     */
    @Override
    protected void release() {
        App.getInstance().unregisterActivity(this);
    }

    /**
     * Registers this activity for every protocol number it handles, including the success and
     * failure ids that requestCollect and requestCancelCollect pass.
     */
    @Override
    protected void initView() {
        App.getInstance().registerActivityEvents(this,
            152, 153, 154, 155, 156, 157, 160, 161, 162, 163, 166, 167
        );
    }

    /**
     * A saved non-zero event id wins over the launching intent, so a recreated activity keeps its
     * event. A zero or missing value falls back to the intent extra, which itself defaults to 0.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null &&
                savedInstanceState.getLong("intent_event_id", 0) != 0) {
            eventId = savedInstanceState.getLong("intent_event_id");
        } else {
            eventId = getIntent().getLongExtra("intent_event_id", 0);
        }

        setContentView(R.layout.activity_event_detail);
        initClickView(R.id.btn_back);   // 需要先设置layout再调用

        initViews();
        bindClickListeners();

        // 请求网络数据
        reload(true);
    }

    /**
     * Request code 2 is the apply screen started from onClick, and result 200 means the user
     * applied. The returned apply id is kept for showCancelApplyDialog, and the button and local
     * count move to the applied state without a reload.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 2 && resultCode == 200) {
            applyId = data.getLongExtra("intent_apply_id", 0);
            applyButton.setText("已报名");
            applyButton.setTag(2);
            applyCount++;
            tvApplyNums.setText(applyCount + "人");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Analytics session tracking; each pause reported here pairs with the resume call in
        // onResume.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved so onCreate can recover the event after the activity is recreated.
        outState.putLong("intent_event_id", eventId);
        super.onSaveInstanceState(outState);
    }

    /**
     * Routes every wired click. Handlers that read event check it for null, since the detail may
     * not have arrived yet.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_travel:
                // 跳转行程详情
                if (travels != null) {
                    Intent intent = new Intent(context, TravelsDetailActivity.class);
                    intent.putExtra("intent_travels_id", travels.getId());
                    startActivity(intent);
                }
                break;
            case R.id.btn_back:
                finish();
                break;
            case R.id.tv_btn_apply:
                if (checkLogin(true)) {
                    // Apply flow: ended (-1) does nothing, a start date that DateUtils.isPast
                    // accepts only shows a toast, applied (2) asks to cancel, and any other tag
                    // opens the apply screen for a result.
                    int tag = (Integer) applyButton.getTag();
                    if (tag != -1 && event != null) { // 说明不是已结束
                        // 判断是否已经开始
                        if (DateUtils.isPast(event.getStartDate())) {
                            ToastUtils.show(context, "活动已开始，不能报名喽！");
                        } else {
                            // 不是已结束
                            if (tag == 2) {
                                showCancelApplyDialog();
                            } else {
                                // Marks that, if the user later cancels, the apply id returned in
                                // this session should be used instead of the server's user-applied
                                // value.
                                applying = true;
                                Intent intent = new Intent(context, EventApplyActivity.class);
                                intent.putExtra("intent_event_id", eventId);
                                startActivityForResult(intent, 2);
                            }
                        }
                    }
                }
                break;
            case R.id.tv_comment:
                if (event != null) {
                    Intent intent = new Intent(context, EventCommentActivity.class);
                    intent.putExtra("intent_id", event.getId());
                    startActivity(intent);
                }
                break;
            case R.id.iv_like:
                // Toggles on collectionId. The icon only changes when the server's notice reaches
                // onCollectResult or onCancelCollectResult.
                if (checkLogin(true)) {
                    if (collectionId > 0) {
                        requestCancelCollect();
                    } else {
                        requestCollect();
                    }
                }
                break;
            case R.id.rl_start_location:
                if (event != null) {
                    // The start and end rows open the same map screen with different coordinate
                    // pairs.
                    Intent intent = new Intent(context, DestinationGuideMapActivity.class);
                    intent.putExtra("intent_lat", event.getStartLat());
                    intent.putExtra("intent_lng", event.getStartLng());
                    startActivity(intent);
                }
                break;
            case R.id.rl_end_location:
                if (event != null) {
                    Intent intent = new Intent(context, DestinationGuideMapActivity.class);
                    intent.putExtra("intent_lat", event.getEndLat());
                    intent.putExtra("intent_lng", event.getEndLng());
                    startActivity(intent);
                }
                break;
            case R.id.tv_msg:
                // Login is checked only once event exists, so no login prompt appears before the
                // detail loads.
                if (event != null && checkLogin(true)) {
                    Intent intent = new Intent(context, PrivateMessageActivity.class);
                    intent.putExtra("intent_target_user_id", event.getCreatorId());
                    intent.putExtra("intent_target_user_name", event.getNickName());
                    intent.putExtra("intent_target_user_avatar", event.getAvatarImg());
                    startActivity(intent);
                }
                break;
            case R.id.iv_share:
                showShareDialog();
                break;
        }
    }

    @Override
    protected void onRefreshStart() {
        // Requests the event detail; bindData handles the reply when it arrives as protocol 152.
        Intent intent = new Intent(EventLogic.actionEventDetail);
        intent.putExtra("intent_event_id", eventId);
        dispatchIntent(intent);
    }

    @Override
    public void onScrollChanged(int scrollY) {
        // The title bar is fully transparent while the banner is still under it and fully opaque
        // afterwards, with no fade between. With bannerHeight 600 and headerHeight 150, the switch
        // happens at scrollY 450.
        if(scrollY < bannerHeight - headerHeight) {
            titleBar.getBackground().mutate().setAlpha(0);
        } else {
            titleBar.getBackground().mutate().setAlpha(255);
        }
    }

    @Override
    public void onScrollTop() {

    }

    @Override
    public void onScrollBottom() {

    }

    /**
     * 设置分享dialog
     */
    public void showShareDialog() {
        // Sharing needs the loaded event for its title, cover and link, so the button does nothing
        // before the detail arrives. The link ends with the event id, so id 42 gives id=42.html.
        if (event != null) {
            SharePopupWindow mPopupWindow = new SharePopupWindow(context);
            mPopupWindow.setChannels("1,2,3");
            mPopupWindow.setShareContent("", "『活动』 " + event.getTitle(), event.getCover(),
                "http://www.roadtrip.example/#!/trip?id=" + event.getId() + ".html");

            // 显示窗口
            mPopupWindow.showAtLocation(
                getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }
    }
    /**
     * Asks for confirmation before cancelling. On confirm it shows a loading popup over rlMain,
     * which onCancelApplyResult later dismisses, and dispatches the unapply request.
     */
    public void showCancelApplyDialog() {
        CustomDialog.CustomDialogBuilder builder = new CustomDialog.CustomDialogBuilder(context);
        builder.setMessage("确定要取消报名吗？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                popup = MiscUtils.showLoadingPopup(context, "正在请求...", rlMain);
                Intent intent = new Intent(EventLogic.actionEventUnapply);
                /* 若刚刚是点的报名，则用applyId取消，否则不是，这是因为在详情已经select到了userApply,
                   如果请求详情，则直接使用userApply即可取消报名 */
                if (applying)
                    intent.putExtra("intent_apply_id", applyId);
                else
                    intent.putExtra("intent_apply_id", event.getUserApplyed());
                dispatchIntent(intent);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }
}
