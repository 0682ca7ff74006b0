/*
 * Lists the signed-in user's travel notes page by page and opens a note's detail screen when it is
 * tapped. Create buttons in the header, in the empty-state layout and in the title bar all start
 * the note editor. onRefreshStart sends a page request and onDataReceived receives its result as
 * id 40 or 41. onTravelsLoaded fills the adapter and sets its paging state, and
 * onScrollStateChange reads that state to request the next page, the same way as the order list.
 * When the user has no notes at all, the header is removed and a create prompt is shown in its
 * place.
 */
package com.pelmetro.app.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmetro.app.R;
import com.pelmetro.app.adapter.TravelsAdapter4;
import com.pelmetro.app.base.BaseActivity;
import com.pelmetro.app.core.App;
import com.pelmetro.app.entity.Travels;
import com.pelmetro.app.logic.TravelsLogic;
import com.pelmetro.app.ui.travels.TravelsCreateActivity;
import com.pelmetro.app.ui.travels.TravelsDetailActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 我的游记
 */
public class MyTravelsActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private TextView toolButton;

    private ListView travelsListView;
    private TravelsAdapter4 adapter;

    private LinearLayout createLayout;

    private View headerView;

    /**
     * Page size 20 as an example: a full page of 20 gives state 1, which allows loading more on
     * scroll, while 0 to 19 new rows give state 2 and stop paging. An empty result on page 0 gives
     * state 6 together with the create prompt.
     */
    private void onTravelsLoaded(Bundle args) {
        emptyLayout.setErrorType(4);
        finishRefresh();

        // Clearing on page 0 before totalSize is computed means a refresh with no notes reaches
        // the totalSize == 0 branch even if rows were shown before.
        List list = args.getParcelableArrayList("TravelsLogic.KEY_TRAVELS_LIST");
        if (pageIndex == 0) {
            adapter.clearData();
        }
        int totalSize = adapter.getCount() + list.size();

        int newState;
        if (totalSize == 0) {
            // nothing written yet: show the create hint instead of the header
            createLayout.setVisibility(View.VISIBLE);
            travelsListView.removeHeaderView(headerView);
            newState = 6;
        } else {
            if (list.size() == 0 || list.size() < getPageSize()) {
                newState = 2;
            } else {
                newState = 1;
            }
        }
        adapter.setState(newState);
        adapter.addData(list);

        // A list holding exactly one item after adding either sets error type 3 or resets the
        // adapter to state 0, depending on isAutoLoad.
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
     * The header must be added before initAdapter sets the adapter on the list.
     */
    private void initViews() {
        travelsListView = (ListView) findViewById(R.id.listView);
        createLayout = (LinearLayout) findViewById(R.id.ll_create);
        headerView = View.inflate(context, R.layout.inc_header_my_travels, null);
        headerView.findViewById(R.id.tv_create_travels).setOnClickListener(this);
        travelsListView.addHeaderView(headerView);
        findViewById(R.id.tv_create).setOnClickListener(this);
        initClickView(R.id.btn_back);
        setListView(travelsListView);
        initClickView(R.id.btn_back);
        setTitleText(R.id.tv_title, "我的游记", R.color.text_header);
        toolButton = (TextView) findViewById(R.id.tv_tool);
        toolButton.setBackgroundResource(R.drawable.selector_header_add);
        toolButton.setOnClickListener(this);

        initRefreshLayout(R.id.swiperefreshlayout);
        initEmptyLayout(R.id.error_layout);
        initAdapter();

        listView.setOnScrollListener(this);
    }

    private void initAdapter() {
        if (adapter != null) {
            listView.setAdapter(adapter);
            emptyLayout.setErrorType(4);
        } else {
            adapter = new TravelsAdapter4(context);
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
        if (lastErrorState != -1) {
            emptyLayout.setErrorType(lastErrorState);
        }
    }

    /**
     * Loads the next page when the footer is the last visible row and the adapter state is 1 or 5.
     * It is skipped while empty or while refreshState is 1 or 2. Setting refreshState to 2 blocks
     * repeat requests until the reply.
     */
    @Override
    protected void onScrollStateChange(AbsListView view, int scrollState) {
        if (adapter == null) {
            return;
        }
        if (adapter.getCount() == 0) {
            return;
        }
        if (refreshState == 2 || refreshState == 1) {
            return;
        }

        boolean isLastItemVisible = false;

        try {
            isLastItemVisible = view.getPositionForView(adapter.getFooterView()) == view
                    .getLastVisiblePosition();
        } catch (Exception e) {
            isLastItemVisible = false;
        }
        // load the next page once the footer is visible and more data may follow
        if (refreshState == 0) {
            if (isLastItemVisible && (adapter.getState() == 1 || adapter
                    .getState() == 5)) {
                pageIndex++;
                refreshState = 2;
                reload(false);
                adapter.setFooterViewLoading();
            }
        }

    }

    @Override
    protected void onDataReceived(int what, Bundle bundle) {

        switch (what) {
            case 40:
                onTravelsLoaded(bundle);
                break;
            // A failed page request steps pageIndex back so the next scroll asks for the same page
            // again. The index is never taken below 0.
            case 41:
                finishRefresh();
                if (pageIndex > 0) {
                    pageIndex--;
                }
                break;
            default:
                break;
        }
    }

    /**
     * The request carries no notice ids here. Its replies arrive as ids 40 and 41, which are
     * registered in initView.
     */
    @Override
    protected void onRefreshStart() {
        Intent intent = new Intent(TravelsLogic.ACTION_GET_TRAVELS_LIST);
        intent.putExtra("tag", "MyTravelsActivity");
        intent.putExtra("intent_page_index", pageIndex);
        intent.putExtra("intent_page_size", getPageSize());
        dispatchIntent(intent);
    }

    @Override
    protected void initView() {
        App.getInstance().registerActivityEvents(this, 40, 41);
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
            case R.id.tv_create:
            case R.id.tv_create_travels:
            case R.id.tv_tool:
                startActivity(new Intent(context, TravelsCreateActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!checkLogin(true)) {
            finish();
            return;
        }
        setContentView(R.layout.activity_my_travels);
        initViews();

    }

    /**
     * parent.getAdapter() is the list's header-wrapping adapter, so position counts the header
     * row. getItem for the header returns the null data given to addHeaderView, and the null check
     * ignores taps on it.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent.getAdapter() != null) {
            Travels travels = (Travels) parent.getAdapter().getItem(position);
            if (travels != null) {
                Intent intent = new Intent(context, TravelsDetailActivity.class);
                intent.putExtra("intent_travels_id", travels.getId());
                startActivity(intent);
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
