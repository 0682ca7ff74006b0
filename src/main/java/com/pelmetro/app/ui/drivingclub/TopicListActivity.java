/*
 * Shows a ranked, paged list of topics and opens TopicDetailActivity for a tapped one. Each page
 * is requested through onRefreshStart with the current pageIndex and page size, and comes back as
 * event 318 or 319. Loading more on scroll raises pageIndex, marks refreshState as busy and goes
 * through reload. A failed page rolls pageIndex back, and renderTopics decides from each page's
 * size whether paging may continue.
 */
package com.pelmetro.app.ui.drivingclub;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelmetro.app.R;
import com.pelmetro.app.adapter.TopicListAdapter;
import com.pelmetro.app.base.BaseActivity;
import com.pelmetro.app.core.App;
import com.pelmetro.app.entity.Topic;
import com.pelmetro.app.logic.DrivingClubLogic;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 话题列表页面
 */
public class TopicListActivity extends BaseActivity implements
        AdapterView.OnItemClickListener {

    private ListView topicListView;
    private View contentView;

    private TopicListAdapter topicAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_topic_list);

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

    @Override
    protected void onScrollStateChange(AbsListView view, int scrollState) {
        if (topicAdapter == null || topicAdapter.getCount() == 0) return;
        // A refreshState of 1 or 2 means a request is running, so scroll events are ignored.
        if (refreshState == 2 || refreshState == 1)
            return;

        boolean scrollEnd = false;
        try {
            // True only when the footer is the last visible row; any exception counts as not at
            // the end.
            if (view.getPositionForView(topicAdapter.getFooterView()) == view
                    .getLastVisiblePosition())
                scrollEnd = true;
        } catch (Exception e) {
            scrollEnd = false;
        }

        if (refreshState == 0 && scrollEnd) {
            // Only states 1 and 5 allow another page; renderTopics sets 2 after a short page,
            // which stops paging.
            if (topicAdapter.getState() == 1 ||
                    topicAdapter.getState() == 5) {
                pageIndex++;
                refreshState = 2;
                // The incremented pageIndex is what onRefreshStart puts into the next page
                // request.
                reload(false);
                topicAdapter.setFooterViewLoading();
            }
        }
    }

    @Override
    protected void onDataReceived(int what, Bundle data) {
        switch (what) {

            case 318:
                renderTopics(data);
                break;

            case 319:
                // On failure the refresh indicator stops and the page index returns to the last
                // loaded page; loaded topics stay.
                if (pageIndex > 0) pageIndex--;
                finishRefresh();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onRefreshStart() {
        Intent intent = new Intent(DrivingClubLogic.actionGetTopicList);
        // pageIndex is 0 for the first load and is raised by onScrollStateChange for later pages.
        intent.putExtra("intent_page_index", pageIndex);
        intent.putExtra("intent_page_size", getPageSize());
        dispatchIntent(intent);
    }

    @Override
    protected void initView() {
        // 318 carries a topic page and 319 a failure; onDataReceived handles both.
        App.getInstance().registerActivityEvents(this, 318, 319);
    }

    @Override
    protected void release() {
        App.getInstance().unregisterActivity(this);
    }

    private void initViews() {
        contentView = findViewById(R.id.rl_page_content);

        topicListView = (ListView) findViewById(R.id.listView);

        setTitleText(R.id.tv_title, "热门话题", R.color.text_header);
        initClickView(R.id.btn_back);

        // setListView must run before setupAdapter, which works on the base class's listView.
        setListView(topicListView);
        initRefreshLayout(R.id.swiperefreshlayout);
        initEmptyLayout(R.id.error_layout);

        setupAdapter();

        // Universal Image Loader's PauseOnScrollListener pauses image loading while scrolling and
        // while flinging, and forwards each scroll event to this activity as its wrapped listener.
        listView.setOnScrollListener(new PauseOnScrollListener(App.getInstance().getImageLoader(), true, true, this));
    }

    private void setupAdapter() {
        if (topicAdapter != null) { // 仅刷新
            // Rank display is switched on for both a reused and a new adapter.
            topicAdapter.setShowRank(true);
            listView.setAdapter(topicAdapter);
            emptyLayout.setErrorType(4);
        } else {                     // 初始化
            topicAdapter = new TopicListAdapter(context);
            topicAdapter.setShowRank(true);
            listView.setAdapter(topicAdapter);

            if (isRefreshable()) {
                emptyLayout.setErrorType(2);
                refreshState = 0;
                // The first page is requested as soon as the adapter is set.
                reload(false);
            } else {
                emptyLayout.setErrorType(4);
            }
        }

        listView.setOnItemClickListener(this);

        if (lastErrorState != -1) emptyLayout.setErrorType(lastErrorState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_back:
                finish();
                break;

            default:
                break;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // No header is added to this list, so the position indexes the adapter directly; a null
        // item is ignored.
        Topic topic = topicAdapter.getItemAt(position);
        if (topic != null) {
            Intent intent = new Intent(context, TopicDetailActivity.class);
            intent.putExtra("intent_id", topic.getId());
            startActivity(intent);
        }
    }

    private void renderTopics(Bundle data) {
        emptyLayout.setErrorType(4);
        finishRefresh();

        List<Topic> topics = data.getParcelableArrayList("data_list");

        // Page 0 replaces the list; later pages append.
        if (pageIndex == 0) topicAdapter.clearData();

        int state;
        // Example with page size 20: 20 topics give state 1 so scrolling can fetch more, 12 give
        // state 2 and stop paging, and no topics on an empty list give state 0.
        if (topicAdapter.getCount() + topics.size() == 0) {
            state = 0;
        } else if (topics.size() == 0 || topics.size() < getPageSize()) {
            state = 2;
            topicAdapter.notifyDataSetChanged();
        } else {
            state = 1;
        }

        topicAdapter.setState(state);

        topicAdapter.addData(topics);

        // The checks below run only when the adapter count is exactly one after adding.
        if (topicAdapter.getCount() != 1) return;

        if (isAutoLoad()) { // 自动加载的情况
            emptyLayout.setErrorType(3);
        } else {
            // Without auto load, a count of one is handled like the empty case, state 0 with a
            // redraw.
            topicAdapter.setState(0);
            topicAdapter.notifyDataSetChanged();
        }
    }
}
