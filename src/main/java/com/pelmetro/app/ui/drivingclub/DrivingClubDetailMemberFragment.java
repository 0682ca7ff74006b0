/*
 * Shows a driving club's members in a grid whose footer pages in more members, 50 at a time,
 * through DrivingClubLogic's member action. initData reads the club id and builds the grid and
 * footer. It then installs an AutoLoadListener whose callback asks for the next page, and calls
 * cancelLoad, which attaches the adapter and, on first creation, requests page 0. onLoadEmpty
 * sends the request with notice ids 260 and 261, and onResult passes the reply to onMembersLoaded
 * or steps pageIndex back. pageIndex, refreshState and the adapter state are shared by these paths
 * and decide whether another page may be requested.
 */
package com.pelmetro.app.ui.drivingclub;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelmetro.app.R;
import com.pelmetro.app.adapter.ClubMemberAdapter3;
import com.pelmetro.app.base.BaseFragment;
import com.pelmetro.app.entity.ClubMember;
import com.pelmetro.app.listener.AutoLoadListener;
import com.pelmetro.app.logic.DrivingClubLogic;
import com.pelmetro.app.ui.user.UserSpaceActivity;
import com.pelmetro.app.utils.LogUtils;
import com.pelmetro.app.widget.GridViewWithHeaderAndFooter;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class DrivingClubDetailMemberFragment extends BaseFragment implements AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener {

    // Extra data
    private long clubId;

    private ClubMemberAdapter3 memberAdapter;

    private GridViewWithHeaderAndFooter memberGrid;
    private AutoLoadListener.AutoLoadCallBack autoLoadCallBack;
    private TextView loadMoreText;
    private ProgressBar loadMoreProgress;

    public static Fragment newInstance(int arguments) {
        DrivingClubDetailMemberFragment fragment = new DrivingClubDetailMemberFragment();
        return fragment;
    }

    @Override
    protected void onResult(int noticeId, Bundle bundle) {
        switch (noticeId) {
            case 260:
                onMembersLoaded(bundle);
                break;
            case 261:
                resetRefresh();
                // On failure the page counter is stepped back so the same page is requested again,
                // never going below 0.
                if (pageIndex > 0) {
                    pageIndex--;
                }
                break;
        }
    }

    private void onMembersLoaded(Bundle bundle) {

        // Stays 0 only when both the adapter and the reply are empty.
        int state = 0;
        emptyLayout.setErrorType(4);
        resetRefresh();

        List<ClubMember> members = bundle.getParcelableArrayList("data_list");

        // Page 0 replaces the current members, so the counts below then see only the new reply.
        if (pageIndex == 0) {
            memberAdapter.clearData();
        }

        // The branch is chosen from the counts and sets the footer text. Nothing at all shows
        // "暂无内容" and hides the spinner. A full page of 50 or more keeps the spinner with "加载中..."
        // and state 1, so a scroll may request another page. Fewer than 50 shows "已加载全部" with
        // state 2. For example, a reply of 50 gives state 1 and a reply of 12 gives state 2.
        if (memberAdapter.getCount() + members.size() == 0) {
            loadMoreText.setText("暂无内容");
            loadMoreProgress.setVisibility(View.GONE);
        } else if (members.size() != 0 && members.size() >= 50) {
            loadMoreText.setText("加载中...");
            loadMoreProgress.setVisibility(View.VISIBLE);
            state = 1;
        } else {
            state = 2;
            loadMoreText.setText("已加载全部");
            loadMoreProgress.setVisibility(View.GONE);
            memberAdapter.notifyDataSetChanged();
        }
        memberAdapter.setState(state);
        memberAdapter.addData(members);
        // An adapter that is still empty after adding sets error type 3 on the empty layout.
        if (memberAdapter.getCount() == 0) {
            emptyLayout.setErrorType(3);
        }
    }

    /**
     * An existing adapter is only reattached to the grid. Otherwise a new adapter is created,
     * refreshState is reset to 0 and the first page is requested. A saved lastErrorState other
     * than -1 then overrides the error type chosen above.
     */
    private void cancelLoad() {
        if (memberAdapter != null) {
            memberGrid.setAdapter(memberAdapter);
            emptyLayout.setErrorType(4);
        } else {
            memberAdapter = new ClubMemberAdapter3(activity);
            memberGrid.setAdapter(memberAdapter);
            emptyLayout.setErrorType(2);
            refreshState = 0;
            requestData(false);
        }
        if (lastErrorState != -1) {
            emptyLayout.setErrorType(lastErrorState);
        }
    }

    @Override
    protected void initData(Bundle bundle) {
        // get_data extra data
        Bundle data = getArguments();
        clubId = data.getLong("intent_id", 0L);

        initEmptyLayout(R.id.error_layout);
        initRefreshLayout(R.id.swiperefreshlayout);

        memberGrid = (GridViewWithHeaderAndFooter) findView(R.id.gv_members);

        // loadMoreText and loadMoreProgress live inside this footer, and they are the load-more
        // indicators that onMembersLoaded and the scroll paths update.
        View footLayout = View.inflate(activity, R.layout.load_more_list_footer, null);
        memberGrid.addFooterView(footLayout);
        loadMoreText = (TextView) footLayout.findViewById(R.id.text);
        loadMoreProgress = (ProgressBar) footLayout.findViewById(R.id.progressbar);

        autoLoadCallBack = new AutoLoadListener.AutoLoadCallBack() {
            @Override
            public void execute() {
                // A next page is requested only when refreshState is 0 and the adapter state is 1
                // or 5. pageIndex is advanced first so onLoadEmpty sends the new page number.
                // Setting refreshState to 2 blocks repeated calls from this callback while it
                // stays 2.
                if (refreshState == 0
                        && (memberAdapter.getState() == 1
                        || memberAdapter.getState() == 5)) {
                    pageIndex++;
                    refreshState = 2;
                    requestData(false);
                    loadMoreText.setText("加载中...");
                    loadMoreProgress.setVisibility(View.VISIBLE);
                }
            }
        };
        AutoLoadListener autoLoadListener = new AutoLoadListener(autoLoadCallBack);

        memberGrid.setOnScrollListener(autoLoadListener);

        cancelLoad();

        memberGrid.setOnItemClickListener(this);
    }

    // 请求车友会成员列表
    @Override
    protected void onLoadEmpty() {
        Intent intent = new Intent(DrivingClubLogic.actionGetDrivingClubMembers);
        intent.putExtra("intent_id", clubId);
        intent.putExtra("intent_page_index", pageIndex);
        // The fixed size of 50 matches the full-page test in onMembersLoaded.
        intent.putExtra("intent_page_size", 50);
        intent.putExtra("intent_notice_id_success", 260);
        intent.putExtra("intent_notice_id_failed", 261);
        dispatchIntent(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_driving_club_detail_member;
    }

    @Override
    protected void onFirstLoad() {
        super.onFirstLoad();
        onLoadEmpty();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Acts only on a non-empty adapter while refreshState is neither 1 nor 2. The end counts
        // as reached when the footer view's position equals the last visible position, and any
        // exception during that lookup counts as not at the end. The next-page rule then matches
        // the auto-load callback, and also switches the adapter's footer to loading.
        if (memberAdapter != null && memberAdapter.getCount() != 0 && refreshState != 2
                && refreshState != 1) {
            boolean scrollEnd = false;
            try {
                if (view.getPositionForView(memberAdapter.getFooterView()) == view.getLastVisiblePosition()) {
                    scrollEnd = true;
                } else {
                    scrollEnd = false;
                }
            } catch (Exception e) {
                scrollEnd = false;
            }
            LogUtils.logInfo("scrollEnd", scrollEnd + "");
            if (refreshState == 0 && scrollEnd
                    && (memberAdapter.getState() == 1
                    || memberAdapter.getState() == 5)) {
                pageIndex++;
                refreshState = 2;
                requestData(false);
                memberAdapter.setFooterViewLoading();
                loadMoreText.setText("加载中");
                loadMoreProgress.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ClubMember member = memberAdapter.getItemAt(position);
        // A position with no member is ignored, so no user space opens without a member id.
        if (member == null) {
            return;
        }
        Intent intent = new Intent(activity, UserSpaceActivity.class);
        intent.putExtra("intent_target_user_id", member.getMemberId());
        startActivity(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ClubDetailMembers");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ClubDetailMembers");
    }
}
