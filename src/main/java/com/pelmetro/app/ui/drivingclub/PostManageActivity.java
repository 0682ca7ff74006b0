/*
 * Lists posts for one target id under four filters that the user picks with a radio group, and
 * opens a post's detail screen when a row is tapped. onCreate reads the target id and builds the
 * views, and initAdapter starts the first load. onRefreshStart sends the filter, target, page
 * index and page size along with the result event ids 378 and 379, which initView registers.
 * Results arrive in onDataReceived and are merged by handleList. The radio group resets to page 0
 * on every filter change, and scrolling to the footer loads further pages.
 */
package com.pelmetro.app.ui.drivingclub;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.pelmetro.app.R;
import com.pelmetro.app.adapter.PostAdapter;
import com.pelmetro.app.base.BaseActivity;
import com.pelmetro.app.core.App;
import com.pelmetro.app.entity.Post;
import com.pelmetro.app.logic.DrivingClubLogic;
import com.pelmetro.app.utils.LogUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class PostManageActivity extends BaseActivity implements AdapterView.OnItemClickListener,RadioGroup.OnCheckedChangeListener{

    private long targetId;
    private PostAdapter postAdapter;
    private ListView postListView;

    /**
     * Filter sent with each request: 0 to 3 match the rb_top, rb_best, rb_report and rb_delete
     * buttons in onCheckedChanged.
     */
    private int filterType = 0;

    /**
     * Same page-merging rules as the liker list: page 0 clears first, and the footer state comes
     * from the combined count and whether the page was shorter than getPageSize.
     */
    private void handleList(Bundle data){
        emptyLayout.setErrorType(4);
        finishRefresh();
        List<Post> postList = data.getParcelableArrayList("data_list");

        if (pageIndex == 0) {
            postAdapter.clearData();
        }

        // footer state: 0 empty, 1 more pages, 2 last page
        int state;
        if((postAdapter.getCount()+postList.size())==0){
            state = 0;
        }else if (postList.size() == 0 || postList.size() < getPageSize()) {
            state = 2;
            postAdapter.notifyDataSetChanged();
        } else {
            state = 1;
        }

        postAdapter.setState(state);
        postAdapter.addData(postList, false);
        // The adapter is sorted after each page is added, so rows from a newly loaded page can end
        // up among earlier rows rather than strictly after them.
        postAdapter.sort();
        if (postAdapter.getCount() == 1) {
            if (isAutoLoad()) {
                emptyLayout.setErrorType(3);
            } else {
                postAdapter.setState(0);
                postAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The back button gets its click listener here, and the radio group's listener drives all
     * later reloads.
     */
    private void initViews() {
        setTitleText(R.id.tv_title, "\u5e16\u5b50\u7ba1\u7406",R.color.text_header);

        initClickView(R.id.btn_back);

        postListView = (ListView)findViewById(R.id.listview);
        setListView(postListView);

        initRefreshLayout(R.id.swiperefreshlayout);
        initEmptyLayout(R.id.error_layout);

        postListView.setOnScrollListener(this);

        postListView.setOnItemClickListener(this);

        findViewById(R.id.btn_back).setOnClickListener(this);

        RadioGroup rg_title = (RadioGroup)findViewById(R.id.rg_title);

        rg_title.setOnCheckedChangeListener(this);
    }

    /**
     * Creates the adapter on first use and starts the initial load if the screen is refreshable;
     * an existing adapter is only reattached.
     */
    private void initAdapter() {
        if (postAdapter != null) {
            listView.setAdapter(postAdapter);
            emptyLayout.setErrorType(4);
        } else {
            postAdapter = new PostAdapter(context);
            listView.setAdapter(postAdapter);
            if (isRefreshable()) {
                emptyLayout.setErrorType(2);
                refreshState = 0;
                reload(false);
            } else {
                emptyLayout.setErrorType(4);
            }
        }

        if (lastErrorState != -1) {
            emptyLayout.setErrorType(lastErrorState);
        }
    }

    @Override
    protected void onScrollStateChange(AbsListView view,int scrollState){
        // The same footer-visibility paging as the liker list: it moves to the next page only when
        // idle, at the footer, and with footer state 1 or 5.
        if (postAdapter != null && postAdapter.getCount() != 0 && refreshState != 2 && refreshState != 1) {
            boolean scrollEnd = false;
            try {
                scrollEnd = (view.getPositionForView(postAdapter.getFooterView()) == view.getLastVisiblePosition());
            } catch (Exception e) {
                scrollEnd = false;
            }
            LogUtils.logInfo("scrollEnd", "" + scrollEnd);

            // load the next page once the footer becomes visible
            if (refreshState == 0 && scrollEnd) {
                if (postAdapter.getState() == 1 ||
                        postAdapter.getState() == 5) {
                    pageIndex++;
                    refreshState = 2;
                    reload(false);
                    postAdapter.setFooterViewLoading();
                }
            }
        }
    }

    @Override
    protected void onDataReceived(int what, Bundle data) {
        switch (what){
            case 378:
                handleList(data);
                break;

            case 379:
                finishRefresh();
                if (pageIndex > 0) {
                    pageIndex--;
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onRefreshStart() {
        Intent intent = new Intent(DrivingClubLogic.actionGetDrivingClubPostList);
        intent.putExtra("intent_type",filterType);
        intent.putExtra("intent_id", targetId);
        intent.putExtra("intent_page_index", pageIndex);
        intent.putExtra("intent_page_size", getPageSize());
        intent.putExtra("intent_notice_id_success", 378);
        intent.putExtra("intent_notice_id_failed", 379);
        dispatchIntent(intent);
    }



    @Override
    protected void initView() {
        App.getInstance().registerActivityEvents(this, 378, 379);
    }

    @Override
    protected void release() {
        App.getInstance().unregisterActivity(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int id){
        pageIndex = 0;
        switch (id){
            case R.id.rb_top:
                filterType = 0;
                reload(true);
                break;
            case R.id.rb_best:
                filterType = 1;
                reload(true);
                break;
            case R.id.rb_report:
                filterType = 2;
                reload(true);
                break;
            case R.id.rb_delete:
                filterType = 3;
                reload(true);
                break;
            default:
                break;
        }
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
        setContentView(R.layout.activity_post_manage);

        // No check is made on the target id; 0 is sent as is when the extra is missing.
        targetId = getIntent().getLongExtra("intent_id",0);

        initViews();

        // initAdapter needs the list and layouts created by initViews, so it must come after it.
        initAdapter();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id)
    {
        // Opens the detail screen for the tapped post by its id; a null item, such as the footer
        // position, does nothing.
        Post post = postAdapter.getItemAt(position);
        if (post != null) {
            Intent intent = new Intent(context, PostDetailActivity.class);
            intent.putExtra("intent_id", post.getId());
            startActivity(intent);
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
