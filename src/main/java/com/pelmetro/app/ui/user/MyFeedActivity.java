/*
 * Shows the logged-in user's own feed posts in a paged list, loading one page at a time and
 * letting the user share a post or open its detail screen. onRefreshStart sends a page request for
 * the current pageIndex with notice ids 172 and 173, and onDataReceived routes a 172 result to
 * handleFeedResponse and a 173 result to the rollback of pageIndex. Scrolling the footer into view
 * raises pageIndex and sets refreshState to 2 before reloading, and those inherited fields decide
 * whether another load may start. Extras on the launching intent, or on a later intent, can force
 * a reload and start one or more shares.
 */
package com.pelmetro.app.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmetro.app.R;
import com.pelmetro.app.adapter.FeedAdapter;
import com.pelmetro.app.base.BaseActivity;
import com.pelmetro.app.core.App;
import com.pelmetro.app.entity.Feed;
import com.pelmetro.app.logic.FeedLogic;
import com.pelmetro.app.ui.event.EventDetailActivity;
import com.pelmetro.app.ui.feed.FeedCreateActivity;
import com.pelmetro.app.ui.feed.FeedDetailActivity;
import com.pelmetro.app.ui.travels.TravelsDetailActivity;
import com.pelmetro.app.ui.video.VideoDetailActivity;
import com.pelmetro.app.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.List;

