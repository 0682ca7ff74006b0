/*
 * Shows one topic: a collapsing header with its cover, name, number of participants and an
 * expandable description, above two tabs of feed fragments for the topic. The topic id comes from
 * the launch intent under "intent_id", where start() puts it. initViews finishes early when the id
 * is 0, and otherwise builds the pager and calls reload, which leads to onRefreshStart fetching
 * the topic through a subscription kept in the inherited subscriptions. onTopicLoaded fills the
 * header, keeps the topic for sharing and posting, and posts a delayed message that sets the empty
 * layout's error type to 4. onOffsetChanged fades in the toolbar background as the header
 * collapses, and shows the title and the divider only once it is fully collapsed.
 */
package com.pelmetro.app.ui.feed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmetro.app.R;
import com.pelmetro.app.base.BaseActivity;
import com.pelmetro.app.core.App;
import com.pelmetro.app.entity.FeedTopic;
import com.pelmetro.app.logic.FeedLogic2;
import com.pelmetro.app.net.ResultSubscriber;
import com.pelmetro.app.utils.StatusBarUtils;
import com.pelmetro.app.utils.ToastUtils;
import com.pelmetro.app.widget.ExpandableTextView;
import com.pelmetro.app.widget.WDImageView;
import com.pelmetro.app.widget.SharePopupWindow;
import com.umeng.analytics.MobclickAgent;

/**
 * 话题详情页面
 */
public class FeedTopicDetailActivity extends BaseActivity implements AppBarLayout.OnOffsetChangedListener {

    private AppBarLayout appBar;
    private View headerLayout;
    private WDImageView cover;
    private ExpandableTextView description;
    private TextView nameText;
    private TextView userCountText;
    private ViewPager viewPager;


    private ImageView bottomLine;
    private TextView titleText;

    /**
     * These two entries set both the tab labels and getCount, so the pager has exactly two pages.
     */
    private final String[] tabTitles = new String[]{"精选 ", "全部"};
    private TopicPagerAdapter pagerAdapter;

    /**
     * topic id for the topic being loaded
     */
    private long topicId;
    /**
     * topicId comes from the intent and is used for the fetch and the fragments. loadedTopicId
     * comes from the loaded topic and stays 0 until the load succeeds, and onClick checks it
     * before passing "topId".
     */
    private long loadedTopicId;
    private String topicName;
    /**
     * Null until onTopicLoaded runs. Until then showSharePopup does nothing.
     */
    private FeedTopic currentTopic;

    /**
     * 启动微驾圈详情，传入话题的id
     *
     * @param context
     * @param topicId
     */
    public static void start(Context context, long topicId) {
        // The id is stored under "intent_id", which is the key initViews reads.
        Intent intent = new Intent(context, FeedTopicDetailActivity.class);
        intent.putExtra("intent_id", topicId);
        context.startActivity(intent);
    }


    private void initViews() {
        initEmptyLayout(R.id.error_layout);

        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_create).setOnClickListener(this);

        bottomLine = (ImageView) findViewById(R.id.iv_bottom_line);
        bottomLine.setVisibility(View.GONE);

        titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText("话题详情");
        titleText.setVisibility(View.INVISIBLE);

        findViewById(R.id.iv_share).setVisibility(View.VISIBLE);
        findViewById(R.id.iv_share).setOnClickListener(this);

        // The id is read after the back, create and share listeners are set but before the pager
        // is built. When it is 0, return skips all the remaining setup and the load.
        topicId = getIntent().getLongExtra("intent_id", 0);
        if (topicId == 0) {
            ToastUtils.show(App.getContext(), "无效的id!");
            finish();
            return;
        }

        cover = (WDImageView) findViewById(R.id.iv_cover);
        description = (ExpandableTextView) findViewById(R.id.tv_des);
        nameText = (TextView) findViewById(R.id.tv_feed_name);
        userCountText = (TextView) findViewById(R.id.tv_user_count);

        appBar = (AppBarLayout) findViewById(R.id.appbar);
        appBar.addOnOffsetChangedListener(this);
        headerLayout = findViewById(R.id.header_layout);
        // Starting at alpha 0 makes the header background fully transparent until onOffsetChanged
        // raises it.
        headerLayout.getBackground().setAlpha(0);
        // The top padding matches the status bar height, so the header content sits below the
        // status bar set up in onCreate.
        headerLayout.setPadding(0, StatusBarUtils.getStatusBarHeight(context), 0, 0);

