/*
 * Shows a paged list of Feed items and turns clicks on FeedAdapter2 rows into navigation, likes,
 * shares and follow toggles. createAdapter builds the adapter, keeps it in feedAdapter and
 * registers this fragment as its listener, so every handler finds its Feed by position through
 * that field. loadData fetches the page at pageIndex and hands the list to showData. Like, follow
 * and unfollow each send one FeedRequests call, add the subscription to the base class's
 * subscriptions, and change the row locally only after the request succeeds. The like and follow
 * handlers call checkLogin first and stop when it returns false.
 */
package com.pelmetro.app.ui.selection;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.view.Gravity;
import android.view.View;

import com.pelmetro.app.R;
import com.pelmetro.app.adapter.FeedAdapter2;
import com.pelmetro.app.base.BaseRecyclerAdapter;
import com.pelmetro.app.base.BaseRecyclerViewFragment;
import com.pelmetro.app.core.App;
import com.pelmetro.app.entity.Feed;
import com.pelmetro.app.listener.IFeedShareClickListener;
import com.pelmetro.app.listener.IFriendItemClickListener;
import com.pelmetro.app.listener.IItemClickListener;
import com.pelmetro.app.logic.FeedLogic;
import com.pelmetro.app.logic.FeedRequests;
import com.pelmetro.app.net.ResultSubscriber;
import com.pelmetro.app.ui.event.EventDetailActivity;
import com.pelmetro.app.ui.feed.FeedDetailActivity;
import com.pelmetro.app.ui.travels.TravelsDetailActivity;
import com.pelmetro.app.utils.ToastUtils;
import com.pelmetro.app.widget.SharePopupWindow;

import java.util.List;

/**
 * Feed list whose adapter reports like, follow, share and open clicks back to this fragment
 * through the three listener interfaces. Every handler receives the adapter position in its int
 * parameter.
 */
