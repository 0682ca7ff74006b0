/*
 * Shows a driving club's posts as a paged list, requested through DrivingClubLogic's post-list
 * action with the club id, pageIndex, page size and notice ids 300 and 301. handleArguments sends
 * the success notice to onPostsLoaded, which merges and sorts the page, and the failure notice to
 * a rollback of pageIndex. A tap opens PostDetailActivity for that post, and MobclickAgent is told
 * of page start and end on resume and pause.
 */
package com.pelmetro.app.ui.drivingclub;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;

import com.pelmetro.app.R;
import com.pelmetro.app.adapter.PostAdapter;
import com.pelmetro.app.base.BaseListAdapter;
import com.pelmetro.app.base.BaseListFragment;
import com.pelmetro.app.entity.Post;
import com.pelmetro.app.logic.DrivingClubLogic;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class DrivingClubDetailPostFragment extends BaseListFragment<Post> {

    // Extra data
    private long clubId;

    private void onPostsLoaded(Bundle bundle) {

        // The empty-layout reset and refresh completion happen before the data is read, so they
        // apply even when the reply adds nothing.
        emptyLayout.setErrorType(4);
        onRefreshComplete();

        List<Post> posts = bundle.getParcelableArrayList("data_list");

        // Page 0 clears the adapter, so a refresh replaces rather than appends.
        if (pageIndex == 0) {
            adapter.clearData();
        }

        // No items at all gives 0, a full page (at least getPageSize() posts) gives 1, and a short
        // page gives 2. For example, if getPageSize() returned 20, a reply of 20 posts would give
        // 1 and a reply of 5 would give 2.
        int state;
        if (adapter.getCount() + posts.size() == 0) {
            state = 0;
        } else if (posts.size() != 0 && posts.size() >= getPageSize()) {
            state = 1;
        } else {
            state = 2;
            adapter.notifyDataSetChanged();
        }
        adapter.setState(state);
        // The page is added with the false flag and then adapter.sort() runs on the merged list.
        adapter.addData(posts, false);
        adapter.sort();
        // Exactly one post after adding leads to one of two outcomes: error type 3 when
        // needCache() is true, otherwise adapter state 0 and a redraw.
        if (adapter.getCount() == 1) {
            if (needCache()) {
                emptyLayout.setErrorType(3);
            } else {
                adapter.setState(0);
                adapter.notifyDataSetChanged();
            }
        }
    }

    public static Fragment newInstance(int arguments) {
        DrivingClubDetailPostFragment fragment = new DrivingClubDetailPostFragment();
        return fragment;
    }

    @Override
    public BaseListAdapter<Post> createAdapter() {
        return new PostAdapter(activity);
    }

    @Override
    protected void handleArguments(int noticeId, Bundle bundle) {
        switch (noticeId) {
            case 300:
                onPostsLoaded(bundle);
                break;
            case 301:
                onRefreshComplete();
                // The failed page is rolled back so the next request repeats it, never going below
                // 0.
                if (pageIndex > 0) {
                    pageIndex--;
                }
                break;
        }
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // get_data extra data
        Bundle bundle = getArguments();
        clubId = bundle.getLong("intent_id", 0L);
        super.initView(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_post_listview;
    }

    // 请求车友会的帖子列表
    @Override
    protected void onNoRequest() {
        Intent intent = new Intent(DrivingClubLogic.actionGetDrivingClubPostList);
        intent.putExtra("intent_id", clubId);
        intent.putExtra("intent_page_index", pageIndex);
        intent.putExtra("intent_page_size", getPageSize());
        intent.putExtra("intent_notice_id_success", 300);
        intent.putExtra("intent_notice_id_failed", 301);
        dispatchIntent(intent);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Any exception while reading the item or starting the activity is printed, and the tap is
        // otherwise ignored.
        try {
            Post post = adapter.getItemAt(position);
            Intent intent = new Intent(activity, PostDetailActivity.class);
            intent.putExtra("intent_id", post.getId());
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ClubDetailPosts");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ClubDetailPosts");
    }
}
