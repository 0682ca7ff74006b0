/*
 * Shows a paged list of travel notes tied to the id and type from the launch intent, and lets the
 * user add each note to their collection or remove it. Each request goes out through
 * dispatchIntent with a success and a failure notice id: 74/75 for the list, 358/359 for
 * collecting and 360/361 for cancelling. initView registers those ids, and onDataReceived sends
 * each one to its handler. Paging uses pageIndex and refreshState from the base activity.
 * Scrolling to the footer raises pageIndex and reloads, a failed list request steps it back, and a
 * result for page 0 clears the adapter first.
 */
package com.pelmetro.app.ui.destination;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelmetro.app.R;
import com.pelmetro.app.adapter.TravelListAdapter;
import com.pelmetro.app.base.BaseActivity;
import com.pelmetro.app.core.App;
import com.pelmetro.app.entity.Travels;
import com.pelmetro.app.listener.ICollectionClickListener;
import com.pelmetro.app.logic.ApiActions;
import com.pelmetro.app.logic.UserLogic;
import com.pelmetro.app.ui.travels.TravelsDetailActivity;
import com.pelmetro.app.utils.LogUtils;
import com.pelmetro.app.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 游记列表
 */
public class DestinationTravelsListActivity extends BaseActivity implements ICollectionClickListener
{

    /**
     * Holds only the last page received and is replaced on each list result; the adapter keeps the
     * rows gathered so far.
     */
    private List<Travels> travelsList;
    private TravelListAdapter adapter;
    private ListView travelsListView;
    /**
     * Read from the launch intent in onCreate, 0 when the extra is absent, and sent with every
     * list request as intent_id and intent_type.
     */
    private long travelId;
    private int travelType;

    /**
     * Names the entry to remove by its stored collection id, not by the travel id. The position
     * goes with the request so onCancelCollectResult can read it back from the result bundle and
     * update that row.
     */
    private void cancelCollection(long collectionId, int position)
    {
        Intent intent = new Intent(UserLogic.actionCancelCollection);
        intent.putExtra("intent_collection_id", collectionId);
        intent.putExtra("intent_position", position);
        intent.putExtra("intent_notice_id_success", 360);
        intent.putExtra("intent_notice_id_failed", 361);
        dispatchIntent(intent);
    }

