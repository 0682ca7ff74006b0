/*
 * Shows feed topics in a grid and opens a topic's detail screen when one is tapped. initData wires
 * the empty layout, the refresh layout and the grid, then calls onLoadEmpty for the first load.
 * onLoadEmpty requests topics through FeedLogic and, on a non-empty result, builds a TopicAdapter
 * that onItemClick later reads from. Every result path, whether success, empty or failure, ends
 * with resetRefresh.
 */
package com.pelmetro.app.ui.selection;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.pelmetro.app.R;
import com.pelmetro.app.adapter.TopicAdapter;
import com.pelmetro.app.base.BaseFragment;
import com.pelmetro.app.entity.FeedTopic;
import com.pelmetro.app.logic.FeedLogic;
import com.pelmetro.app.net.ResultSubscriber;
import com.pelmetro.app.ui.feed.FeedTopicDetailActivity;
import com.pelmetro.app.utils.MiscUtils;

import java.util.List;

/**
 * Description : 所有话题
 */
public class SelectionTopicListFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private GridView gridView;
    /**
     * Null until the first non-empty load; no click can arrive before that, because the grid has
     * no adapter and so no items.
     */
    private ListAdapter listAdapter;

    @Override
    protected void onResult(int requestCode, Bundle data) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_allfeed_list;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        initEmptyLayout(R.id.error_layout);
        initRefreshLayout(R.id.swiperefreshlayout);
        gridView = (GridView) findView(R.id.gridview_feed);
        // Horizontal spacing of 5 dp, converted to pixels by MiscUtils.dpToPx.
        gridView.setHorizontalSpacing(MiscUtils.dpToPx(activity, 5.0F));
        gridView.setOnItemClickListener(this);
        onLoadEmpty();
    }

    private void showTopics(List<FeedTopic> topics) {
        // A new TopicAdapter replaces the previous one on each successful load, so a refresh shows
        // only the latest list.
        listAdapter = new TopicAdapter(topics, activity);
        gridView.setAdapter(listAdapter);
    }

    @Override
    protected void onLoadEmpty() {
        super.onLoadEmpty();
        subscriptions.add(
                FeedLogic.fetchFeedTopics(0)
                        .subscribe(new ResultSubscriber() {
                            @Override
                            public void onSuccess(Object data) {
                                onTopicList((List) data);
                            }

                            public void onTopicList(List<FeedTopic> topicList) {
                                // A null or empty list takes the else branch; only a list with at
                                // least one topic replaces the grid's adapter, so an empty reply
                                // leaves the previous adapter in place.
                                if (topicList != null && topicList.size() > 0) {
                                    emptyLayout.setErrorType(4);
                                    showTopics(topicList);
                                    resetRefresh();
                                } else {
                                    // 没有数据
                                    emptyLayout.setErrorType(3);
                                    resetRefresh();
                                }
                            }

                            @Override
                            public void onFailed(Throwable throwable) {
                                handleError(throwable);
                                resetRefresh();
                            }
                        })
        );
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Looks up the topic through listAdapter at the tapped position and opens
     * FeedTopicDetailActivity with its id; a null item is ignored.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FeedTopic topic = (FeedTopic) listAdapter.getItem(position);
        if (topic != null) {
            FeedTopicDetailActivity.start(activity, topic.getId());
        }
    }
}