        pagerAdapter = new TopicPagerAdapter(getSupportFragmentManager());
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // A limit of 3 is more than the two pages, so both tab fragments stay alive.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(pagerAdapter);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tablayout);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.addTab(tabLayout.newTab().setText(tabTitles[0]));
        tabLayout.addTab(tabLayout.newTab().setText(tabTitles[1]));

        // setupWithViewPager rebuilds the tabs from the adapter's getPageTitle, so the labels come
        // from TopicPagerAdapter.
        tabLayout.setupWithViewPager(viewPager);

        // 加载话题相关信息
        super.reload(false);
    }


    /**
     * 滑动距离回调
     *
     * @param appBarLayout
     * @param verticalOffset
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

        // With a scroll range of 300 and an offset of -150, alpha is 0.5 and the background gets
        // 127. At -300 the else branch takes over, sets 255 and shows the title and the divider.
        float alpha = -verticalOffset / (float) appBarLayout.getTotalScrollRange();
        //逐渐显示
        if (-verticalOffset < appBarLayout.getTotalScrollRange()) {
            headerLayout.getBackground().setAlpha((int) (alpha * 255));
            titleText.setVisibility(View.INVISIBLE);
            bottomLine.setVisibility(View.GONE);
            //完全显示出来
        } else {
            headerLayout.getBackground().setAlpha(255);
            titleText.setVisibility(View.VISIBLE);
            bottomLine.setVisibility(View.VISIBLE);
        }

    }


    @Override
    protected void onDataReceived(int requestCode, Bundle bundle) {
    }

    @Override
    protected void onRefreshStart() {
        // Success casts the result to FeedTopic for onTopicLoaded, and failure goes to the
        // inherited handleError.
        subscriptions.add(FeedLogic2.getFeedTopic(topicId)
            .subscribe(new ResultSubscriber() {
                @Override
                public void onSuccess(Object data) {
                    onTopicLoaded((FeedTopic) data);
                }

                @Override
                public void onFailed(Throwable e) {
                    handleError(e);
                }
            }));
    }

    private void onTopicLoaded(FeedTopic value) {
        currentTopic = value;
        topicName = value.getName();
        loadedTopicId = value.getId();

        description.setText(value.getContent());

        // The description is placed below the cover, aligned to the bottom, with a negative top
        // margin. getMeasuredHeight() returns the height from the last measure pass, not one for
        // the text just set.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.setMargins(0, -description.getMeasuredHeight(), 0, 0);
        layoutParams.addRule(RelativeLayout.BELOW, R.id.fl_cover);
        description.setLayoutParams(layoutParams);

        loadImage(cover, value.getCover());
        nameText.setText("#" + value.getName() + "#");
        userCountText.setText("已有" + value.getUserCount() + "人参与");

        // After 100 ms, messageHandler sets the empty layout's error type to 4. The message's what
        // value is not read.
        messageHandler.sendEmptyMessageDelayed(0, 100);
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

            case R.id.btn_create:
                Intent intent = new Intent(context, FeedCreateActivity.class);
                // Each extra is added only when it is known. Before the topic loads, the create
                // screen opens with neither extra.
                if (!TextUtils.isEmpty(topicName)) {
                    intent.putExtra("topName", topicName);
                }
                if (loadedTopicId != 0) {
                    intent.putExtra("topId", loadedTopicId);
                }
                startActivity(intent);
                break;

            case R.id.iv_share:
                showSharePopup();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBar(this);
        setContentView(R.layout.activity_feed_topic_detail);
        initViews();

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

    public void showSharePopup() {
        // Sharing needs the loaded topic for its name, cover and id. The link is made by adding
        // the topic id to a fixed web address.
        if (currentTopic != null) {
            SharePopupWindow popupWindow = new SharePopupWindow(context);
            popupWindow.setChannels("1,2,3");
            popupWindow.setShareContent("", currentTopic.getName(), currentTopic.getCover(), "http://www.feedhub.example/#!/feed?id=" + currentTopic.getId());
            popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * 延迟隐藏加载布局
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            emptyLayout.setErrorType(4);
        }
    };

    /**
     * viewpager adapter for topic detail
     */
    public class TopicPagerAdapter extends FragmentPagerAdapter {

        public TopicPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets its position and topicId. The id is read when the fragment is
            // created, after initViews has set it.
            return TopicFeedFragment.newInstance(position, topicId);
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }
    }

}