    /**
     * Picks the adapter state from the size of the page. If getPageSize() is 10, a page of 10
     * gives state 1, a page of 7 gives state 2, and an empty page on an empty adapter gives state
     * 0. A null page also gives state 0.
     */
    private void handleListResult(Bundle bundle)
    {

        emptyLayout.setErrorType(4);
        finishRefresh();
        travelsList = bundle.getParcelableArrayList("data_list");

        // Page 0 is a first load or a pull-to-refresh, so earlier rows are dropped before the new
        // page is added.
        if (pageIndex == 0)
        {
            adapter.clearData();
        }
        int state;
        if (travelsList == null || (adapter.getCount() + travelsList.size()) == 0)
        {
            state = 0;
        }
        else if (travelsList.size() == 0 || travelsList.size() < getPageSize())
        {
            state = 2;
            adapter.notifyDataSetChanged();
        }
        else
        {
            state = 1;
        }

        adapter.setState(state);
        adapter.addData(travelsList);

        // The count is read after addData, so this branch runs when the adapter ends up holding
        // exactly one entry. Without auto-load the state is forced back to 0.
        if (adapter.getCount() == 1)
        {
            if (isAutoLoad())
            {
                emptyLayout.setErrorType(3);
            }
            else
            {
                adapter.setState(0);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The position goes with the request so the success handler can update that row's like count
     * and collection id in place.
     */
    private void collect(long travelsId, int position)
    {
        Intent intent = new Intent(UserLogic.actionAddCollection);
        intent.putExtra("intent_type", 1);
        intent.putExtra("intent_item_id", travelsId);
        intent.putExtra("intent_position", position);
        intent.putExtra("intent_notice_id_success", 358);
        intent.putExtra("intent_notice_id_failed", 359);
        dispatchIntent(intent);
    }

    /**
     * On 358 the row at the returned position gets one more like and the new collection id. That
     * id later makes onCollectionClick choose cancel. If the position is missing it reads as -1:
     * the row update is skipped but the success toast still shows. 359 only shows the failure
     * toast.
     */
    private void onCollectResult(int what, Bundle bundle)
    {
        if (what == 358)
        {
            int position = bundle.getInt("intent_position", -1);
            long collectionId = bundle.getLong("intent_collection_id", 0);
            if (position != -1)
            {
                Travels travels = adapter.getItemAt(position);
                travels.setLikeCount(travels.getLikeCount() + 1);
                travels.setUserCollected(collectionId);
                adapter.notifyDataSetChanged();
            }
            ToastUtils.showWithDuration(context, "收藏成功", 0);
        }
        else
        {
            ToastUtils.showWithDuration(context, "收藏失败", 0);
        }
    }

    /**
     * On 360 the like count drops by one but never below zero: 5 becomes 4, and both 1 and 0
     * become 0. Setting the collection id back to 0 makes the next tap on that row collect again.
     */
    private void onCancelCollectResult(int what, Bundle bundle)
    {
        if (what == 360)
        {
            int position = bundle.getInt("intent_position", -1);
            Travels travels = adapter.getItemAt(position);
            int likeCount = travels.getLikeCount();
            likeCount = likeCount > 1 ? likeCount - 1 : 0;
            travels.setLikeCount(likeCount);
            travels.setUserCollected(0L);
            adapter.notifyDataSetChanged();
            ToastUtils.showWithDuration(context, "取消收藏成功", 0);
        }
        else
        {
            ToastUtils.showWithDuration(context, "取消收藏失败", 0);
        }
    }


    private void bindBackButton()
    {
        findViewById(R.id.btn_back).setOnClickListener(this);
    }

    /**
     * Makes this activity the list's scroll listener, so onScrollStateChange drives paging. A tap
     * opens TravelsDetailActivity with the tapped note's id.
     */
    private void initViews()
    {
        setTitleText(R.id.tv_title, "相关游记", R.color.text_header);
        initClickView(R.id.btn_back);
        travelsListView = (ListView) findViewById(R.id.listview);
        setListView(travelsListView);
        initRefreshLayout(R.id.swiperefreshlayout);
        initEmptyLayout(R.id.error_layout);
        travelsListView.setOnScrollListener(this);
        travelsListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Travels travel = (Travels) adapter.getItemAt(position);
                if (travel != null)
                {
                    Intent intent = new Intent(context, TravelsDetailActivity.class);
                    intent.putExtra("intent_travels_id", travel.getId());
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * A reused adapter is only attached again. A new adapter starts the first load through
     * reload(false) when isRefreshable() allows it. A recorded lastErrorState replaces whatever
     * error type was set above.
     */
    private void initAdapter()
    {
        if (adapter != null)
        {
            listView.setAdapter(adapter);
            emptyLayout.setErrorType(4);
        }
        else
        {
            adapter = new TravelListAdapter(context);
            listView.setAdapter(adapter);
            if (isRefreshable())
            {
                emptyLayout.setErrorType(2);
                refreshState = 0;
                reload(false);
            }
            else
            {
                emptyLayout.setErrorType(4);
            }
        }

        if (lastErrorState != -1)
        {
            emptyLayout.setErrorType(lastErrorState);
        }
    }

    /**
     * Asks for the next page only when no load is running (refreshState 0), the adapter's footer
     * is the last visible row, and the adapter state is 1 or 5. If the position lookup throws, the
     * list is treated as not at the end.
     */
    @Override
    protected void onScrollStateChange(final AbsListView view, int scrollState)
    {
        if (this.adapter != null && this.adapter.getCount() != 0 && refreshState != 2
                && refreshState != 1)
        {
            boolean scrollEnd = false;
            try
            {
                if (view.getPositionForView(adapter.getFooterView()) == view.getLastVisiblePosition())
                {
                    scrollEnd = true;
                }
                else
                    scrollEnd = false;
            }
            catch (Exception e)
            {
                scrollEnd = false;
            }
            LogUtils.logInfo("scrollEnd", scrollEnd + "");
            if (refreshState == 0 && scrollEnd)
            {
                if (adapter.getState() == 1
                        || adapter.getState() == 5)
                {
                    // refreshState is set to 2 before reload, so further scroll events fail the
                    // outer check while this page is pending.
                    pageIndex++;
                    refreshState = 2;
                    reload(false);
                    adapter.setFooterViewLoading();
                }
            }
        }
    }

    @Override
    protected void onDataReceived(int what, Bundle bundle)
    {
        switch (what)
        {
        case 74:
            handleListResult(bundle);
            break;
        // On a failed list request pageIndex steps back so the next scroll asks for the same page
        // again, for example 3 goes back to 2. Page 0 stays at 0.
        case 75:
            finishRefresh();
            if (pageIndex > 0)
            {
                pageIndex--;
            }
            break;
        case 358:
        case 359:
            onCollectResult(what, bundle);
            break;
        case 360:
        case 361:
            onCancelCollectResult(what, bundle);
            break;
        default:
            break;
        }
    }

    @Override
    protected void onRefreshStart()
    {
        // The page index, the page size and the launch id and type make up the request. 74 and 75
        // come back as the what values in onDataReceived.
        Intent intent = new Intent(ApiActions.ACTION_TRAVELS_LIST);
        intent.putExtra("intent_page_index", pageIndex);
        intent.putExtra("intent_page_size", getPageSize());
        intent.putExtra("intent_id", travelId);
        intent.putExtra("intent_type", travelType);
        intent.putExtra("intent_notice_id_success", 74);
        intent.putExtra("intent_notice_id_failed", 75);
        dispatchIntent(intent);
    }

    @Override
    protected void initView()
    {
        // Registers the same six notice ids that this class puts into its requests.
        App.getInstance().registerActivityEvents(this, 74, 75, 360, 361, 358, 359);
    }

    @Override
    protected void release()
    {
        App.getInstance().unregisterActivity(this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.btn_back:
            finish();
            break;
        default:
            break;
        }
    }

    /**
     * userCollected holds a collection id while the note is collected and 0 otherwise, so a
     * positive value leads to cancel. checkLogin(true) is called only when an item exists at that
     * position.
     */
    @Override
    public void onCollectionClick(View view, int position)
    {
        Travels travels = adapter.getItemAt(position);
        if (travels != null && checkLogin(true))
        {
            if (travels.getUserCollected() > 0)
            {
                cancelCollection(travels.getUserCollected(), position);
            }
            else
            {
                collect(travels.getId(), position);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The launch extras are read before initAdapter, which may call reload. initViews calls
        // setListView and initEmptyLayout before initAdapter reads listView and emptyLayout.
        super.onCreate(savedInstanceState);
        travelId = getIntent().getLongExtra("intent_id", 0);
        travelType = getIntent().getIntExtra("intent_type", 0);
        setContentView(R.layout.activity_destination_travels_list);
        initViews();
        initAdapter();
        bindBackButton();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        MobclickAgent.onResume(this);
    }

}
