/*
 * Lists the users who liked one post, page by page, and lets a logged-in user follow or unfollow
 * each of them from their row. onCreate reads the post id from saved state or the launch intent,
 * and it finishes before setting any layout when the id is 0. Requests go out through
 * dispatchIntent with notice ids 388/389 for the list and 340–343 for follow actions. initView
 * registers those ids, and onDataReceived sends each reply to its handler. Paging uses the
 * inherited pageIndex and refreshState: setupAdapter loads page 0, reaching the footer loads the
 * next page, and a failed load steps pageIndex back.
 */
package com.pelmetro.app.ui.feed;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelmetro.app.R;
import com.pelmetro.app.adapter.PostLikeUsersAdapter;
import com.pelmetro.app.base.BaseActivity;
import com.pelmetro.app.core.App;
import com.pelmetro.app.entity.User;
import com.pelmetro.app.listener.IItemClickListener;
import com.pelmetro.app.logic.FeedLogic;
import com.pelmetro.app.logic.FriendLogic;
import com.pelmetro.app.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 微驾圈点赞用户列表
 *
 */
public class FeedLikeUserActivity extends BaseActivity implements AdapterView.OnItemClickListener,
    IItemClickListener {

    private View contentView;
    private ListView listView;
    private PostLikeUsersAdapter userAdapter;
    /**
     * Non-zero once onCreate has passed its check. It is sent as "intent_id" in every list
     * request.
     */
    private long feedId;

    private void initViews() {
        contentView = findViewById(R.id.rl_page_content);
        listView = (ListView) findViewById(R.id.listView);

        setTitleText(R.id.tv_title, "给赞的人", R.color.text_header);
        initClickView(R.id.btn_back);

        // 拉动刷新
        setListView(listView);
        // 初始化刷新组件
        initRefreshLayout(R.id.swiperefreshlayout);
        // 初始化EmptyLayout
        initEmptyLayout(R.id.error_layout);
        // 设置适配器
        setupAdapter();

        listView.setOnScrollListener(this);
    }

    private void setupAdapter() {
        // An existing adapter is only reattached. A new adapter gets its click listener and, when
        // isRefreshable() is true, a first load with refreshState set to 0.
        if (userAdapter != null) {
            listView.setAdapter(userAdapter);
            // 设置默认不显示正在加载
            emptyLayout.setErrorType(4);
        } else {
            userAdapter = new PostLikeUsersAdapter(context);
            listView.setAdapter(userAdapter);

            userAdapter.setItemClickListener(this);
            // 设置空置显示正在加载
            if (isRefreshable()) {
                emptyLayout.setErrorType(2);
                refreshState = 0;
                reload(false);
            } else {
                emptyLayout.setErrorType(4);
            }
        }
        listView.setOnItemClickListener(this);
        // Any saved error state other than -1 replaces the type chosen above.
        if (lastErrorState != -1) { // 可能被修改过，被回复初始值
            emptyLayout.setErrorType(lastErrorState);
        }
    }

    // 滚动到底
    @Override
    protected void onScrollStateChange(AbsListView view, int scrollState) {
        // 避免重复加载
        if (userAdapter == null || userAdapter.getCount() == 0
            || refreshState == 2
            || refreshState == 1) {
            // While refreshState is 2, set below while a page loads, further scroll events are
            // ignored, so a page is not asked for twice.
            return;
        }
        boolean isLastItemVisible = false;
        try {
            isLastItemVisible =
                view.getPositionForView(userAdapter.getFooterView()) == view
                    .getLastVisiblePosition();
        } catch (Exception e) {
        }
        if (refreshState == 0 && isLastItemVisible) { // 滚动到底了
            if (userAdapter.getState() == 1
                || userAdapter.getState() == 5) {
                // pageIndex goes up before the load reads it, and case 389 lowers it again on
                // failure. Only adapter states 1 and 5, meaning the last page was full, allow this
                // step.
                pageIndex++;
                refreshState = 2;
                reload(false);
                userAdapter.setFooterViewLoading();
            }
        }
    }

    @Override
    protected void onDataReceived(int requestCode, Bundle bundle) {
        switch (requestCode) {
            case 388:
                onUserListLoaded(bundle);
                break;
            case 389:
                finishRefresh();
                // This stops pageIndex from going below 0 when page 0 fails.
                if (pageIndex > 0) {
                    pageIndex--;
                }
                break;
            case 340:
                onFollowSuccess(bundle);
                break;
            case 341:
                ToastUtils.show(context, "关注失败");
                break;
            case 342:
                onUnfollowSuccess(bundle);
                break;
            case 343:
                ToastUtils.show(context, "取消关注失败");
                break;
            default:
                break;
        }
    }

    /**
     * Page 0 clears the old rows first. With a page size of 10, 10 users give state 1 and paging
     * goes on, 3 users give state 2 and paging stops, and nothing at all gives state 0.
     */
    private void onUserListLoaded(Bundle bundle) {
        emptyLayout.setErrorType(4);
        finishRefresh();
        List<User> result = bundle.getParcelableArrayList("data_list");

        if (pageIndex == 0) { // 新数据
            userAdapter.clearData();
        }

        // 数据状态管理
        int loadState;
        if (userAdapter.getCount() + result.size() == 0) {
            loadState = 0;
        } else if (result.size() == 0 || result.size() < getPageSize()) {
            loadState = 2;
            userAdapter.notifyDataSetChanged();
        } else {
            loadState = 1;
        }
        userAdapter.setState(loadState);
        userAdapter.addData(result);

        // 默认显示正在加载
        if (userAdapter.getCount() == 1) {
            if (isAutoLoad()) {
                emptyLayout.setErrorType(3);
            } else {
                userAdapter.setState(0);
                userAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 取消关注操作
     */
    private void requestUnfollow(long targetUserId, int requestId) {
        // Notice 342 or 343 comes back with the same position, so onUnfollowSuccess can update
        // that row.
        Intent intent = new Intent(FriendLogic.actionFriendCancel);
        intent.putExtra("intent_target_user_id", targetUserId);
        intent.putExtra("intent_notice_id_success", 342);
        intent.putExtra("intent_notice_id_failed", 343);
        intent.putExtra("intent_position", requestId);
        dispatchIntent(intent);
    }

    /**
     * 请求关注
     * @param targetUserId
     * @param requestId
     */
    private void requestFollow(long targetUserId, int requestId) {
        Intent intent = new Intent(FriendLogic.actionFriendApply);
        intent.putExtra("intent_target_user_id", targetUserId);
        intent.putExtra("intent_notice_id_success", 340);
        intent.putExtra("intent_notice_id_failed", 341);
        intent.putExtra("intent_position", requestId);
        dispatchIntent(intent);
    }

    /**
     * 关注成功
     * @param bundle
     */
    private void onFollowSuccess(Bundle bundle) {
        ToastUtils.show(context, "关注成功");
        int position = bundle.getInt("intent_position", -1);
        // Follow state is kept as an int here. onAdapterItemClick treats 1 as followed and any
        // other value as not followed.
        userAdapter.setFollowed(position, 1);
    }

    /**
     * 取消关注成功
     * @param bundle
     */
    private void onUnfollowSuccess(Bundle bundle) {
        ToastUtils.show(context, "取消关注成功");
        int position = bundle.getInt("intent_position", -1);
        userAdapter.setFollowed(position, 0);
    }

    @Override
    protected void onRefreshStart() {
        // Every page request carries the same feedId, plus the current pageIndex and page size.
        Intent intent = new Intent(FeedLogic.actionFeedLikeList);
        intent.putExtra("intent_id", feedId);
        intent.putExtra("intent_page_index", pageIndex);
        intent.putExtra("intent_page_size", getPageSize());
        intent.putExtra("intent_notice_id_success", 388);
        intent.putExtra("intent_notice_id_failed", 389);
        dispatchIntent(intent);
    }

    @Override
    protected void initView() {
        // 初始化相关Activity事件
        App.getInstance().registerActivityEvents(
            this,
            388,
            389,
            340,
            341,
            342,
            343
        );
    }

    @Override
    protected void release() {
        App.getInstance().unregisterActivity(this);
    }

    @Override
    public void onAdapterItemClick(View view, int position) {

        // When login fails, nothing else happens. Otherwise getFollowed() == 1 sends an unfollow
        // and any other value sends a follow, with the position sent along for the reply.
        if (!super.checkLogin(true)) {// 未登录
            return;
        } else {
            User user = userAdapter.getItemAt(position);
            if (user != null) {
                if (user.getFollowed() == 1) {//已关注
                    requestUnfollow(user.getId(), position); //进行取消关注
                } else {//未关注，进行关注
                    requestFollow(user.getId(), position);
                }
            }

        }
    }

    @Override
    public void onAdapterItemClickTwo(View view, int position) {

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
        // The id comes from saved state under "intent_id" when present, otherwise from the launch
        // intent (also on recreation). Either way it stays 0 when missing.
        if (savedInstanceState != null && savedInstanceState.containsKey("intent_id")) {
            feedId = savedInstanceState.getLong("intent_id");
        } else {
            Intent intent = getIntent();
            long postId = intent.getLongExtra("intent_id", 0);
            this.feedId = postId;
        }

        // Finishing and returning before setContentView means initViews never runs and no list
        // request is sent.
        if (feedId == 0) {
            ToastUtils.show(context, "无效的动态");
            finish();
            return;
        }
        setContentView(R.layout.activity_feed_like_user);
        initViews();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        User user = userAdapter.getItemAt(position);
        if (user != null) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The analytics pause and resume calls are paired across onPause and onResume.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
