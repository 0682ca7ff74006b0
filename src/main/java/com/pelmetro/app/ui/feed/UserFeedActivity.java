/*
 * Shows the feeds of another user, given by intent_target_user_id, with pull-to-refresh and paging
 * when the list footer scrolls into view. initUser checks the id, sends the signed-in user's own
 * id on to MyFeedActivity, and reloads when the id changes. onRefreshStart dispatches an Intent
 * carrying the page and user to FeedLogic.actionMyFeed, naming action 174 for success and 175 for
 * failure; these return through onDataReceived, using the registration made in initView.
 * onFeedsLoaded merges each page into the adapter and sets its footer state, which
 * onScrollStateChange reads to decide whether to fetch the next page.
 */
package com.pelmetro.app.ui.feed;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelmetro.app.R;
import com.pelmetro.app.adapter.FeedAdapter;
import com.pelmetro.app.base.BaseActivity;
import com.pelmetro.app.core.App;
import com.pelmetro.app.entity.Feed;
import com.pelmetro.app.logic.FeedLogic;
import com.pelmetro.app.ui.event.EventDetailActivity;
import com.pelmetro.app.ui.travels.TravelsDetailActivity;
import com.pelmetro.app.ui.user.MyFeedActivity;
import com.pelmetro.app.ui.video.VideoDetailActivity;
import com.pelmetro.app.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class UserFeedActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private FeedAdapter adapter;
    private ListView feedListView;
    private long targetUserId;

    private void onFeedsLoaded(Bundle data){
        emptyLayout.setErrorType(4);
        finishRefresh();

        List<Feed> feeds = data.getParcelableArrayList("data_list");

        if(pageIndex == 0) {
            adapter.clearData();
        }

        // State is 0 when nothing is loaded at all, 2 when this page is empty or shorter than
        // getPageSize(), else 1; with a page size of 10, 4 new items give 2, 10 give 1, and 0
        // items into an empty adapter give 0.
        int p = feeds.size() + adapter.getCount() == 0 ? 0 : (feeds.size() == 0 || feeds.size() < getPageSize() ? 2 : 1);

        adapter.setState(p);
        adapter.addData(feeds);

        // If only the extra view remains, an auto-loading screen shows error type 3; otherwise the
        // state is reset to 0 and the list redrawn.
        if(adapter.getCount() == 1) { // only extra view
            if(isAutoLoad()) {
                emptyLayout.setErrorType(3);
            } else {
                adapter.setState(0);
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void initUser() {
        Intent i = getIntent();
        long targetId = i.getLongExtra("intent_target_user_id", 0);

        // An id of 0 also covers a missing extra, since 0 is the default passed to getLongExtra.
        if(targetId == 0) {
            ToastUtils.show(context, "无效的用户ID!");
            finish();
        }

        if(checkLogin(false)) {
            if(targetId == App.getInstance().getLoginUid()) {
                startActivity(new Intent(context, MyFeedActivity.class));
                finish();
            }
        }

        // Reloading only on a changed id keeps onNewIntent with the same user from fetching again.
        if(targetId != targetUserId) {
            targetUserId = targetId;
            reload(true);
        }
    }

    private void initViews() {
        feedListView = (ListView) findViewById(R.id.listView);
        initClickView(R.id.btn_back);

        // setListView runs before setupAdapter and the scroll listener, which work on listView
        // rather than feedListView.
        setListView(feedListView);
        initClickView(R.id.btn_back);
        setTitleText(R.id.tv_title,"个人动态",R.color.text_header);

        initRefreshLayout(R.id.swiperefreshlayout);
        initEmptyLayout(R.id.error_layout);
        setupAdapter();
        listView.setOnScrollListener(this);
    }

    private void setupAdapter() {
        // An existing adapter is reattached as is; only a new one sets the initial error type and,
        // when refreshable, refreshState 0.
        if(adapter != null) {
            listView.setAdapter(adapter);
            emptyLayout.setErrorType(4);
        } else {
            adapter = new FeedAdapter(context);
            listView.setAdapter(adapter);

            if (isRefreshable()) {
                emptyLayout.setErrorType(2);
                refreshState = 0;
            } else {
                emptyLayout.setErrorType(4);
            }
        }

        listView.setOnItemClickListener(this);

        // A lastErrorState of -1 means none is stored; any other value overrides the type chosen
        // above.
        if(lastErrorState != -1) {
            emptyLayout.setErrorType(lastErrorState);
        }
    }

    @Override
    protected void onScrollStateChange(AbsListView absListView, int scrollState) {
        if(adapter == null || adapter.getCount() == 0) {
            return;
        }

        if(refreshState == 2 || refreshState == 1) { // is loading, return
            return;
        }

        boolean isMobilePortrait = false;

        try {
            // true when the footer view is the last visible item
            int position = absListView.getPositionForView(adapter.getFooterView());
            isMobilePortrait = (position == absListView.getLastVisiblePosition());
        } catch (Exception e) {
        }

        if(refreshState == 0 && isMobilePortrait) {
            // Only adapter states 1 and 5 allow paging; pageIndex is raised before reload so the
            // request built in onRefreshStart asks for the next page, and refreshState 2 blocks
            // further triggers while it stays set.
            if (adapter.getState() == 1 || adapter.getState() == 5) {
                pageIndex++;
                refreshState = 2;
                reload(false);

                adapter.setFooterViewLoading();
            }
        }
    }

    @Override
    protected void onDataReceived(int action, Bundle bundle){
        switch (action) {
            case 174:
                onFeedsLoaded(bundle);
                break;
            case 175:
                finishRefresh();
                // A failed page rolls pageIndex back so the next scroll asks for the same page
                // again; page 0 stays 0.
                if (pageIndex > 0) {
                    pageIndex--;
                }
                break;
        }
    }

    @Override
    protected void onRefreshStart() {
        Intent i = new Intent(FeedLogic.actionMyFeed);
        // These notice ids must match those registered in initView and handled in onDataReceived.
        i.putExtra("intent_notice_id_success", 174);
        i.putExtra("intent_notice_id_failed", 175);
        i.putExtra("intent_target_user_id", targetUserId);
        i.putExtra("intent_page_index", pageIndex);
        i.putExtra("intent_page_size", getPageSize());

        dispatchIntent(i);
    }

    @Override
    protected void initView() {
        App.getInstance().registerActivityEvents(this, 174, 175);
    }

    @Override
    protected void release() {
        App.getInstance().unregisterActivity(this);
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
        setContentView(R.layout.activity_user_feed);

        initViews();
        initUser();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Feed feed = adapter.getItemAt(position);
        if(feed != null) {
            switch(feed.getType()) {
                case 1:
                {
                    long eventId = feed.getTargetId();

                    Intent i = new Intent(context, EventDetailActivity.class);
                    i.putExtra("intent_event_id", eventId);

                    startActivity(i);

                    break;
                }

                // Types 2 and 3 both open TravelsDetailActivity with the target id; type 1 opens
                // the event page, and every other type the video or feed page by content type.
                case 2:
                {
                    long travelsId = feed.getTargetId();

                    Intent i = new Intent(context, TravelsDetailActivity.class);
                    i.putExtra("intent_travels_id", travelsId);

                    startActivity(i);

                    break;
                }

                case 3:
                {
                    long postId = feed.getTargetId();

                    Intent i = new Intent(context, TravelsDetailActivity.class);
                    i.putExtra("intent_travels_id", postId);

                    startActivity(i);

                    break;
                }

                default:
                {
                    if(feed.getContentType() == 2) {
                        VideoDetailActivity.start(context,feed.getId());
                    } else {
                        Intent i = new Intent(context, FeedDetailActivity.class);
                        i.putExtra("intent_id", feed.getId());

                        startActivity(i);
                    }


                    break;
                }
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes initUser read the new extras instead of those from the first launch.
        setIntent(intent);

        initUser();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause( this );
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume( this );
    }
}