public class MyFeedActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private TextView addButton;
    private FeedAdapter feedAdapter;
    private ListView feedList;

    /**
     * Every share started by shareFeed reports here, and the toast names the platform on success
     * or failure but not on cancel.
     */
    private UMShareListener shareListener=new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            ToastUtils.show(context, platform+" 分享成功");
        }
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            ToastUtils.show(context, platform+" 分享失败");
        }
        @Override
        public void onCancel(SHARE_MEDIA platform) {
            ToastUtils.show(context, "已取消分享");
        }
    };

    /**
     * Handles a successful page: the footer state is worked out before the new rows are appended.
     * With a page size of 10, a full page of 10 gives state 1, a page of 4 gives state 2, and an
     * empty page on an empty list gives state 0.
     */
    private void handleFeedResponse(Bundle bundle) {
        int errorType;
        emptyLayout.setErrorType(4);
        finishRefresh();
        List<Feed> data = bundle.getParcelableArrayList("data_list");

        // The first page replaces the list instead of appending, so a reload from the top does not
        // duplicate rows.
        if (pageIndex == 0) {
            feedAdapter.clearData();
        }

        // The count is taken before addData, so adapter rows plus new rows gives the total after
        // this page.
        if (feedAdapter.getCount() + data.size() == 0)
            errorType = 0;
        else {
            if (data.size() == 0 || data.size() < getPageSize()) {
                errorType = 2;
            }else {
                errorType = 1;
            }
        }
        feedAdapter.setState(errorType);
        feedAdapter.addData(data);

        // When the list holds exactly one row after appending, isAutoLoad decides between setting
        // the empty layout to type 3 and forcing the adapter back to state 0.
        if (feedAdapter.getCount() == 1) {
            if (isAutoLoad()) {
                emptyLayout.setErrorType(3);
            } else {
                feedAdapter.setState(0);
                feedAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * type 1 shares to SINA, 2 to WEIXIN_CIRCLE and 3 to QQ, and any other value does nothing.
     * Only the first image URL is used, and a post with no images passes a null image to
     * withMedia.
     */
    private void shareFeed(Feed feed, int type) {
        UMImage image = null;

        if(feed == null) {
            return;
        }

        if (feed.getImgUrls() != null && feed.getImgUrls().size() > 0) {
            image = new UMImage(context, feed.getImgUrls().get(0));
        }

        if(type == 1){
            new ShareAction(context).setPlatform(SHARE_MEDIA.SINA).setCallback(shareListener)
                    .withText(feed.getContent())
                    .withMedia(image)
                    .withTitle("路友汇 - 自驾游App")
                    .withTargetUrl("http://www.roadtrip-app.example/")
                    .share();
        }else if(type == 2){
            // Unlike the other two branches, this one uses the post text as the title instead of
            // the fixed app title.
            new ShareAction(context).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).setCallback(shareListener)
                    .withMedia(image)
                    .withText(feed.getContent())
                    .withTargetUrl("http://www.roadtrip-app.example/")
                    .withTitle(feed.getContent())
                    .share();
        }else if(type == 3){
            new ShareAction(context).setPlatform(SHARE_MEDIA.QQ).setCallback(shareListener)
                    .withText(feed.getContent())
                    .withMedia(image)
                    .withTargetUrl("http://www.roadtrip-app.example/")
                    .withTitle("路友汇 - 自驾游App")
                    .share();
        }
    }

    /**
     * An intent_value of 1 reloads the list from the current pageIndex. Each share flag that is
     * true starts its own share, in the order circle, SINA, QQ, so an intent with several flags
     * set shares to several platforms in turn.
     */
    private void handleShareIntent() {
        Intent intent = getIntent();
        int isReload = intent.getIntExtra("intent_value", 0);
        if(isReload == 1) {
            reload(false);
        }
        Feed feed = intent.getParcelableExtra("intent_object");
        if(feed != null) {
            boolean isWechat = intent.getBooleanExtra("intent_share_is_wechat", false);
            if(isWechat) {
                shareFeed(feed, 2);
            }
            boolean isSina = intent.getBooleanExtra("intent_share_is_sina", false);
            if(isSina) {
                shareFeed(feed, 1);
            }
            boolean isQQ = intent.getBooleanExtra("intent_share_is_qq", false);
            if(isQQ) {
                shareFeed(feed, 3);
            }
        }
    }

    /**
     * bindAdapter runs last because it uses the list, refresh and empty layouts set up above it.
     */
    private void initViews() {
        feedList = (ListView) findViewById(R.id.listView);
        initClickView(R.id.btn_back);
        setListView(feedList);
        initClickView(R.id.btn_back);
        setTitleText(R.id.tv_title, "我的动态", R.color.text_header);
        addButton = (TextView) findViewById(R.id.tv_tool);
        addButton.setBackgroundResource(R.drawable.selector_header_add);
        addButton.setOnClickListener(this);
        initRefreshLayout(R.id.swiperefreshlayout);
        initEmptyLayout(R.id.error_layout);

        bindAdapter();
        // The scroll listener is this activity, so scrolling reaches onScrollStateChange, which
        // drives paging.
        listView.setOnScrollListener(this);
    }

    /**
     * An adapter that already exists is only re-attached, with no request. The first time, a new
     * adapter is created, and if the screen is refreshable, refreshState is set to 0 and the first
     * page is requested. A lastErrorState other than -1 overrides whichever empty-layout type was
     * set.
     */
    private void bindAdapter() {
        if (feedAdapter != null) {
            listView.setAdapter(feedAdapter);
            emptyLayout.setErrorType(4);
        } else {
            feedAdapter = new FeedAdapter(context);
            listView.setAdapter(feedAdapter);

            if (!isRefreshable()) {
                emptyLayout.setErrorType(4);
            } else {
                emptyLayout.setErrorType(2);
                refreshState = 0;
                reload(false);
            }
        }
        listView.setOnItemClickListener(this);
        if (this.lastErrorState != -1) {
            emptyLayout.setErrorType(lastErrorState);
        }
    }

    @Override
    protected void onScrollStateChange(AbsListView view, int scrollState) {
        // Nothing to page when the list is empty, and refreshState 1 or 2 means a load is already
        // under way, so a second request is not stacked on it.
        if (feedAdapter == null || feedAdapter.getCount() == 0) {
            return;
        }

        if (refreshState == 2 || refreshState == 1) {
            return;
        }

        boolean isVisibleLast = false;
        // Paging starts only when the footer is the last visible row. If the position lookup
        // throws, the footer counts as not visible.
        try {
            isVisibleLast = view.getPositionForView(feedAdapter.getFooterView()) == view.getLastVisiblePosition();
        } catch (Exception e) {
            // No problem
        }

        if (refreshState == 0 && isVisibleLast) {
            // Only adapter states 1 and 5 allow a next page. pageIndex is raised before reload
            // because onRefreshStart reads it to build the request.
            if (feedAdapter.getState() == 1 || feedAdapter.getState() == 5) {
                pageIndex++;
                refreshState = 2;
                reload(false);
                feedAdapter.setFooterViewLoading();
            }
        }
    }

    @Override
    protected void onDataReceived(int id, Bundle bundle) {
        // 172 and 173 are the success and failure ids that onRefreshStart puts on the request.
        switch (id) {
            case 172:
                handleFeedResponse(bundle);
                break;
            case 173:
                finishRefresh();
                // On failure the page index goes back one, so the next scroll asks for the same
                // page again. The check keeps it from dropping below 0.
                if (pageIndex > 0) {
                    pageIndex--;
                }
                break;
        }
    }


    @Override
    protected void onRefreshStart() {
        // The request is for the logged-in user's own posts, at the current pageIndex and page
        // size.
        Intent intent = new Intent(FeedLogic.actionMyFeed);
        intent.putExtra("intent_notice_id_success", 172);
        intent.putExtra("intent_notice_id_failed", 173);
        intent.putExtra("intent_target_user_id", App.getInstance().getLoginUid());
        intent.putExtra("intent_page_index", pageIndex);
        intent.putExtra("intent_page_size", getPageSize());
        dispatchIntent(intent);
    }

    @Override
    protected void initView() {
        // Registering ids 172 and 173 lets the results of onRefreshStart's request reach
        // onDataReceived. release undoes this.
        App.getInstance().registerActivityEvents(this, 172, 173);
    }

    @Override
    protected void release() {
        App.getInstance().unregisterActivity(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.tv_tool:
                if (checkLogin(true)) {
                    startActivity(new Intent(context,FeedCreateActivity.class));
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A user who is not logged in never gets the layout. The activity finishes before any view
        // or request is created.
        if(!checkLogin(true)) {
            finish();
            return;
        }
        setContentView(R.layout.activity_my_feed);
        initViews();
        // Runs after initViews because a reload or share from the intent needs the adapter and
        // list already bound.
        handleShareIntent();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Feed feed = feedAdapter.getItemAt(position);
        if (feed == null) {
            return;
        }
        // Types 1, 2 and 3 open the event or travels screen for getTargetId. Type 2 and type 3
        // both go to the travels screen. Any other type opens by the post's own id, as a video
        // when its content type is 2.
        switch (feed.getType()) {
            case 1:
                long eventId = feed.getTargetId();
                Intent intent = new Intent(context, EventDetailActivity.class);
                intent.putExtra("intent_event_id", eventId);
                startActivity(intent);
                break;
            case 2:
                long travelsId = feed.getTargetId();
                Intent travelsDetailIntent = new Intent(context, TravelsDetailActivity.class);
                travelsDetailIntent.putExtra("intent_travels_id", travelsId);
                startActivity(travelsDetailIntent);
                break;
            case 3:
                long feedTravelsId = feed.getTargetId();
                Intent feedTravelsIntent = new Intent(context, TravelsDetailActivity.class);
                feedTravelsIntent.putExtra("intent_travels_id", feedTravelsId);
                startActivity(feedTravelsIntent);
                break;
            default: //普通动态(包含视频动态)
                if(feed.getContentType() == 2) {
                    VideoDetailActivity.start(context, feed.getId());
                }else {
                    Intent detailIntent = new Intent(context, FeedDetailActivity.class);
                    detailIntent.putExtra("intent_id", feed.getId());
                    startActivity(detailIntent);
                }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent comes first so that handleShareIntent reads the new extras instead of those of
        // the launching intent.
        setIntent(intent);
        this.handleShareIntent();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onPause and onResume report the session pause and resume in pairs for analytics.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
