/*
 * Shows a paged list of recommended users, each with a follow/unfollow control. Paging state is
 * inherited from BaseActivity: pageIndex, refreshState, reload and emptyLayout. onRefreshStart
 * requests the current page through UserLogic.actionUserRecommend, and the answer arrives as event
 * 24 with the list or event 25, which only ends the refresh. Scrolling to the footer while idle
 * loads the next page. Follow actions carry the row position, which comes back with events 134 to
 * 137 so the adapter can update that row.
 */
package com.pelmetro.app.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelmetro.app.R;
import com.pelmetro.app.adapter.TalentAdapter2;
import com.pelmetro.app.base.BaseActivity;
import com.pelmetro.app.core.App;
import com.pelmetro.app.entity.Talent;
import com.pelmetro.app.listener.IFriendItemClickListener;
import com.pelmetro.app.logic.FriendLogic;
import com.pelmetro.app.logic.UserLogic;
import com.pelmetro.app.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * Implements IFriendItemClickListener so the adapter's follow button reports back here with the
 * row position.
 */
public class TalentListActivity extends BaseActivity implements IFriendItemClickListener {

    private ListView talentListView;

    private TalentAdapter2 adapter;

    @Override
    protected void onDataReceived(int requestCode, Bundle data) {
        switch (requestCode) {
            // The six codes here must match those registered in initView.
            case 24:
                onListLoaded(data);
                break;
            case 25:
                finishRefresh();
                break;
            case 134:
                onFollowed(data);
                break;
            case 135:
                ToastUtils.show(context, "关注失败");
                break;
            case 136:
                onUnfollowed(data);
                break;
            case 137:
                ToastUtils.show(context, "取消关注失败");
                break;
            default:
                break;
        }
    }

    /**
     * The position rides along in the intent so the reply event can tell the adapter which row to
     * update.
     */
    private void unfollowUser(long userId, int position) {
        Intent intent = new Intent(FriendLogic.actionFriendCancel);
        intent.putExtra("intent_target_user_id", userId);
        intent.putExtra("intent_notice_id_success", 136);
        intent.putExtra("intent_notice_id_failed", 137);
        intent.putExtra("intent_position", position);
        dispatchIntent(intent);
    }

