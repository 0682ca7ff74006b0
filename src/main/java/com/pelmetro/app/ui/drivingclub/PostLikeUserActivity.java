/*
 * Shows the paged list of users who liked one post and lets the signed-in viewer follow or
 * unfollow each of them from their row. onCreate reads the post id, and initViews and initAdapter
 * build the list and start the first load. onRefreshStart sends a page request, and the results
 * come back through onDataReceived under the event ids registered in initView. Scrolling to the
 * footer advances pageIndex, and a failed load rolls it back. Follow and unfollow taps send a
 * friend intent tagged with the row position, so the matching result updates that row's fan state.
 */
package com.pelmetro.app.ui.drivingclub;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelmetro.app.R;
import com.pelmetro.app.adapter.PostLikeUserAdapter2;
import com.pelmetro.app.base.BaseActivity;
import com.pelmetro.app.core.App;
import com.pelmetro.app.entity.PostLikeUser;
import com.pelmetro.app.listener.IItemClickListener;
import com.pelmetro.app.logic.DrivingClubLogic;
import com.pelmetro.app.logic.FriendLogic;
import com.pelmetro.app.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class PostLikeUserActivity extends BaseActivity implements AdapterView.OnItemClickListener,IItemClickListener{

    private ListView userListView;
    private PostLikeUserAdapter2 adapter;
    /**
     * Post whose likers are listed. It comes from saved state or the launching intent, and
     * onCreate closes the screen when it is 0.
     */
    private long postId;
    private View contentView;

    /**
     * Asks FriendLogic to follow userId. The intent names 340 and 341 as the success and failure
     * events, which initView registers and onDataReceived handles. It also carries the row
     * position, which handleFollowSuccess later reads back from the result Bundle.
     */
    private void sendFollowRequest(long userId,int pos) {
        Intent intent = new Intent(FriendLogic.actionFriendApply);
        intent.putExtra("intent_target_user_id", userId);
        intent.putExtra("intent_notice_id_success", 340);
        intent.putExtra("intent_notice_id_failed", 341);
        intent.putExtra("intent_position",pos);
        dispatchIntent(intent);
    }

    /**
     * Merges one page of likers into the adapter. Page 0 clears the old rows first, so a
     * pull-to-refresh replaces the list instead of appending to it. The footer state is chosen
     * from the combined count after that clear.
     */
    private void handleUserList(Bundle data){
        emptyLayout.setErrorType(4);
        finishRefresh();
        List<PostLikeUser> entityList = data.getParcelableArrayList("data_list");

        if (pageIndex == 0) {
            adapter.clearData();
        }

        // footer state: 0 empty, 1 more pages, 2 last page
        int state;
        // With a page size of 20: no rows at all gives 0; a page of 7 rows gives 2 (last page); a
        // full page of 20 rows gives 1, which lets onScrollStateChange ask for another page.
        if((adapter.getCount()+entityList.size())==0){
            state = 0;
        }else if (entityList.size() == 0 || entityList.size() < getPageSize()) {
            state = 2;
            adapter.notifyDataSetChanged();
        } else {
            state = 1;
        }

        adapter.setState(state);
        adapter.addData(entityList);
        if (adapter.getCount() == 1) {
            if (isAutoLoad()) {
                emptyLayout.setErrorType(3);
            } else {
                adapter.setState(0);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Mirror of sendFollowRequest for unfollowing, using 342 and 343 as the success and failure
     * events.
     */
    private void sendUnfollowRequest(long userId,int pos) {
        Intent intent = new Intent(FriendLogic.actionFriendCancel);
        intent.putExtra("intent_target_user_id", userId);
        intent.putExtra("intent_notice_id_success", 342);
        intent.putExtra("intent_notice_id_failed", 343);
        intent.putExtra("intent_position",pos);
        dispatchIntent(intent);
    }

    /**
     * Reads the row position back from the result Bundle, with -1 when it is absent, and clears
     * that row's fan state so the button reflects the unfollow.
     */
    private void handleUnfollowSuccess(Bundle data) {
        ToastUtils.show(context, "\u53d6\u6d88\u5173\u6ce8\u6210\u529f");
        int pos = data.getInt("intent_position",-1);
        adapter.setFansState(pos,false);
    }

    private void handleFollowSuccess(Bundle data) {
        ToastUtils.show(context, "\u5173\u6ce8\u6210\u529f");
        int pos = data.getInt("intent_position",-1);
        adapter.setFansState(pos,true);
    }

    /**
     * initAdapter uses emptyLayout and may start a reload, so it runs only after the list, refresh
     * layout and empty layout have been set up.
     */
    private void initViews() {
        contentView = this.findViewById(R.id.rl_page_content);
        userListView = (ListView)findViewById(R.id.listView);

        setTitleText(R.id.tv_title, "\u7ed9\u8d5e\u7684\u4eba",R.color.text_header);

        initClickView(R.id.btn_back);
        setListView(userListView);

        initRefreshLayout(R.id.swiperefreshlayout);
        initEmptyLayout(R.id.error_layout);

        initAdapter();

        listView.setOnScrollListener(this);
    }

    /**
     * Reuses an existing adapter without reloading. Otherwise it creates the adapter, routes row
     * button taps to onAdapterItemClick and, when the screen is refreshable, starts the first load
     * from refreshState 0.
     */
    private void initAdapter() {
        if (adapter != null) {
            listView.setAdapter(adapter);
            emptyLayout.setErrorType(4);
        } else {
            adapter = new PostLikeUserAdapter2(context);
            adapter.setOnItemClickListener(this);
            listView.setAdapter(adapter);
            if (isRefreshable()) {
                emptyLayout.setErrorType(2);
                refreshState = 0;
                reload(false);
            } else {
                emptyLayout.setErrorType(4);
            }
        }
        listView.setOnItemClickListener(this);
        // A stored error state overrides whichever empty-layout type was chosen above.
        if (lastErrorState != -1) {
            emptyLayout.setErrorType(lastErrorState);
        }
    }

    @Override
    protected void onScrollStateChange(AbsListView view,int scrollState){
        // Paging is considered only when rows exist and refreshState is neither 1 nor 2, so a
        // second page cannot be requested while one is already being loaded.
        if (adapter != null && adapter.getCount() != 0 && refreshState != 2 && refreshState != 1) {
            boolean scrollEnd = false;
            try {
                // getPositionForView can fail, for example when the footer is not attached to the
                // list; any exception is treated as not having reached the end.
                scrollEnd = view.getPositionForView(adapter.getFooterView()) == view.getLastVisiblePosition();
            } catch (Exception e) {
                scrollEnd = false;
            }

            // load the next page once the footer becomes visible
            if (refreshState == 0 && scrollEnd) {
                if (adapter.getState() == 1 ||
                        adapter.getState() == 5) {
                    // Footer state 1 (more pages) or 5 allows the next page. With pageIndex at 2,
                    // it becomes 3, and refreshState 2 blocks further triggers from this method
                    // until the state changes.
                    pageIndex++;
                    refreshState = 2;
                    reload(false);
                    adapter.setFooterViewLoading();
                }
            }
        }
    }

    @Override
    protected void onDataReceived(int what, Bundle data) {
        switch (what){
            case 330:
                handleUserList(data);
                break;

            case 331:
                // A failed load stops the refresh indicator and returns the page index to the last
                // loaded page; the current rows and footer stay as they are.
                finishRefresh();
                if (pageIndex > 0) {
                    pageIndex--;
                }
                break;
            case 340:
                handleFollowSuccess(data);
                break;

            case 341:
                ToastUtils.show(context, "\u5173\u6ce8\u5931\u8d25");
                break;

            case 342:
                handleUnfollowSuccess(data);
                break;

            case 343:
                ToastUtils.show(context, "\u53d6\u6d88\u5173\u6ce8\u5931\u8d25");
                break;

                default:
                    break;
        }
    }

    @Override
    protected void onRefreshStart() {
        // Requests the page at pageIndex for postId. Pages are counted from 0, and page 0 is the
        // one that handleUserList clears the adapter for.
        Intent intent = new Intent(DrivingClubLogic.actionGetPostLikeList);
        intent.putExtra("intent_id", postId);
        intent.putExtra("intent_page_index", pageIndex);
        intent.putExtra("intent_page_size", getPageSize());
        dispatchIntent(intent);
    }



    @Override
    protected void initView() {
        // These ids must match the cases in onDataReceived and the notice ids put into the follow
        // and unfollow intents, or their results never arrive here.
        App.getInstance().registerActivityEvents(this, 330, 331, 340, 341, 342, 343);
    }

    @Override
    protected void release() {
        // Undoes the registration from initView.
        App.getInstance().unregisterActivity(this);
    }


    @Override
    public void onAdapterItemClick(View v, int pos)
    {
        // Needs a logged-in user. The row's current fan flag decides whether the tap unfollows or
        // follows, and the creator id of the row is the target.
        if(checkLogin(true)){
            PostLikeUser user = adapter.getItemAt(pos);
            if(user!=null) {
                if(user.isFans()) {
                    sendUnfollowRequest(user.getCreatorId(), pos);
                } else {
                    sendFollowRequest(user.getCreatorId(), pos);
                }
            }
        }
    }

    @Override
    public void onAdapterItemClickTwo(View v, int pos) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_back:
                finish();
                break;
            default:
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores the post id from saved state only when the key is present; a fresh launch reads
        // it from the intent with 0 as the default.
        if (savedInstanceState != null){
            if(savedInstanceState.containsKey("intent_id"))
                postId = savedInstanceState.getLong("intent_id");

        } else {
            postId = this.getIntent().getLongExtra("intent_id", 0);
        }


        // 0 means no post id, and the screen closes without setting up its layout.
        if (postId == 0) {
            ToastUtils.show(context, "\u65e0\u6548\u7684\u5e16\u5b50");
            finish();
            return;
        }

        setContentView(R.layout.activity_post_like_user);
        initViews();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id)
    {
        PostLikeUser likeUser = (PostLikeUser)adapter.getItemAt(position);
        if (likeUser != null) {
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
