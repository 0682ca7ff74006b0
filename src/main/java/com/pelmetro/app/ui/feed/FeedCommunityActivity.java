/*
 * Shows a paged list of feed posts and lets the user like a post, follow or unfollow its author,
 * share it, view its photos and open whatever the post points to. Each server action is an Intent
 * sent through dispatchIntent that carries a success and a failed notice id, and often the list
 * position; initView registers those ids with App, and replies come back to onDataReceived, which
 * routes each id to its handler. Paging uses the inherited pageIndex and refreshState:
 * setupAdapter starts the first load, onScrollStateChange asks for the next page when the footer
 * is visible, and a failed load steps pageIndex back. A like is applied to the row before the
 * request goes out, and it is undone if notice 191 comes back.
 */
package com.pelmetro.app.ui.feed;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelmetro.app.R;
import com.pelmetro.app.adapter.FeedCommunityAdapter;
import com.pelmetro.app.base.BaseActivity;
import com.pelmetro.app.core.App;
import com.pelmetro.app.entity.Feed;
import com.pelmetro.app.listener.IFeedShareClickListener;
import com.pelmetro.app.listener.IFriendItemClickListener;
import com.pelmetro.app.listener.IItemClickListener;
import com.pelmetro.app.listener.IPhotoClickListener;
import com.pelmetro.app.logic.FeedLogic;
import com.pelmetro.app.logic.FriendLogic;
import com.pelmetro.app.ui.common.PhotoDetailActivity;
import com.pelmetro.app.ui.event.EventDetailActivity;
import com.pelmetro.app.ui.travels.TravelsDetailActivity;
import com.pelmetro.app.utils.ToastUtils;
import com.pelmetro.app.widget.SharePopupWindow;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 微驾圈主页面
 */
