/*
 * Shows a paged community feed where rows can be liked, their authors followed or unfollowed,
 * photos opened, and details viewed. Each server action is an intent sent through dispatchIntent
 * with a success id, a failure id and usually the row position, and handleArguments routes the
 * replies by those ids. Likes are applied to the row before the request is sent and are undone if
 * the request fails. Follow state changes only after a success reply. feedAdapter is built in
 * initView and handed out by createAdapter, so all list state lives in that one adapter.
 */
package com.pelmetro.app.ui.discover;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.pelmetro.app.R;
import com.pelmetro.app.adapter.FeedCommunityAdapter;
import com.pelmetro.app.base.BaseListAdapter;
import com.pelmetro.app.base.BaseListFragment;
import com.pelmetro.app.core.App;
import com.pelmetro.app.entity.Feed;
import com.pelmetro.app.listener.IFriendItemClickListener;
import com.pelmetro.app.listener.IItemClickListener;
import com.pelmetro.app.listener.IPhotoClickListener;
import com.pelmetro.app.logic.FeedLogic;
import com.pelmetro.app.logic.FriendLogic;
import com.pelmetro.app.ui.common.PhotoDetailActivity;
import com.pelmetro.app.ui.event.EventDetailActivity;
import com.pelmetro.app.ui.feed.FeedDetailActivity;
import com.pelmetro.app.ui.travels.TravelsDetailActivity;
import com.pelmetro.app.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 发现-达人圈 
 */
