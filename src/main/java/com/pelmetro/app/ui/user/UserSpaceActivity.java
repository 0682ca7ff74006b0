/*
 * Shows a user's profile space, either the signed-in user's own or another user's, for the id
 * passed in the launching intent. onCreate reads that id, builds the pull-to-zoom scroll view,
 * finds the views and binds clicks, and onRefreshStart dispatches a user-info request. Results
 * come back through onDataReceived by notice id. Notice 22 stores the user, events, travels, feeds
 * and car, then fillUserData draws them; 2 and 4 retry the city name; 122 to 125 finish follow and
 * unfollow requests this screen dispatched. Scrolling past a threshold makes the top bar opaque
 * and shows the title.
 */
package com.pelmetro.app.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmetro.app.R;
import com.pelmetro.app.adapter.ImageGridAdapter;
import com.pelmetro.app.base.BaseActivity;
import com.pelmetro.app.core.App;
import com.pelmetro.app.dict.Dictionaries;
import com.pelmetro.app.entity.City;
import com.pelmetro.app.entity.Event;
import com.pelmetro.app.entity.Feed;
import com.pelmetro.app.entity.Province;
import com.pelmetro.app.entity.Travels;
import com.pelmetro.app.entity.User;
import com.pelmetro.app.entity.UserCar;
import com.pelmetro.app.logic.CityLogic;
import com.pelmetro.app.logic.FriendLogic;
import com.pelmetro.app.logic.UserLogic;
import com.pelmetro.app.ui.common.PhotoDetailActivity;
import com.pelmetro.app.ui.event.UserEventActivity;
import com.pelmetro.app.ui.feed.UserFeedActivity;
import com.pelmetro.app.ui.travels.UserTravelsActivity;
import com.pelmetro.app.utils.DateUtils;
import com.pelmetro.app.utils.StatusBarUtils;
import com.pelmetro.app.utils.StringUtils;
import com.pelmetro.app.utils.ToastUtils;
import com.pelmetro.app.widget.TagGroup;
import com.pelmetro.app.widget.VerticalImageSpan;
import com.pelmetro.app.widget.WDAvatarView;
import com.pelmetro.app.widget.WDImageView;
import com.pelmetro.app.widget.pulltozoomview.PullToZoomScrollViewEx;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class UserSpaceActivity extends BaseActivity implements PullToZoomScrollViewEx.OnScrollChangeListener {
    /**
     * Read from the "intent_target_user_id" extra, with 0 when it is absent, and sent unchanged
     * with every user-info request in onRefreshStart.
     */
    private long targetUserId;

    private WDAvatarView avatarView;
    private RelativeLayout headerLayout;
    private TextView titleText, reportText, letterButton;
    private View spaceButtons;

    private GridView imageGrid;
    private ImageGridAdapter imageAdapter;
    /**
     * Collects every image URL from every loaded feed, in feed order; fillUserData clears it first
     * when there are feeds to show.
     */
    private ArrayList<String> imageUrls = new ArrayList<String>();

    private WDImageView eventCover, travelLogo;
    private TextView feedNum, tripNum, travelNum, eventTitle, travelTitle, constellation,
            emotionText, cityName, personalSign, carName, driveYear;
    private WDImageView backgroundImg, avatarImg, carBrand;
    private ImageView editIcon;
    private TagGroup wantGoTags, hadGoTags;

    private List<Event> events;
    private List<Travels> travels;
    private List<Feed> feeds;


    /**
     * headerHeight is 56% of the screen width, set in setupScrollView. scrollThreshold is that
     * height minus the header bar dimension, set in initViews. At 1080 px wide the header is (int)
     * 604.8 = 604, and a 144 px bar gives a threshold of 460.
     */
    private int headerHeight, scrollThreshold;

    /**
     * Cached lookup results for the user's city. Notice 22 resets city, so each newly loaded user
     * goes through resolveCityName's lookup again.
     */
    private City city;
    private Province province;
    private User user;
    private TextView applyButton;
    private UserCar userCar;

    /**
     * The "follow" label with an icon span; followedText is the plain "followed" label.
     * setFollowLabel picks between them.
     */
    SpannableString followSpan;

    String followedText;

    /**
     * 1 means the viewed user is followed, anything else means not. It is taken from
     * user.getFollowed() in fillUserData and set by notices 122 and 124. It decides whether a tap
     * on the apply button unfollows or follows.
     */
    private int followState = 0;

    private void setFollowLabel(boolean isFollowed, TextView tv) {
        if (isFollowed) {
            tv.setText(followedText);
        } else {
            tv.setText(followSpan);
        }
    }

    /**
     * Must run after initViews, because avatarImg and reportText are still null before it. Every
     * view here reports to this activity's onClick.
     */
    private void bindClickListeners() {
        findViewById(R.id.rl_feed).setOnClickListener(this);
        findViewById(R.id.rl_trip).setOnClickListener(this);
        findViewById(R.id.rl_travel).setOnClickListener(this);
        findViewById(R.id.iv_left_back).setOnClickListener(this);
        findViewById(R.id.btn_letter).setOnClickListener(this);
        findViewById(R.id.iv_edit).setOnClickListener(this);
        findViewById(R.id.tv_btn_apply).setOnClickListener(this);
        avatarImg.setOnClickListener(this);
        reportText.setOnClickListener(this);
    }

    /**
     * Must run before initViews, because initViews derives scrollThreshold from the headerHeight
     * computed here. The header, zoom and content parts are inflated separately and handed to the
     * scroll view.
     */
    private void setupScrollView() {
        PullToZoomScrollViewEx sv = (PullToZoomScrollViewEx) findViewById(R.id.scroll_view);
        View headView = LayoutInflater.from(this).inflate(R.layout.inc_personal_heads, null, false);
        View zoomView = LayoutInflater.from(this).inflate(R.layout.inc_personal_zoom, null, false);
        View contentView = LayoutInflater.from(this).inflate(R.layout.inc_personal_contents, null, false);

        sv.setHeaderView(headView);
        sv.setZoomView(zoomView);
        sv.setScrollContentView(contentView);
        sv.setParallax(false);
        sv.setHideHeader(false);
        sv.setOverScrollMode(View.OVER_SCROLL_NEVER);

        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int mScreenHeight = dm.heightPixels;
        int mScreenWidth = dm.widthPixels;
        // Header height is tied to the width, not the height, so the cover keeps roughly a 100:56
        // shape on any screen.
        headerHeight = (int) (mScreenWidth * 0.56f);

        sv.setHeaderLayoutParams(new LinearLayout.LayoutParams(mScreenWidth, headerHeight));
        // Scroll positions from now on arrive in onScrollChanged.
        sv.setOnScrollChangeListener(this);
    }

    private void initViews() {
        // the leading "!" is replaced by an icon span
        followSpan = new SpannableString("! 关注");
        VerticalImageSpan span = new VerticalImageSpan(context, R.mipmap.ic_indent_add, 2);
        // The span covers index 0 to 1 only, so the icon sits in front of the space and the text.
        followSpan.setSpan(span, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        followedText = "已关注";

        // Same icon-plus-text technique as the follow label, applied once to the chat button.
        final SpannableString messageSpan = new SpannableString("! 聊天");
        VerticalImageSpan messageIconSpan = new VerticalImageSpan(context, R.mipmap.ic_indent_msg, 2);
        messageSpan.setSpan(messageIconSpan, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);


        letterButton = (TextView) findViewById(R.id.btn_letter);
        letterButton.setText(messageSpan);

        initEmptyLayout(R.id.error_layout);

        titleText = (TextView) findViewById(R.id.tv_title);

        imageGrid = (GridView) findViewById(R.id.gv_images);
        eventCover = (WDImageView) findViewById(R.id.iv_event);
        travelLogo = (WDImageView) findViewById(R.id.iv_travel);
        eventTitle = (TextView) findViewById(R.id.tv_trip_title);
        travelTitle = (TextView) findViewById(R.id.tv_travel_title);

        feedNum = (TextView) findViewById(R.id.tv_feed_num);
        tripNum = (TextView) findViewById(R.id.tv_trip_num);
        travelNum = (TextView) findViewById(R.id.tv_travel_num);
        constellation = (TextView) findViewById(R.id.tv_constellation);
        emotionText = (TextView) findViewById(R.id.tv_emotion);
        cityName = (TextView) findViewById(R.id.tv_city_name);
        personalSign = (TextView) findViewById(R.id.tv_personal_sign);
        carName = (TextView) findViewById(R.id.tv_car_name);
        carBrand = (WDImageView) findViewById(R.id.car_brand);
        driveYear = (TextView) findViewById(R.id.tv_drive_year);
        wantGoTags = (TagGroup) findViewById(R.id.tag_group_want_go);
        hadGoTags = (TagGroup) findViewById(R.id.tag_group_has_go);

        backgroundImg = (WDImageView) findViewById(R.id.iv_bg_img);
        avatarImg = (WDImageView) findViewById(R.id.civ_avatar);
        avatarView = (WDAvatarView) findViewById(R.id.avatar_view);
        // The avatar widget is used only for name, gender and age, so its own image is hidden.
        // avatarImg shows the picture instead.
        avatarView.hideAvatar();

        editIcon = (ImageView) findViewById(R.id.iv_edit);
        applyButton = (TextView) findViewById(R.id.tv_btn_apply);

        headerLayout = (RelativeLayout) findViewById(R.id.rl_header);
        // mutate() gives this view its own drawable state, so the alpha change does not reach
        // other views sharing the same background. Alpha 0 keeps the bar transparent over the
        // cover until scrolling reaches scrollThreshold.
        headerLayout.getBackground().mutate().setAlpha(0);

        // Scrolling by this many pixels brings the bottom of the cover up to the bottom of the
        // fixed header bar.
        scrollThreshold = headerHeight - getResources().getDimensionPixelSize(R.dimen.header_height);

        reportText = (TextView) findViewById(R.id.tv_report);

        spaceButtons = findViewById(R.id.ll_space_btn);

        // Top padding equal to the status bar height keeps the header's content below the status
        // bar.
        headerLayout.setPadding(0, StatusBarUtils.getStatusBarHeight((Context) context), 0, 0);
    }

    @Override
    public void onClick(View v) {
        // The user arrives later through notice 22. Until then, the navigation cases that depend
        // on it do nothing.
        switch (v.getId()) {
            case R.id.rl_feed:
                if (user != null) {
                    Intent intent = new Intent(context, UserFeedActivity.class);
                    intent.putExtra("intent_target_user_id", user.getId());
                    startActivity(intent);
                }
                break;
            case R.id.rl_trip:
                if (user != null) {
                    Intent intent = new Intent(context, UserEventActivity.class);
                    intent.putExtra("intent_target_user_id", user.getId());
                    startActivity(intent);
                }
                break;
            case R.id.rl_travel:
                if (user != null) {
                    // The own-travels screen is opened without a user id extra. Other users'
                    // travels, and any travels a signed-out visitor opens, get the id.
                    User me = App.getInstance().loadUser();
                    // The own screen is chosen only when the signed-in id equals the viewed id. A
                    // signed-out visitor (me == null) always goes to the other-user screen.
                    if (me != null && me.getId() == user.getId()) {
                        startActivity(new Intent(context, MyTravelsActivity.class));
                    } else {
                        Intent intent = new Intent(context, UserTravelsActivity.class);
                        intent.putExtra("intent_target_user_id", user.getId());
                        startActivity(intent);
                    }
                }
                break;
            case R.id.iv_left_back:
                finish();
                break;
            case R.id.iv_edit:
                if (user != null) {
                    Intent intent = new Intent(context, UserSpaceEditActivity.class);
                    // The car is attached only when one was loaded. onActivityResult reloads when
                    // the editor returns RESULT_OK.
                    intent.putExtra("intent_user", user);
                    if (userCar != null) {
                        intent.putExtra("intent_usercar", userCar);
                    }
                    startActivityForResult(intent, 100);
                }
                break;
            case R.id.btn_letter:
                openPrivateMessage();
                break;
            case R.id.tv_btn_apply:
                // followState 1 means already followed, so the tap unfollows. Any other value
                // sends a follow request.
                if (followState==1) {
                    unfollowUser();
                } else {
                    followUser();
                }

                break;

            case R.id.tv_report:
                // checkLogin is evaluated first, so a signed-out tap goes through its handling
                // before anything else. The report screen opens only when the user is loaded as
                // well.
                if (checkLogin(true) && user != null) {
                    Intent intent = new Intent(context, UserReportActivity.class);
                    intent.putExtra("intent_user_id", user.getId());
                    startActivity(intent);
                }
                break;

            case R.id.civ_avatar:
                if (user != null) {
                    // The photo viewer takes a list, so the single avatar URL is wrapped in a
                    // one-item list and marked as remote.
                    ArrayList<String> avatarUrl = new ArrayList<>();
                    avatarUrl.add(user.getAvatarImg());
                    Intent intent = new Intent(context, PhotoDetailActivity.class);
                    intent.putStringArrayListExtra("list", avatarUrl);
                    intent.putExtra("isRemote", true);
                    startActivity(intent);
                }

                break;
            default:
                break;
        }
    }

    /**
     * Passes id, nickname and avatar so the chat screen can show the other party before loading
     * anything itself. Nothing happens until the user is loaded.
     */
    private void openPrivateMessage() {
        if (user != null) {
            Intent intent = new Intent(context, PrivateMessageActivity.class);
            intent.putExtra("intent_target_user_id", user.getId());
            intent.putExtra("intent_target_user_name", user.getNickName());
            intent.putExtra("intent_target_user_avatar", user.getAvatarImg());
            startActivity(intent);
        }
    }

    /**
     * A userCity that parses to 0 or below shows "未知". Otherwise the city and then its province
     * are looked up locally, and the name is written as "province-city". A miss at either step
     * dispatches a lookup request and leaves the text unchanged. onDataReceived calls this method
     * again on notices 2 and 4. When both city and province are already cached, the text is not
     * rewritten.
     */
    private void resolveCityName() {
        if (StringUtils.parseLong(user.getUserCity()) > 0) {

            // city
            if (city == null || province == null) {
                city = CityLogic.findCityById(StringUtils.parseLong(user.getUserCity()));

                if (city == null) {
                    sendCityLookup();
                } else {

                    // province
                    province = CityLogic.findProvinceById(city.getProvinceId());

                    if (province == null) {
                        sendProvinceLookup();
                    } else {
                        cityName.setText(province.getName() + "-" + city.getName());
                    }

                }
            }
        } else {
            cityName.setText("未知");
        }
    }

    /**
     * Carries only the action and no id. The retry relies on resolveCityName running again when
     * notice 2 or 4 arrives.
     */
    private void sendCityLookup() {
        Intent intent = new Intent(CityLogic.cityAction);
        dispatchIntent(intent);
    }

    private void sendProvinceLookup() {
        Intent intent = new Intent(CityLogic.provinceAction);
        dispatchIntent(intent);
    }

    /**
     * The button stays unclickable until notice 124 or 125 re-enables it, so repeated taps cannot
     * queue duplicate requests. The two notice ids tell FriendLogic which results to report back.
     */
    private void unfollowUser() {
        if (user != null) {
            applyButton.setClickable(false);
            Intent intent = new Intent(FriendLogic.actionFriendCancel);
            intent.putExtra("intent_target_user_id", user.getId());
            intent.putExtra("intent_notice_id_success", 124);
            intent.putExtra("intent_notice_id_failed", 125);
            dispatchIntent(intent);
        }
    }

    /**
     * Same pattern as unfollowUser, but reports back through notices 122 (success) and 123
     * (failure).
     */
    private void followUser() {
        if (user != null) {
            applyButton.setClickable(false);
            Intent intent = new Intent(FriendLogic.actionFriendApply);
            intent.putExtra("intent_target_user_id", user.getId());
            intent.putExtra("intent_notice_id_success", 122);
            intent.putExtra("intent_notice_id_failed", 123);
            dispatchIntent(intent);
        }
    }

    /**
     * Receives the notice ids registered in initView. Any id without a case here, such as 23,
     * falls through to default and is ignored.
     */
    @Override
    protected void onDataReceived(int noticeId, Bundle bundle) {
        switch (noticeId) {
            // user info loaded
            case 22:
                user = bundle.getParcelable(UserLogic.keyUser);
                events = bundle.getParcelableArrayList(UserLogic.keyEventList);
                travels = bundle.getParcelableArrayList(UserLogic.keyTravelList);
                feeds = bundle.getParcelableArrayList(UserLogic.keyFeedList);
                userCar = bundle.getParcelable(UserLogic.keyUserCar);
                // Province is kept, but clearing city makes resolveCityName look up the new user's
                // city instead of skipping the lookup.
                city = null;
                fillUserData();
                break;
            case 2:
                // Retries only while part of the city name is still missing. Once both are cached,
                // later notices do nothing.
                if (province == null || city == null) {
                    resolveCityName();
                }
                break;
            case 4:
                if (province == null || city == null) {
                    resolveCityName();
                }
                break;

            // follow succeeded
            case 122:
                applyButton.setClickable(true);
                setFollowLabel(true, applyButton);
                // The user object is kept in step with followState, so it reflects the change if
                // it is passed to another screen later.
                this.user.setFollowed(1);
                ToastUtils.show(context, "关注成功");
                followState = 1;
                break;

            // follow failed
            case 123:
                // The label and followState are left alone on failure. Only the button is
                // re-enabled so the user can try again.
                applyButton.setClickable(true);
                ToastUtils.show(context, "关注失败");
                break;

            // unfollow succeeded
            case 124:
                applyButton.setClickable(true);
                setFollowLabel(false, applyButton);
                this.user.setFollowed(0);
                ToastUtils.show(context, "取消关注成功");
                followState = 0;
                break;

            // unfollow failed
            case 125:
                applyButton.setClickable(true);
                ToastUtils.show(context, "取消关注失败");
                break;

            default:
                break;
        }
    }

    @Override
    public void onScrollChanged(int scrollY) {
        if (scrollY < scrollThreshold) {
            titleText.setVisibility(View.GONE);
            headerLayout.getBackground().mutate().setAlpha(0);
        } else {
            titleText.setVisibility(View.VISIBLE);
            headerLayout.getBackground().mutate().setAlpha(255);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyStatusBar(this);
        setContentView(R.layout.activity_user_space);

        // A missing extra gives 0, which is still sent as the target id.
        targetUserId = getIntent().getLongExtra("intent_target_user_id", 0L);

        setupScrollView();

        initViews();

        bindClickListeners();

        reload(true);
    }

    @Override
    protected void onRefreshStart() {
        Intent intent = new Intent(UserLogic.actionGetUserInfo);
        intent.putExtra("intent_target_user_id", targetUserId);
        dispatchIntent(intent);
    }


    @Override
    protected void initView() {
        // Subscribes this activity to the notice ids that onDataReceived switches on. release
        // undoes the subscription.
        App.getInstance().registerActivityEvents(this, 2, 4, 22, 23, 122, 123, 124, 125);
    }

    @Override
    protected void release() {
        App.getInstance().unregisterActivity(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is not checked, so any child screen returning RESULT_OK triggers a
        // fresh user-info request.
        if (resultCode == RESULT_OK) {
            onRefreshStart();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    public void fillUserData() {
        emptyLayout.setErrorType(4);
        // Without feeds, the grid keeps whatever adapter it had, or stays empty.
        if (feeds != null && feeds.size() > 0) {
            imageUrls.clear();
            for (int i = 0; i < feeds.size(); i++) {
                List<String> imgUrls = feeds.get(i).getImgUrls();
                // Every feed is flattened in order, so the grid shows the earliest images across
                // feeds, not one image per feed.
                for (int j = 0; j < imgUrls.size(); j++) {
                    imageUrls.add(imgUrls.get(j));
                }
            }
            ArrayList<String> urls = new ArrayList<>();
            // At most four thumbnails are shown. Seven URLs give a new list of the first four;
            // three URLs are shown through imageUrls itself.
            if (imageUrls.size() >= 4) {
                urls.add(imageUrls.get(0));
                urls.add(imageUrls.get(1));
                urls.add(imageUrls.get(2));
                urls.add(imageUrls.get(3));
                imageAdapter = new ImageGridAdapter(context, urls);
            } else {
                imageAdapter = new ImageGridAdapter(context, imageUrls);
            }

            imageGrid.setAdapter(imageAdapter);
            imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                                        long id) {
                    // The tapped position is ignored, and every thumbnail opens the full feed list
                    // for this user.
                    if (user != null) {
                        Intent intent = new Intent(context, UserFeedActivity.class);
                        intent.putExtra("intent_target_user_id", user.getId());
                        startActivity(intent);
                    }
                }
            });
        }
        if (events != null && events.size() > 0) {
            // Only the first event and the first travel are previewed.
            Event event = events.get(0);
            loadImage(eventCover, event.getCover());
            eventTitle.setText(event.getTitle());
        }

        if (travels != null && travels.size() > 0) {
            Travels travels = this.travels.get(0);
            loadImage(travelLogo, travels.getLogo());
            travelTitle.setText(travels.getTitle());
        }

        if (user != null) {
            User me = App.getInstance().loadUser();
            // Own profile shows the edit icon and hides report and the chat/follow buttons;
            // another profile shows the reverse. When nobody is signed in, these views keep their
            // layout visibility.
            if (me != null) {
                if (me.getId() == user.getId()) {
                    editIcon.setVisibility(View.VISIBLE);
                    reportText.setVisibility(View.GONE);
                    spaceButtons.setVisibility(View.GONE);
                } else {
                    editIcon.setVisibility(View.GONE);
                    reportText.setVisibility(View.VISIBLE);
                    spaceButtons.setVisibility(View.VISIBLE);
                }
            }
            // Concatenating with "" turns the numeric counts into text for setText.
            titleText.setText(user.getNickName() + "");
            feedNum.setText(user.getFeedNum() + "");
            tripNum.setText(user.getDriveNum() + "");
            travelNum.setText(user.getTravelNoteNum() + "");

            // A blank birthday leaves the field empty. Otherwise the parsed date's 0-based month
            // is shifted to 1-based: a date in March gives getMonth() 2, so the month passed is 3,
            // along with the day of month.
            constellation.setText(StringUtils.isBlank(user.getBirthday()) ? "" : DateUtils.zodiacName(DateUtils.parseDate(user.getBirthday()).getMonth() + 1, DateUtils.parseDate(user.getBirthday()).getDate()));
            // The emotion status is used as a key into the marriage-status dictionary.
            emotionText.setText(Dictionaries.marriageStatuses.get(user.getEmotionStatus()));

            resolveCityName();

            if (!StringUtils.isBlank(user.getPersonalSign())) {
                personalSign.setText(user.getPersonalSign());
                personalSign.setVisibility(View.VISIBLE);
            } else {
                personalSign.setText("");
                personalSign.setVisibility(View.GONE);
            }

            if (userCar != null) {
            carName.setText(userCar.getCarBrand());
            loadImage(carBrand, userCar.getBrandImg());

            // The drive-years string is parsed to an int, with 0 given as the fallback value, and
            // used as a key into the driving-years dictionary.
            driveYear.setText(Dictionaries.drivingYears.get(StringUtils.parseIntOr(userCar.getDriveYears(), 0)));
            }
            if (!StringUtils.isBlank(user.getWantGo())) {
                // Places are stored as one underscore-joined string, so "A_B_C" becomes three
                // tags. A blank value leaves any earlier tags in place.
                wantGoTags.setTags(user.getWantGo().split("_"));
                wantGoTags.setIsAppendMode(false);
            }
            if (!StringUtils.isBlank(user.getHadGo())) {
                hadGoTags.setTags(user.getHadGo().split("_"));
                hadGoTags.setIsAppendMode(false);
            }

            loadImage(backgroundImg, user.getBackgroundImg());
            loadImage(avatarImg, user.getAvatarImg());
            avatarView.setUserName(user.getNickName());
            avatarView.setGenderAndAge(user.getGender(), user.getAge());
            // The server's follow flag overrides any local followState each time the user is
            // loaded.
            followState = user.getFollowed();
            setFollowLabel(followState == 1 ? true : false, applyButton);

        }
    }
}