    private void onListLoaded(Bundle data) {
        emptyLayout.setErrorType(4);
        finishRefresh();
        List<Talent> lisTalents = data.getParcelableArrayList("data_list");
        // Page 0 means a fresh load, so old rows are cleared and the new page replaces them
        // instead of being appended.
        if (pageIndex == 0) {
            adapter.clearData();
        }
        int state;
        // The state is 0 when there is nothing at all, 2 when the page is short and no more pages
        // remain, and 1 when more may follow. If getPageSize() is 20, a page of 20 gives 1 and a
        // page of 7 gives 2.
        if (adapter.getCount() + lisTalents.size() == 0) {
            state = 0;
        } else if (lisTalents.size() == 0 || lisTalents.size() < getPageSize()) {
            state = 2;
            adapter.notifyDataSetChanged();
        } else {
            state = 1;
        }
        adapter.setState(state);
        adapter.addData(lisTalents);
        // When the adapter holds exactly one item, auto-load mode sets the empty layout to 3;
        // otherwise the adapter is forced to state 0.
        if (adapter.getCount() == 1) {
            if (isAutoLoad()) {
                emptyLayout.setErrorType(3);
            } else {
                adapter.setState(0);
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void followUser(long userId, int position) {
        Intent intent = new Intent(FriendLogic.actionFriendApply);
        intent.putExtra("intent_target_user_id", userId);
        intent.putExtra("intent_notice_id_success", 134);
        intent.putExtra("intent_notice_id_failed", 135);
        intent.putExtra("intent_position", position);
        dispatchIntent(intent);
    }

    private void onUnfollowed(Bundle data) {
        ToastUtils.show(context, "已取消关注");
        // The position echoed back from followUser/unfollowUser picks the row; -1 is used when the
        // reply lacks it.
        int position = data.getInt("intent_position", -1);
        adapter.setFollowed(position, false);
    }

    private void onFollowed(Bundle data) {
        int position = data.getInt("intent_position", -1);
        adapter.setFollowed(position, true);
    }

    private void initViews() {
        talentListView = (ListView) findViewById(R.id.listView);
        initClickView(R.id.btn_back);
        setListView(talentListView);
        initRefreshLayout(R.id.swiperefreshlayout);
        initEmptyLayout(R.id.error_layout);
        setupAdapter();
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Talent talent = adapter.getItemAt(position);
                if (talent != null) {
                    Intent intent = new Intent(context, UserSpaceActivity.class);
                    intent.putExtra("intent_target_user_id", talent.getId());
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * An existing adapter is reattached as is. A new one is created, given this listener and, if
     * refreshable, triggers the first load. A saved lastErrorState then overrides the empty
     * layout.
     */
    private void setupAdapter() {
        if (adapter != null) {
            listView.setAdapter(adapter);
            emptyLayout.setErrorType(4);
        } else {
            adapter = new TalentAdapter2(context);
            listView.setAdapter(adapter);
            adapter.setListener(this);
            if (isRefreshable()) {
                emptyLayout.setErrorType(2);
                // refreshState is reset to 0 before the first reload(true).
                refreshState = 0;
                reload(true);
            } else {
                emptyLayout.setErrorType(4);
            }
        }
        if (lastErrorState != -1) {
            emptyLayout.setErrorType(lastErrorState);
        }
    }

    @Override
    protected void onScrollStateChange(AbsListView view, int scrollState) {
        // No paging happens on an empty list or while a load is underway; this method itself sets
        // refreshState to 2 before paging.
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        if (refreshState == 2 || refreshState == 1) {
            return;
        }
        boolean scrollEnd = false;
        try {
            // The end of the list is reached when the footer is the last visible row;
            // getPositionForView can throw if the footer is not attached, which counts as not at
            // the end.
            if (view.getPositionForView(adapter.getFooterView()) == view
                    .getLastVisiblePosition())
                scrollEnd = true;
        } catch (Exception e) {
            scrollEnd = false;
        }
        // The next page is fetched only when idle, at the footer, and while the adapter state is 1
        // or 5.
        if (refreshState == 0 && scrollEnd
                && (adapter.getState() == 1
                || adapter.getState() == 5)) {
            // pageIndex is increased before reload so that onRefreshStart requests the next page
            // rather than the current one.
            pageIndex++;
            refreshState = 2;
            reload(false);
            adapter.setFooterViewLoading();
        }

    }

    @Override
    protected void onRefreshStart() {
        Intent intent = new Intent(UserLogic.actionUserRecommend);
        // pageIndex and getPageSize() together select which slice of recommended users the server
        // returns.
        intent.putExtra("intent_page_index", this.pageIndex);
        intent.putExtra("intent_page_size", this.getPageSize());
        dispatchIntent(intent);
    }

    @Override
    protected void initView() {
        App.getInstance().registerActivityEvents(this, new int[]{24,
                25,
                134,
                135,
                136,
                137});
    }

    @Override
    protected void release() {
        App.getInstance().unregisterActivity(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                this.finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_talent_list);
        this.setTitleText(R.id.tv_title, "推荐达人", R.color.text_header);
        initViews();
    }

    @Override
    public void onFriendItemApplyClick(View view, int position) {
        // Following requires login. The talent's current followed flag chooses between follow and
        // unfollow, so one button toggles the state.
        if (checkLogin(true)) {
            Talent talent = adapter.getItemAt(position);
            if (talent != null) {
                if (talent.isFollowed()) {
                    unfollowUser(talent.getId(), position);// 取消关注
                } else {
                    followUser(talent.getId(), position);
                }
            }
        }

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
}