public class FeedCommunityActivity extends BaseActivity implements AdapterView.OnItemClickListener,
    IFriendItemClickListener, IItemClickListener, IPhotoClickListener, IFeedShareClickListener {

    private View contentView;
    private ListView listView;
    /**
     * Built once in setupAdapter. Every handler finds feeds by list position here, and that same
     * position goes out in requests as "intent_position" so the reply can update the right row.
     */
    private FeedCommunityAdapter feedAdapter;

    /**
     * 取消关注操作
     */
    private void requestUnfollow(long targetUserId, int requestId) {
        // Notice 140 or 141 later comes back to onDataReceived. The position echoed in
        // "intent_position" tells onUnfollowSuccess which row to change.
        Intent intent = new Intent(FriendLogic.actionFriendCancel);
        intent.putExtra("intent_target_user_id", targetUserId);
        intent.putExtra("intent_notice_id_success", 140);
        intent.putExtra("intent_notice_id_failed", 141);
        intent.putExtra("intent_position", requestId);
        dispatchIntent(intent);
    }

    /**
     * 加载微驾圈完成
     *
     * @param bundle
     */
    private void onFeedListLoaded(Bundle bundle) {
        // This runs for notice 178, so the load has finished whether or not rows came back. The
        // refresh indicator is cleared before the adapter is touched.
        emptyLayout.setErrorType(4);
        finishRefresh();
        List<Feed> result = bundle.getParcelableArrayList("data_list");

        // On page 0 the old rows are dropped, so a reload replaces the list instead of adding to
        // the end of it.
        if (pageIndex == 0) { // 新数据
            feedAdapter.clearData();
        }

        // 数据状态管理
        int loadState;
        // With a page size of 10, a full page of 10 gives state 1, and onScrollStateChange will
        // then allow another page. A page of 4 gives state 2, which stops paging. An empty result
        // while the adapter is also empty gives state 0.
        if (feedAdapter.getCount() + result.size() == 0) {
            loadState = 0;
        } else if (result.size() == 0 || result.size() < getPageSize()) {
            loadState = 2;
            feedAdapter.notifyDataSetChanged();
        } else {
            loadState = 1;
        }
        feedAdapter.setState(loadState);
        feedAdapter.addData(result);

        // 默认显示正在加载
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
     * 标记微驾圈为已点赞
     *
     * @param position
     */
    private boolean markFeedLiked(int position, boolean notify) {
        // Returns true only for an existing item whose like state changes. Its like count goes up
        // (or back down) by one and the list is redrawn. Any exception from the lookup is swallowed,
        // and the result is false.
        boolean canModify = false;
        try {
            Feed feed = feedAdapter.getItemAt(position);
            // Because the current state is compared with notify, a second call with the same value
            // does nothing, and the count cannot move twice in the same direction.
            if (feed != null && feed.isLiked() != notify) {
                feed.setIsLiked(notify);
                feed.setLikeCount(feed.getLikeCount() + (notify ? 1 : -1));
                feedAdapter.notifyDataSetChanged();
                canModify = true;
            } else {
                canModify = false;
            }
        } catch (Exception e) {
        }
        return canModify;
    }

    /**
     * 请求关注
     *
     * @param targetUserId
     * @param requestId
     */
    private void requestFollow(long targetUserId, int requestId) {
        // This mirrors requestUnfollow with notice ids 138/139. The position is echoed back to
        // onFollowSuccess.
        Intent intent = new Intent(FriendLogic.actionFriendApply);
        intent.putExtra("intent_target_user_id", targetUserId);
        intent.putExtra("intent_notice_id_success", 138);
        intent.putExtra("intent_notice_id_failed", 139);
        intent.putExtra("intent_position", requestId);
        dispatchIntent(intent);
    }

    /**
     * 取消关注成功
     *
     * @param bundle
     */
    private void onUnfollowSuccess(Bundle bundle) {
        ToastUtils.show(context, "取消关注成功");
        // If the reply has no position, -1 is passed to setFollowed unchanged.
        int position = bundle.getInt("intent_position", -1);
        feedAdapter.setFollowed(position, false);
    }

    /**
     * 关注成功
     *
     * @param bundle
     */
    private void onFollowSuccess(Bundle bundle) {
        ToastUtils.show(context, "关注成功");
        int position = bundle.getInt("intent_position", -1);
        feedAdapter.setFollowed(position, true);
    }

    private void initViews() {
        contentView = findViewById(R.id.rl_page_content);
        listView = (ListView) findViewById(R.id.listView);

        setTitleText(R.id.tv_title, "微驾圈", R.color.text_header);
        initClickView(R.id.btn_back);

        // 拉动刷新
        setListView(listView);
        // 初始化刷新组件
        initRefreshLayout(R.id.swiperefreshlayout);
        // 初始化EmptyLayout
        initEmptyLayout(R.id.error_layout);

        // 设置适配器
        setupAdapter();
        // Universal Image Loader pauses image loading while the list scrolls and while it flings
        // (the two true flags). It passes scroll events on to this activity as the wrapped
        // listener.
        listView.setOnScrollListener(new PauseOnScrollListener(App
            .getInstance().getImageLoader(), true, true, this));

        // 设置响应
        this.findViewById(R.id.ib_post).setOnClickListener(this);
    }

    /**
     * 设置适配器
     */
    private void setupAdapter() {

        // An adapter that already exists is only reattached and starts no load. Only a new adapter
        // gets the four listeners wired and, when isRefreshable() is true, a first load with
        // refreshState set to 0.
        if (feedAdapter != null) {
            listView.setAdapter(feedAdapter);
            // 设置默认不显示正在加载
            emptyLayout.setErrorType(4);
        } else {
            feedAdapter = new FeedCommunityAdapter(context);
            feedAdapter.setPhotoClickListener(this);
            feedAdapter.setItemClickListener(this);
            feedAdapter.setFriendItemClickListener(this);
            feedAdapter.setFeedShareClickListener(this);
            listView.setAdapter(feedAdapter);
            // 设置空置显示正在加载
            if (isRefreshable()) {
                emptyLayout.setErrorType(2);
                refreshState = 0;
                reload(false);
            } else {
                emptyLayout.setErrorType(4);
            }
        }
        //listView的Item点击事件
        listView.setOnItemClickListener(this);
        // -1 means no error state was saved. Any other value overrides the error type chosen
        // above.
        if (lastErrorState != -1) { // 可能被修改过，被回复初始值
            emptyLayout.setErrorType(lastErrorState);
        }
    }

    // 滚动到底
    @Override
    protected void onScrollStateChange(AbsListView view, int scrollState) {
        // 避免重复加载
        if (feedAdapter == null || feedAdapter.getCount() == 0
            || refreshState == 2
            || refreshState == 1) {
            // refreshState 2 is the value set below while a page is in flight, so this guard stops
            // a second scroll event from asking for the same page again.
            return;
        }
        boolean isLastItemVisible = false;
        // If this throws, isLastItemVisible stays false and no page is requested.
        try {
            isLastItemVisible =
                view.getPositionForView(feedAdapter.getFooterView()) == view
                    .getLastVisiblePosition();
        } catch (Exception e) {
        }
        if (refreshState == 0 && isLastItemVisible) { // 滚动到底了
            // Only adapter states 1 and 5 allow another page. After a short page, onFeedListLoaded
            // sets state 2, so scrolling past it does nothing.
            if (feedAdapter.getState() == 1
                || feedAdapter.getState() == 5) {
                // pageIndex is increased before onRefreshStart reads it. If the load fails, case
                // 179 decreases it again, so the same page is asked for on the next try.
                pageIndex++;
                refreshState = 2;
                onRefreshStart();

                feedAdapter.setFooterViewLoading();
            }
        }
    }

    @Override
    protected void onDataReceived(int requestCode, Bundle bundle) {
        // Each request code is a notice id that an outgoing intent set as its success or failed
        // id. Like success (190) has no case and falls through to default, so the row keeps the
        // state markFeedLiked already gave it.
        switch (requestCode) {
            case 178:
                onFeedListLoaded(bundle);
                break;
            case 179:
                finishRefresh();
                // The check stops pageIndex from going below 0 when the first page fails.
                if (pageIndex > 0) {
                    pageIndex--;
                }
                break;
            case 138:
                onFollowSuccess(bundle);
                break;
            case 139:
                ToastUtils.show(context, "关注失败");
                break;
            case 140:
                onUnfollowSuccess(bundle);
                break;
            case 141:
                ToastUtils.show(context, "取消关注失败");
                break;
            // 点赞失败
            case 191: {
                // This undoes the early like from onAdapterItemClick. markFeedLiked(position,
                // false) clears the flag and lowers the count by one. It only acts on rows that
                // are still liked.
                int position = bundle.getInt("intent_position", -1);
                if (position > -1) {
                    markFeedLiked(position, false);
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    protected void onRefreshStart() {
        // The current pageIndex is sent, so the caller must set it first. Page 0 replaces the list
        // in onFeedListLoaded, and later pages add to it.
        Intent intent = new Intent(FeedLogic.actionFeedCommunityList);
        intent.putExtra("intent_page_index", pageIndex);
        intent.putExtra("intent_page_size", getPageSize());
        intent.putExtra("intent_notice_id_success", 178);
        intent.putExtra("intent_notice_id_failed", 179);
        dispatchIntent(intent);
    }

    @Override
    protected void initView() {
        // The ids registered here must match the notice ids put into outgoing intents. release()
        // unregisters the activity again.
        App.getInstance().registerActivityEvents(
            this,
            178,
            179,
            190,
            191,
            138,
            139,
            140,
            141
        );
    }

    @Override
    protected void release() {
        App.getInstance().unregisterActivity(this);
    }

    /**
     * 点赞
     *
     * @param view
     * @param position
     */
    @Override
    public void onAdapterItemClick(View view, int position) {
        // The order matters. The login and already-liked checks come first. Then markFeedLiked
        // flips the row and returns true only if the state really changed, so at most one like
        // request is sent for each change. The position travels with the request so that a 191
        // failure can undo the same row.
        if (!super.checkLogin(true)) {
            ToastUtils.show(context, "登录后才能点赞！");
            return;
        } else if (feedAdapter.getItemAt(position) != null && feedAdapter.getItemAt(position).isLiked()) {
            ToastUtils.show(context, "你已经点过赞了！");
        } else if (markFeedLiked(position, true)) {
            Feed feed = feedAdapter.getItemAt(position);
            Intent intent = new Intent(FeedLogic.actionFeedLike);
            intent.putExtra("intent_id", feed.getId());
            intent.putExtra("intent_notice_id_success", 190);
            intent.putExtra("intent_notice_id_failed", 191);
            intent.putExtra("intent_position", position);
            dispatchIntent(intent);
        }
    }

    @Override
    public void onAdapterItemClickTwo(View view, int position) {
        // This opens the post's detail page by its own id. A null row is ignored.
        Feed feed = feedAdapter.getItemAt(position);
        if (feed != null) {
            Intent intent = new Intent(context, FeedDetailActivity.class);
            intent.putExtra("intent_id", feed.getId());
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.ib_post:
                // checkLogin(true) decides this. When it fails, nothing else happens here.
                if (!super.checkLogin(true)) {
                    return;
                } else {
                    Intent intent = new Intent(context, FeedCreateActivity.class);
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_community);
        initViews();
    }

    /**
     * 关注或取消关注
     *
     * @param view
     * @param position
     */
    @Override
    public void onFriendItemApplyClick(View view, int position) {
        // A post by the logged-in user is refused with a toast before any request is made.
        // Otherwise the post's current isFollowed value chooses between unfollow and follow, and
        // the position is echoed back for the reply handler.
        if (super.checkLogin(true)) { // 登陆后才能关注
            // 根据位置获取对应的动态
            Feed feed = feedAdapter.getItemAt(position);
            if (feed.getUserId() == App.getInstance().getLoginUid()) {
                ToastUtils.show(context, "不能关注自己！");
                return;
            }
            if (feed != null) {
                if (feed.isFollowed()) { //取消关注
                    requestUnfollow(feed.getUserId(), position);
                } else { //进行关注
                    requestFollow(feed.getUserId(), position);
                }
            }
        }
    }

    /**
     * 点击微驾圈，判断跳转路径
     *
     * @param adapterView
     * @param view
     * @param position
     * @param id
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Feed feed = feedAdapter.getItemAt(position);
        if (feed == null) return;
        // Type 1 opens the event detail with the target id. Types 2 and 3 both open the travels
        // detail with the target id. Any other type opens the feed detail with the post's own id.
        switch (feed.getType()) {
            case 1://type关联对象是活动
                long eventId = feed.getTargetId();
                Intent intent = new Intent(context, EventDetailActivity.class);
                intent.putExtra("intent_event_id", eventId);
                startActivity(intent);
                break;
            case 2:
                long newsId = feed.getTargetId();
                Intent i = new Intent(context, TravelsDetailActivity.class);
                i.putExtra("intent_travels_id", newsId);
                startActivity(i);
                break;
            case 3://type关联对象是游记
                long travelsId = feed.getTargetId();
                Intent travelsIntent = new Intent(context, TravelsDetailActivity.class);
                travelsIntent.putExtra("intent_travels_id", travelsId);
                startActivity(travelsIntent);
                break;
            default://具体的微驾圈页面
                Intent feedIntent = new Intent(context, FeedDetailActivity.class);
                feedIntent.putExtra("intent_id", feed.getId());
                startActivity(feedIntent);
        }
    }

    /**
     * 收到重新加载通知时从第一页重新加载
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only an "intent_value" of 1 starts a reload from page 0. A missing extra reads as 0 and
        // does nothing.
        int value = intent.getIntExtra("intent_value", 0);
        if (value == 1) {
            pageIndex = 0;
            reload(false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The analytics onPause/onResume calls are paired across the two lifecycle methods.
        MobclickAgent.onPause(this);
    }

    /**
     * ItemPhoto监听
     *
     * @param imageUris
     * @param imageView
     * @param currentIndex
     */
    @Override
    public void onPhotoItemClick(ArrayList<String> imageUris, View imageView, int currentIndex) {
        // The viewer gets the whole list of image URIs plus the index that was tapped. isRemote is
        // always true here.
        Intent intent = new Intent(context, PhotoDetailActivity.class);
        intent.putStringArrayListExtra("list", imageUris);
        intent.putExtra("currentIndex", currentIndex);
        intent.putExtra("isRemote", true);
        startActivity(intent);
    }

    @Override
    public void onFeedShareItemClick(View view, int position) {
        // The image shown in the share is the post's first image, or an empty string when it has
        // none. The link is made by adding the post id to a fixed web address.
        Feed feed = feedAdapter.getItemAt(position);
        if (feed != null) {
            SharePopupWindow sharePopup = new SharePopupWindow(this);
            sharePopup.setChannels("1,2,3");
            String url = "";
            if (feed.getImgUrls() != null && feed.getImgUrls().size() > 0) {
                url = feed.getImgUrls().get(0);
            }
            sharePopup.setShareContent("", feed.getContent(), url, "http://www.app.example/#!/feed?id=" + feed.getId());
            sharePopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

}
