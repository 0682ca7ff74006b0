/*
 * Shows a grouped list of feed topics and returns the one the user taps to the screen that started
 * it. onCreate sets the layout, runs initViews to prepare the sticky-header list view and the
 * error layout, then calls loadTopics; a refresh calls loadTopics again. loadTopics fetches the
 * topics asynchronously and, when the result is not empty, stores it in topics and builds a
 * TopicHeaderAdapter through showTopics. onItemClick reads the tapped entry from topics, puts its
 * name and id into a result Intent and finishes.
 */
package com.pelmetro.app.ui.feed;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.pelmetro.app.R;
import com.pelmetro.app.adapter.TopicHeaderAdapter;
import com.pelmetro.app.base.BaseActivity;
import com.pelmetro.app.entity.FeedTopic;
import com.pelmetro.app.logic.FeedLogic;
import com.pelmetro.app.net.ResultSubscriber;
import com.pelmetro.app.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

import se.emilsjolander.stickylistheaders.ExpandableStickyListHeadersListView;

/**
 * 话题列表Activity，选中话题后把话题名称和ID返回给发布动态页面
 */
public class FeedTopicListActivity extends BaseActivity implements AdapterView.OnItemClickListener{
    private ExpandableStickyListHeadersListView topicListView;
    /**
     * onItemClick indexes this list by the clicked position, so it must be the same list the
     * adapter was built from; onSuccess assigns both from the one topicList.
     */
    List<FeedTopic> topics;
    private String topicName;
    private long topicId;

    WeakHashMap  <View,Integer> viewCache = new WeakHashMap<View, Integer>();

    /**
     * Passed to topicListView.setAnimExecutor in initViews; it adds no behaviour of its own.
     */
    class EmptyAnimExecutor implements ExpandableStickyListHeadersListView.IAnimationExecutor {
        @Override
        public void executeAnim(View target, int animType) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the MobclickAgent.onResume call in onResume for Umeng analytics.
        MobclickAgent.onPause( this );
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume( this );
    }

    /**
     * 适配器，使用StickyListHeaders扩展
     */
    private void showTopics( List<FeedTopic> topics ) {
        // A new adapter is built on every call, so a reload replaces the shown topics instead of
        // appending to them.
        TopicHeaderAdapter topicAdapter = new TopicHeaderAdapter(this, topics);
        topicListView.setAdapter(topicAdapter);
        topicListView.setOnItemClickListener(this);
    }


    /**
     * 获取话题列表
     */
    private void loadTopics(){
        // Cleared before the request, so a tap while loading, or after an empty or failed load,
        // reaches the empty-list toast in onItemClick instead of reading stale items.
        topics = new ArrayList<>();
        subscriptions.add(
                FeedLogic.fetchFeedTopics(1)
                        .subscribe(new ResultSubscriber<List<FeedTopic>>() {
                            @Override
                            public void onSuccess(List<FeedTopic> topicList) {
                                // A null or empty result keeps the previous adapter and only
                                // switches the error layout to type 3; a non-empty one sets type
                                // 4.
                                if (topicList != null && topicList.size() > 0) {
                                    FeedTopicListActivity.this.topics = topicList;
                                    showTopics(topicList);
                                    emptyLayout.setErrorType(4);
                                } else {
                                    emptyLayout.setErrorType(3);
                                }
                            }

                            @Override
                            public void onFailed(Throwable e) {
                                handleError(e);
                            }

                        })
        );
    }

    @Override
    protected void onDataReceived(int action, Bundle bundle){

    }

    @Override
    protected void onRefreshStart() {
        super.onRefreshStart();
        loadTopics();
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
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_list2);


        // initViews must run before loadTopics, since showTopics uses the topicListView it
        // assigns.
        initViews();

        loadTopics();
    }


    private void initViews() {
        initClickView(R.id.btn_back);
        setTitleText(R.id.tv_title,"话题列表",R.color.topic_white);

        topicListView = (ExpandableStickyListHeadersListView) findViewById(R.id.listview);
        topicListView.setDividerHeight(0);
        topicListView.setAnimExecutor(new FeedTopicListActivity.EmptyAnimExecutor());

        initEmptyLayout(R.id.error_layout);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if(topics.size() == 0|| topics == null) {
            ToastUtils.showAtBottom(this,"获取到的集合为空！");

        }else {
            // 获取话题名称，id;
            topicName = topics.get(position).getName();
            topicId = topics.get(position).getId();

            Intent intent = new Intent(this, FeedCreateActivity.class);
            // Each extra is optional: an empty name or an id of 0 is left out, so the receiver
            // must handle a missing key.
            if (!TextUtils.isEmpty(topicName)) {
                intent.putExtra( "ToplicName", topicName );
            }
            if (topicId != 0) {
                intent.putExtra( "ToplicId", topicId );
            }
            // The result code is 5, not RESULT_OK, so the calling screen has to test for 5 in its
            // onActivityResult.
            setResult( 5,intent );
            finish();
        }
    }

}
