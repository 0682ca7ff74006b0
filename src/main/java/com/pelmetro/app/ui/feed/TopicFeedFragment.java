/*
 * Shows a paged list of feeds for one topic and lets the user open, like and comment on them.
 * newInstance stores a type and an id in the arguments; loadData reads them and requests the
 * current page from FeedLogic2.getFeeds, and showData merges the result into the adapter and
 * toggles the empty views. FeedAdapter3 reports taps back through the IItemClickListener methods:
 * the first sends a like, the second opens ChatBoxActivity for a result, and onActivityResult adds
 * the returned comment to the feed at the returned position.
 */
package com.pelmetro.app.ui.feed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.view.View;

import com.pelmetro.app.R;
import com.pelmetro.app.adapter.FeedAdapter3;
import com.pelmetro.app.base.BaseRecyclerAdapter;
import com.pelmetro.app.base.BaseRecyclerViewFragment;
import com.pelmetro.app.core.App;
import com.pelmetro.app.entity.Feed;
import com.pelmetro.app.listener.IItemClickListener;
import com.pelmetro.app.logic.FeedLogic2;
import com.pelmetro.app.logic.FeedRequests;
import com.pelmetro.app.net.ResultSubscriber;
import com.pelmetro.app.ui.common.ChatBoxActivity;
import com.pelmetro.app.ui.video.VideoDetailActivity;
import com.pelmetro.app.utils.MiscUtils;
import com.pelmetro.app.utils.ToastUtils;

import java.util.List;

public class TopicFeedFragment extends BaseRecyclerViewFragment<Feed> implements IItemClickListener {

    private FeedAdapter3 feedAdapter;
    private int feedType;
    private long topicId;

    private NestedScrollView scrollView;

    private void likeFeed(final int position, final Feed feed) {
        // The position is captured with the request, and onSuccess marks the feed at that position
        // once the server accepts the like.
        subscriptions.add(FeedRequests.likeFeed(feed.getId()).subscribe(new ResultSubscriber<String>() {
            @Override
            public void onSuccess(String result) {
                markLiked(position, true);
            }

            @Override
            public void onFailed(Throwable e) {
                ToastUtils.show(activity, "点赞失败!");
            }
        }));
    }


    private boolean markLiked(int position, boolean liked) {
        try {
            Feed feed = adapter.getItemAt(position);
            // Only a feed not yet liked is changed, and its count rises by one whatever liked is;
            // any exception, such as one from getItemAt, is swallowed and yields false.
            if(feed != null && !feed.isLiked()) {
                feed.setIsLiked(liked);
                feed.setLikeCount(feed.getLikeCount() + 1);

                adapter.notifyDataSetChanged();

                return true;
            }
        } catch(Exception e) {
        }

        return false;
    }


    /**
     * The keys intent_type and intent_id must match what loadData reads back.
     */
    public static Fragment newInstance(int type, long id) {
        TopicFeedFragment fragment = new TopicFeedFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("intent_type", type);
        bundle.putLong("intent_id", id);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void openFeedTarget(int position, long id) {
        Feed feed = adapter.getItemAt(position);
        if(feed != null) {
            // Content type 2 goes to the video page; every other type opens FeedDetailActivity
            // with the feed id.
            if(feed.getContentType() == 2) {
                VideoDetailActivity.start(activity, feed.getId());
            } else {
                Intent i = new Intent(activity, FeedDetailActivity.class);
                i.putExtra("intent_id", feed.getId());

                startActivity(i);
            }
        }
    }

    @Override
    protected void onResult(int reqCode, Bundle result) {

    }

    @Override
    protected void initData(Bundle bundle) {
        super.initData(bundle);

        scrollView = (NestedScrollView) findView(R.id.scrollview);
        emptyLayout2.setPadding(0, MiscUtils.dpToPx(activity, 80.0F), 0, 0);
    }

    @Override
    protected void showData(List<Feed> data) {
        resetLoadState();

        // Page 0 starts from an empty adapter; a refresh also clears before adding, so later pages
        // are appended only when not refreshing.
        if (pageIndex == 0) {
            adapter.clear();
        }

        emptyLayout2.setErrorType(4);

        if (data != null) {
            if (isRefreshing) {
                adapter.clear();
                adapter.addAll(data);
                refreshLayout2.setCanLoadMore(true);
            } else {
                adapter.addAll(data);
            }

            // A page shorter than App.pageSize sets state 1 and a full page sets state 8; with a
            // page size of 10, 7 items give 1 and 10 give 8.
            adapter.setState(data.size() < App.pageSize ? 1 : 8, true);

            if(adapter.getItems().size() > 0) {
                scrollView.setVisibility(View.GONE);
                emptyLayout2.setErrorType(4);
                refreshLayout2.setVisibility(View.VISIBLE);
            } else {
                scrollView.setVisibility(View.VISIBLE);
                emptyLayout2.setErrorType(showEmptyError() ? 3 : 4);
            }
        } else {
            adapter.setState(1, false);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_topic_feed;
    }

    @Override
    protected BaseRecyclerAdapter<Feed> createAdapter() {
        feedAdapter = new FeedAdapter3(activity, 2);
        feedAdapter.setListener(this);

        return feedAdapter;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A position of -1, the default when the extra is absent, adds nothing; the request code
        // is not consulted here.
        if(resultCode == Activity.RESULT_OK && data != null) {
            String content = data.getStringExtra("intent_content");
            int position = data.getIntExtra("intent_position", -1);
            if(position != -1) {
                feedAdapter.addComment(position, content);
            }
        }
    }

    @Override
    public void onAdapterItemClick(View view, int position) {
        if(!checkLogin(true)) {
            ToastUtils.show(activity, "登录后才能点赞！");
        } else {
            // Already-liked feeds are refused here as well as in markLiked, so a second tap sends
            // no request.
            if (adapter.getItemAt(position) != null && adapter.getItemAt(position).isLiked()) {
                ToastUtils.show(activity, "你已经点过赞了！");
            } else {
                likeFeed(position, adapter.getItemAt(position));
            }
        }
    }

    @Override
    public void onAdapterItemClickTwo(View view, int position) {
        Feed feed = adapter.getItemAt(position);
        if(feed != null) {
            Intent i = new Intent(activity, ChatBoxActivity.class);
            i.putExtra("intent_id", feed.getId());
            // The position travels to ChatBoxActivity and back, so onActivityResult can find the
            // feed to add the comment to.
            i.putExtra("intent_position", position);

            startActivityForResult(i, 100);
        }
    }

    @Override
    public void onClick(View v) {



    }

    @Override
    protected void loadData() {
        Bundle bundle = getArguments();


        // Arguments are read on every load; without them topicId and feedType keep their previous
        // values, 0 at first.
        if(bundle != null) {
            topicId = bundle.getLong("intent_id");
            feedType = bundle.getInt("intent_type");

        }

        subscriptions.add(FeedLogic2.getFeeds(topicId, feedType, pageIndex, App.pageSize).subscribe(new ResultSubscriber<List<Feed>>() {
            @Override
            public void onSuccess(List<Feed> result) {
                showData(result);
            }

            @Override
            public void onFailed(Throwable e) {
                handleError(e);
            }
        }));
    }
}