public class DiscoverTalentFragment extends BaseListFragment<Feed> implements IFriendItemClickListener,
        IItemClickListener, IPhotoClickListener {

    /**
     * Built in initView before super.initView. createAdapter returns this field as it is, so it
     * must be assigned first.
     */
    private FeedCommunityAdapter feedAdapter;

    // =========请求服务器数据部分================

    @Override
    protected void handleArguments(int requestId, Bundle arguments) {
        // The notice ids pair with those sent out: 180/181 for the list, 138/139 for follow,
        // 140/141 for unfollow, 190/191 for like. 190 lands in default and does nothing. A
        // successful like needs no handling because the row was already updated before the request
        // went out.
        switch (requestId) {
            case 180: {
                handleListResult(arguments);
                break;
            }
            case 138: {
                onFollowResult(arguments);
                break;
            }
            case 139: {
                ToastUtils.show(activity, "关注失败");
                break;
            }
            case 140: {
                onCancelFollowResult(arguments);
                break;
            }
            case 141: {
                ToastUtils.show(activity, "取消关注失败");
                break;
            }
            case 181: {
                onRefreshComplete();
                // Steps back so the failed page is fetched again, never below 0.
                if (pageIndex > 0) {
                    pageIndex--;
                }
                break;
            }
            case 191: {
                // A missing position gives -1 and is ignored. Otherwise the like applied in
                // advance is reverted.
                int position = arguments.getInt("intent_position", -1);
                if (position > -1) {
                    markFeedLiked(position, false);
                }
                break;
            }
            default:
                break;
        }
    }

    private void handleListResult(Bundle arguments) {
        emptyLayout.setErrorType(4);
        onRefreshComplete();

        // Page 0 clears the adapter before the new rows are added.
        List<Feed> dataList = arguments.getParcelableArrayList("data_list");
        if (pageIndex == 0) {
            feedAdapter.clearData();
        }

        int footerStatus;
        // Footer state: 0 when there are no rows at all, and 2 when the page is shorter than
        // getPageSize(). A full page gives 1.
        if (feedAdapter.getCount() + dataList.size() == 0) {
            footerStatus = 0;
        } else if (dataList.size() == 0 || dataList.size() < getPageSize()) {
            footerStatus = 2;
            feedAdapter.notifyDataSetChanged();
        } else {
            footerStatus = 1;
        }

        feedAdapter.setState(footerStatus);
        feedAdapter.addData(dataList);

        // With exactly one row, needCache() chooses between error type 3 and adapter state 0.
        if (feedAdapter.getCount() == 1) {
            if (needCache()) {// 如果是默认列表则显示自定义的界面
                emptyLayout.setErrorType(3);
            } else {// 显示adapter默认提示信息
                feedAdapter.setState(0);
                feedAdapter.notifyDataSetChanged();
            }
        }
        
    }

    /** 关注成功 */
    private void onFollowResult(Bundle arguments) {
        ToastUtils.show(activity, "关注成功");

        // The position defaults to -1 when absent and is passed to setFollowed as it is.
        int position = arguments.getInt("intent_position", -1);
        feedAdapter.setFollowed(position, true);
    }

    private void onCancelFollowResult(Bundle arguments) {
        ToastUtils.show(activity, "取消关注成功");

        int position = arguments.getInt("intent_position", -1);
        feedAdapter.setFollowed(position, false);
    }

    // =========生命周期部分================

    @Override
    protected void initView(Bundle savedInstanceState) {
        // The adapter forwards photo taps, item taps and follow taps back to this fragment through
        // the three listener setters.
        feedAdapter = new FeedCommunityAdapter(activity);
        // 图片点击回调
        feedAdapter.setPhotoClickListener(this);
        // 条目点击回调
        feedAdapter.setItemClickListener(this);
        // 关注点击回调
        feedAdapter.setFriendItemClickListener(this);

        // Called last so that feedAdapter is already set when the base class asks createAdapter
        // for an adapter.
        super.initView(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_discover_talent;
    }

    @Override
    protected void onNoRequest() {
        Intent intent = new Intent(FeedLogic.actionFeedCommunityList);
        // The list request fixes intent_type at 1, along with paging and the 180/181 notice ids.
        intent.putExtra("intent_type", 1);
        intent.putExtra("intent_page_index", pageIndex);
        intent.putExtra("intent_page_size", getPageSize());
        intent.putExtra("intent_notice_id_success", 180);
        intent.putExtra("intent_notice_id_failed", 181);
        dispatchIntent(intent);
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public BaseListAdapter createAdapter() {
        return feedAdapter;
    }

    @Override
    public void onAdapterItemClick(View v, int position) {
        // 点赞逻辑
        if (!checkLogin(true)) {
            ToastUtils.show(activity, "登录后才能点赞！");
            return;
        }

        // An already-liked row is refused here, so no duplicate request is sent.
        if (feedAdapter.getItemAt(position) != null && feedAdapter.getItemAt(position).isLiked()) {
            ToastUtils.show(activity, "你已经点过赞了！");
            return;
        }

        // 点赞逻辑
        boolean result = markFeedLiked(position, true);
        if (result) {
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
    public void onAdapterItemClickTwo(View v, int position) {
        // 跳转动态详情
        Feed feed = feedAdapter.getItemAt(position);
        if (feed != null) {
            Intent intent = new Intent(activity, FeedDetailActivity.class);
            intent.putExtra("intent_id", feed.getId());
            startActivity(intent);
        }
    }

    @Override
    public void onFriendItemApplyClick(View v, int position) {
        // 关注逻辑
        if (!checkLogin(true)) {
            return;
        }

        Feed feed = feedAdapter.getItemAt(position);
        // Stops a user from following themselves by comparing the feed author with the logged-in
        // uid.
        if (feed != null && feed.getUserId() == App.getInstance().getLoginUid()) {
            ToastUtils.show(activity, "不能关注自己！");
            return;
        }

        if (feed != null) {
            // Toggles: a followed author gets an unfollow request (ids 140/141), otherwise a
            // follow request (ids 138/139). The row changes only when the success reply arrives.
            if (feed.isFollowed()) {// 取消关注
                cancelFollowUser(feed.getUserId(), position);
            } else {// 关注
                followUser(feed.getUserId(), position);
            }
        }
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 跳转到详情界面
        Feed feed = feedAdapter.getItemAt(position);
        if (feed != null) {
            // Type 1 opens event detail and types 2 and 3 open travels detail, all using targetId.
            // Any other type opens feed detail with the feed's own id.
            switch (feed.getType()) {
                case 1: {
                    long eventId = feed.getTargetId();
                    Intent intent = new Intent(activity, EventDetailActivity.class);
                    intent.putExtra("intent_event_id", eventId);
                    startActivity(intent);
                    break;
                }
                case 2: {
                    long travelsId = feed.getTargetId();
                    Intent intent = new Intent(activity, TravelsDetailActivity.class);
                    intent.putExtra("intent_travels_id", travelsId);
                    startActivity(intent);
                    break;
                }
                case 3: {
                    long travelsId = feed.getTargetId();
                    Intent intent = new Intent(activity, TravelsDetailActivity.class);
                    intent.putExtra("intent_travels_id", travelsId);
                    startActivity(intent);
                    break;
                }
                default: {
                    Intent intent = new Intent(activity, FeedDetailActivity.class);
                    intent.putExtra("intent_id", feed.getId());
                    startActivity(intent);
                    break;
                }
            }
        }
    }

    @Override
    public void onPhotoItemClick(ArrayList<String> picList, View convertView, int position) {
        // The viewer gets the whole picture list and the tapped index, with isRemote set to true.
        Intent intent = new Intent(activity, PhotoDetailActivity.class);
        intent.putStringArrayListExtra("list", picList);
        intent.putExtra("currentIndex", position);
        intent.putExtra("isRemote", true);
        startActivity(intent);
    }

    // =========功能逻辑（去请求服务器、执行相关功能）部分================
    /** 关注用户 */
    private void followUser(long userId, int position) {
        // The position travels with the request so the reply can update the right row.
        Intent intent = new Intent(FriendLogic.actionFriendApply);
        // 这里是关注那个用户的id
        intent.putExtra("intent_target_user_id", userId);
        intent.putExtra("intent_notice_id_success", 138);
        intent.putExtra("intent_notice_id_failed", 139);
        intent.putExtra("intent_position", position);
        dispatchIntent(intent);
    }

    /** 取消关注用户 */
    private void cancelFollowUser(long userId, int position) {
        Intent intent = new Intent(FriendLogic.actionFriendCancel);
        // 这里是取消关注那个用户的id
        intent.putExtra("intent_target_user_id", userId);
        intent.putExtra("intent_notice_id_success", 140);
        intent.putExtra("intent_notice_id_failed", 141);
        intent.putExtra("intent_position", position);
        dispatchIntent(intent);
    }

    /** 赞帖子 */
    private boolean markFeedLiked(int position, boolean liked) {
        // Any exception from the lookup or the update is swallowed and reported as false.
        try {
            Feed feed = feedAdapter.getItemAt(position);
            // Only a real change of state is applied, so liking a liked row or unliking an unliked
            // one does nothing and returns false.
            if (feed != null && feed.isLiked() != liked) {
                feed.setIsLiked(liked);
                // Adjusts the count by one in the direction of the change.
                feed.setLikeCount(feed.getLikeCount() + (liked ? 1 : -1));
                feedAdapter.notifyDataSetChanged();
                return true;
            }
        } catch (Exception e) {}

        return false;
    }
    
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("DiscoverTalent");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("DiscoverTalent");
    }
}