public class SelectionFeedApplyFragment extends BaseRecyclerViewFragment<Feed> implements IFeedShareClickListener,
        IFriendItemClickListener, IItemClickListener {

    /**
     * Assigned only in createAdapter; every click handler reads rows through it, so handlers
     * depend on createAdapter having run before any click arrives.
     */
    private FeedAdapter2 feedAdapter;

    /**
     * Builds the fragment without an arguments Bundle; everything it shows comes from loadData.
     */
    public static Fragment newInstance() {
        SelectionFeedApplyFragment f = new SelectionFeedApplyFragment();
        return f;
    }

    /**
     * Starts the detail screen that matches the tapped feed's type, taking the id from the feed
     * found at position; a null row does nothing. For a feed of type 2 with target id 42,
     * TravelsDetailActivity starts with intent_travels_id 42.
     */
    @Override
    public void openFeedTarget(int position, long targetId) {
        Feed feed = feedAdapter.getItemAt(position);
        if (feed != null) {
            // 1: event, 2 and 3: travels, anything else: the feed itself
            switch (feed.getType()) {
                case 1:
                    long eventId = feed.getTargetId();
                    Intent intent = new Intent(activity, EventDetailActivity.class);
                    // The extra key is a plain string, so it has to match the key the receiving
                    // activity reads.
                    intent.putExtra("intent_event_id", eventId);
                    startActivity(intent);
                    break;
                case 2:
                    long id = feed.getTargetId();
                    Intent travelsIntent = new Intent(activity, TravelsDetailActivity.class);
                    travelsIntent.putExtra("intent_travels_id", id);
                    startActivity(travelsIntent);
                    break;
                case 3:
                    long travelsId = feed.getTargetId();
                    Intent travelsDetailIntent = new Intent(activity, TravelsDetailActivity.class);
                    travelsDetailIntent.putExtra("intent_travels_id", travelsId);
                    startActivity(travelsDetailIntent);
                    break;
                default:
                    Intent feedIntent = new Intent(activity, FeedDetailActivity.class);
                    // Unlike the other branches, this one sends the feed's own id rather than its
                    // target id.
                    feedIntent.putExtra("intent_id", feed.getId());
                    startActivity(feedIntent);
                    break;
            }
        }
    }

    @Override
    protected void onResult(int requestCode, Bundle data) {

    }

    /**
     * Opens the share popup for one feed: the text is the feed content, the image is the first
     * entry of getImgUrls, and the link is a fixed prefix followed by the feed id.
     */
    public void shareFeed(Feed feed) {
        SharePopupWindow sharePopup = new SharePopupWindow(activity);
        sharePopup.setChannels("1,2,3");
        // Stays empty when the image list is null or empty, so the popup gets an empty image url
        // instead of an index error.
        String url = "";
        if (feed.getImgUrls() != null && feed.getImgUrls().size() > 0) {
            url = feed.getImgUrls().get(0);
        }
        sharePopup.setShareContent("", feed.getContent(), url, "http://www.app.example/#!/feed?id=" + feed.getId());
        // Anchored to the activity's decor view at the bottom with zero offsets, so the popup
        // appears along the bottom edge of the window.
        sharePopup.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_feed_apply;
    }

    /**
     * Besides returning the adapter, keeps it in feedAdapter and registers this fragment for row,
     * follow and share clicks; without this step the handlers below would never be called.
     */
    @Override
    protected BaseRecyclerAdapter<Feed> createAdapter() {
        feedAdapter = new FeedAdapter2(activity, 2);
        feedAdapter.setFriendItemClickListener(this);
        feedAdapter.setItemClickListener(this);
        feedAdapter.setFeedShareClickListener(this);
        return feedAdapter;
    }

    @Override
    protected void setupListeners() {
        // Adds a vertical divider drawn with shape_list_item_divider between rows, then runs the
        // base setup; each call adds one more decoration.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(activity, R.drawable.shape_list_item_divider));
        recyclerView.addItemDecoration(dividerItemDecoration);
        super.setupListeners();
    }

    /**
     * Likes the tapped feed. The guards run in order: not logged in shows a toast and stops, an
     * already liked feed shows a toast and stops, a null row stops silently; only then is the like
     * request sent.
     */
    @Override
    public void onAdapterItemClick(View view, int position) {
        if (!checkLogin(true)) {
            ToastUtils.show(activity, "登录后才能点赞！");
            return;
        }
        if (feedAdapter.getItemAt(position) != null && feedAdapter.getItemAt(position).isLiked()) {
            ToastUtils.show(activity, "你已经点过赞了！");
            return;
        }
        final Feed feed = feedAdapter.getItemAt(position);
        if (feed == null) {
            return;
        }
        //noinspection ConstantConditions
        subscriptions.add(
                FeedRequests
                        .likeFeed(feed.getId())
                        .subscribe(new ResultSubscriber() {
                            @Override
                            public void onSuccess(Object data) {
                                // The success payload is cast to String and passed on; the message
                                // text itself is not used.
                                onMessage((String) data);
                            }

                            public void onMessage(String message) {
                                // Updates the captured Feed object in place, so a like count of 5
                                // becomes 6 and the row shows as liked without reloading;
                                // notifyDataSetChanged then redraws every row.
                                feed.setIsLiked(true);
                                feed.setLikeCount(feed.getLikeCount() + 1);
                                feedAdapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onFailed(Throwable throwable) {
                                // Shows the toast with the application context and leaves the feed
                                // unchanged, so the user can tap again to retry.
                                ToastUtils.show(App.getContext(), "点赞失败,请稍后重试");
                            }
                        })
        );
    }

    /**
     * Opens the feed's own detail screen by feed id without looking at its type; a null row is
     * ignored.
     */
    @Override
    public void onAdapterItemClickTwo(View view, int position) {
        Feed feed = feedAdapter.getItemAt(position);
        if (feed != null) {
            Intent intent = new Intent(activity, FeedDetailActivity.class);
            intent.putExtra("intent_id", feed.getId());
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Shares the feed at position through shareFeed; unlike liking and following, sharing needs no
     * login check.
     */
    @Override
    public void onFeedShareItemClick(View view, int position) {
        Feed feed = feedAdapter.getItemAt(position);
        if (feed != null) {
            shareFeed(feed);
        }
    }

    /**
     * Toggles following of the feed's author. A false checkLogin stops without a toast; an author
     * id equal to the logged-in uid shows a toast and stops; otherwise a followed author is
     * unfollowed and any other author is followed.
     */
    @Override
    public void onFriendItemApplyClick(View view, final int position) {
        if (!checkLogin(true)) {
            return;
        }
        Feed feed = feedAdapter.getItemAt(position);
        if (feed != null) {
            if (feed.getUserId() == App.getInstance().getLoginUid()) {
                ToastUtils.show(activity, "不能关注自己！");
                return;
            }

            if (feed != null) {
                if (feed.isFollowed()) {
                    unfollowUser(feed.getUserId(), position);
                } else {
                    followUser(feed.getUserId(), position);
                }
            }
        }
    }

    /**
     * Sends the unfollow request; on success the row at the position captured at click time is
     * marked unfollowed through the adapter, and on failure only a toast appears and the follow
     * state stays as it was.
     */
    private void unfollowUser(long userId, final int position) {
        subscriptions.add(
                FeedRequests
                        .cancelFriend(userId)
                        .subscribe(new ResultSubscriber() {
                            @Override
                            public void onSuccess(Object data) {
                                onMessage((String) data);
                            }

                            public void onMessage(String message) {
                                ToastUtils.show(activity, "取消关注成功");
                                feedAdapter.updateFollowState(position, false);
                            }

                            @Override
                            public void onFailed(Throwable throwable) {
                                ToastUtils.show(activity, "取消关注失败");
                            }
                        })
        );
    }

    /**
     * Same flow as unfollowUser but through applyFriend; success marks the row at position as
     * followed, failure only shows a toast.
     */
    private void followUser(long userId, final int position) {
        subscriptions.add(
                FeedRequests
                        .applyFriend(userId)
                        .subscribe(new ResultSubscriber() {
                            @Override
                            public void onSuccess(Object data) {
                                onMessage((String) data);
                            }

                            public void onMessage(String message) {
                                ToastUtils.show(activity, "关注成功");
                                feedAdapter.updateFollowState(position, true);
                            }

                            @Override
                            public void onFailed(Throwable throwable) {
                                ToastUtils.show(activity, "关注失败");
                            }
                        })
        );
    }

    /**
     * Requests the page at pageIndex with App.pageSize items and passes the list to showData;
     * failures go to the base class's handleError.
     */
    @Override
    protected void loadData() {
        subscriptions.add(
                FeedLogic
                        .fetchFeeds(pageIndex, App.pageSize)
                        .subscribe(new ResultSubscriber() {
                            @Override
                            public void onSuccess(Object data) {
                                // The raw List is forwarded unchecked, so its elements are treated
                                // as Feed without a type check.
                                onFeedList((List) data);
                            }

                            public void onFeedList(List<Feed> feeds) {
                                showData(feeds);
                            }

                            @Override
                            public void onFailed(Throwable throwable) {
                                handleError(throwable);
                            }
                        })

        );
    }
}
