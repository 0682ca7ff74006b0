/*
 * Shows a paged, sortable list of travel logs and lets the user collect or uncollect each one.
 * Each request is an intent sent with dispatchIntent that carries a success and a failure notice
 * id. Results come back through onDataReceived, which routes on those same ids, so the ids
 * registered in initView must match the ones put into each intent. Paging state lives in the
 * shared pageIndex and refreshState fields. onRefreshStart sends the current page request,
 * handleTravelsList merges the reply into the adapter, and onScrollStateChange moves to the next
 * page. Collect results change the affected Travels row in place and redraw it.
 */
package com.pelmetro.app.ui.drivingclub;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.pelmetro.app.R;
import com.pelmetro.app.adapter.TravelsAdapter5;
import com.pelmetro.app.base.BaseActivity;
import com.pelmetro.app.core.App;
import com.pelmetro.app.entity.Travels;
import com.pelmetro.app.listener.ICollectionClickListener;
import com.pelmetro.app.logic.TravelsLogic;
import com.pelmetro.app.logic.UserLogic;
import com.pelmetro.app.ui.travels.TravelsDetailActivity;
import com.pelmetro.app.utils.MiscUtils;
import com.pelmetro.app.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class DrivingClubTravelsListActivity extends BaseActivity implements AdapterView.OnItemClickListener, ICollectionClickListener {
    private View menuView;
    private PopupWindow sortPopup;
    private RadioGroup sortRadioGroup;
    private TravelsAdapter5 travelsAdapter;
    /**
     * Sort code sent as intent_sort_type: 0 default, 4 near, 1 views, 2 new, 3 start, chosen from
     * the radio ids in showSortMenu.
     */
    private int sortType = 0;
    /**
     * Taken from the launching intent in onCreate and passed unchanged with every list request; it
     * is null when the extra is absent.
     */
    private String keyword;
    /**
     * Shown when the sort changes and dismissed when either the list reply (244) or the failure
     * (245) arrives.
     */
    private PopupWindow loadingPopup;
    private ListView travelsListView;
    private View pageContentView;

    /**
     * The row position travels with the request so that onCancelCollectResult can find the same
     * adapter row when notice 352 or 353 comes back.
     */
    private void cancelCollection(long collectionId, int index) {
        Intent intent = new Intent(UserLogic.actionCancelCollection);
        intent.putExtra("intent_collection_id", collectionId);
        intent.putExtra("intent_position", index);
        intent.putExtra("intent_notice_id_success", 352);
        intent.putExtra("intent_notice_id_failed", 353);
        dispatchIntent(intent);
    }

    /**
     * Works out the adapter footer state before the new rows are appended. With a page size of 10:
     * no old rows and 0 new gives state 0; 20 old and 4 new gives 2, because the page is short; 10
     * new gives 1. onScrollStateChange only loads more pages in state 1 or 5.
     */
    private void handleTravelsList(Bundle data) {
        if (loadingPopup != null) {
            loadingPopup.dismiss();
        }
        emptyLayout.setErrorType(4);
        finishRefresh();
        List<Travels> traveles = data.getParcelableArrayList("TravelsLogic.KEY_TRAVELS_LIST");
        // The first page replaces the list instead of appending, so a sort change or refresh
        // starts clean. Because of this, totalCount is read after the clear.
        if (pageIndex == 0) {
            travelsAdapter.clearData();
        }
        int state;
        int count = traveles.size();
        int totalCount = travelsAdapter.getCount();
        if (totalCount + count == 0) {
            state = 0;
        } else if (traveles.size() == 0 || traveles.size() < getPageSize()) {
            state = 2;
            travelsAdapter.notifyDataSetChanged();
        } else {
            state = 1;
        }
        travelsAdapter.setState(state);
        travelsAdapter.addData(traveles);
        // When the adapter reports exactly one row after adding, auto-load mode shows error type
        // 3; otherwise the footer state is reset to 0.
        if (travelsAdapter.getCount() == 1) {
            if (isAutoLoad()) {
                emptyLayout.setErrorType(3);
            } else {
                travelsAdapter.setState(0);
                travelsAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Asks to collect item type 1 with the travel id. The position comes back in the reply so that
     * onCollectResult can update the right row.
     */
    private void requestCollect(long id, int index) {
        Intent intent = new Intent(UserLogic.actionAddCollection);
        intent.putExtra("intent_type", 1);
        intent.putExtra("intent_item_id", id);
        intent.putExtra("intent_position", index);
        intent.putExtra("intent_notice_id_success", 350);
        intent.putExtra("intent_notice_id_failed", 351);
        dispatchIntent(intent);
    }

    /**
     * On success the row is found by the returned position, its like count goes up by one, and the
     * new collection id is stored. onCollectionClick later reads that id (greater than 0) to
     * decide to cancel. If no position is returned (-1), only the toast is shown.
     */
    private void onCollectResult(int noticeId, Bundle data) {
        if (noticeId == 350) {
            int position = data.getInt("intent_position", -1);
            long collectionId = data.getLong("intent_collection_id", 0);
            if (position != -1) {
                Travels travels = travelsAdapter.getItemAt(position);
                travels.setLikeCount(travels.getLikeCount() + 1);
                travels.setUserCollected(collectionId);
                travelsAdapter.notifyDataSetChanged();
            }
            ToastUtils.showWithDuration(context, "收藏成功", 0);
        } else {
            ToastUtils.showWithDuration(context, "收藏失败", 0);
        }
    }

    /**
     * The like count is lowered by one but never below zero: 5 becomes 4, while 1 or 0 becomes 0.
     * Clearing the collection id to 0 makes the next tap send a collect request.
     */
    private void onCancelCollectResult(int noticeId, Bundle data) {
        if (noticeId == 352) {
            int position = data.getInt("intent_position", -1);
            Travels travels = travelsAdapter.getItemAt(position);
            int likeCount = travels.getLikeCount();
            if (likeCount > 1) {
                likeCount--;
            } else {
                likeCount = 0;
            }
            travels.setLikeCount(likeCount);
            travels.setUserCollected(0);
            travelsAdapter.notifyDataSetChanged();
            ToastUtils.showWithDuration(context, "取消收藏成功", 0);
        } else {
            ToastUtils.showWithDuration(context, "取消收藏失败", 0);
        }
    }

    /**
     * Builds the sort popup once, 80dp wide with wrap-content height (-2). checkedId is used as a
     * child index, so 0 checks the first radio button. Focusable, outside-touchable and a
     * background drawable together let a tap outside the popup close it.
     */
    private void showSortMenu(int checkedId) {
        this.menuView = LayoutInflater.from(this.context).inflate(R.layout.menu_event_list, null);
        this.sortPopup = new PopupWindow(this.menuView, MiscUtils.dpToPx(this.context, 80.0f), -2);
        this.sortPopup.setFocusable(true);
        this.sortPopup.setOutsideTouchable(true);
        this.sortPopup.setBackgroundDrawable(getResources().getDrawable(R.color.transparent));
        this.sortPopup.update();
        this.sortRadioGroup = (RadioGroup) this.menuView.findViewById(R.id.tool_menu_group);
        ((RadioButton) this.sortRadioGroup.getChildAt(checkedId)).setChecked(true);
        this.sortRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.tv_sort_default) {
                    DrivingClubTravelsListActivity.this.sortType = 0;
                } else if (checkedId == R.id.tv_sort_near) {
                    DrivingClubTravelsListActivity.this.sortType = 4;
                } else if (checkedId == R.id.tv_sort_views) {
                    DrivingClubTravelsListActivity.this.sortType = 1;
                } else if (checkedId == R.id.tv_sort_new) {
                    DrivingClubTravelsListActivity.this.sortType = 2;
                } else if (checkedId == R.id.tv_sort_start) {
                    DrivingClubTravelsListActivity.this.sortType = 3;
                }
                // Any sort change goes back to page 0, so handleTravelsList clears the old rows.
                // refreshState 1 also makes onScrollStateChange skip paging until the reload
                // finishes.
                DrivingClubTravelsListActivity.this.pageIndex = 0;
                BaseActivity.refreshState = 1;
                DrivingClubTravelsListActivity.this.reload(true);
                DrivingClubTravelsListActivity.this.loadingPopup = MiscUtils.showLoadingPopup(DrivingClubTravelsListActivity.this.context, "加载中...", DrivingClubTravelsListActivity.this.pageContentView);
                if (DrivingClubTravelsListActivity.this.sortPopup != null) {
                    DrivingClubTravelsListActivity.this.sortPopup.dismiss();
                }
            }
        });
    }

    /**
     * setListView runs before setupAdapter, which calls methods on the inherited listView field.
     */
    private void initViews() {
        this.pageContentView = findViewById(R.id.rl_page_content);
        this.travelsListView = (ListView) findViewById(R.id.listView);
        setTitleText(R.id.tv_title, "车友游记", R.color.text_header);
        initClickView(R.id.btn_back);
        setListView(this.travelsListView);
        initRefreshLayout(R.id.swiperefreshlayout);
        initEmptyLayout(R.id.error_layout);
        setupAdapter();
        this.listView.setOnScrollListener(this);
    }

    /**
     * Must run before any toolbar tap, because toggleSortMenu calls sortPopup without a null
     * check.
     */
    private void initToolbar() {
        showSortMenu(0);
        setActionBackground(R.id.tv_tool, getResources().getDrawable(R.mipmap.ic_header_menu));
    }

    private void toggleSortMenu() {
        if (!this.sortPopup.isShowing()) {
            // Drops the popup below the action view, shifted 41dp to the left and 2px down.
            this.sortPopup.showAsDropDown(this.actionView, -MiscUtils.dpToPx(this.context, 41.0f), 2);
        } else {
            this.sortPopup.dismiss();
        }
    }

    /**
     * On the first run this creates the adapter and, if the screen is refreshable, shows loading
     * state 2 and starts a reload. Later calls only reattach the existing adapter. A stored
     * lastErrorState other than -1 overrides the error type set here.
     */
    private void setupAdapter() {
        if (this.travelsAdapter != null) {
            this.listView.setAdapter(this.travelsAdapter);
            this.emptyLayout.setErrorType(4);
        } else {
            this.travelsAdapter = new TravelsAdapter5(this.context, true);
            this.listView.setAdapter(this.travelsAdapter);
            if (isRefreshable()) {
                this.emptyLayout.setErrorType(2);
                this.refreshState = 0;
                reload(false);
            } else {
                this.emptyLayout.setErrorType(4);
            }
        }
        this.travelsAdapter.setCollectionClickListener(this);
        this.listView.setOnItemClickListener(this);
        if (this.lastErrorState != -1) {
            this.emptyLayout.setErrorType(this.lastErrorState);
        }
    }

    // Loads the next page once the footer view becomes the last visible item
    @Override
    protected void onScrollStateChange(AbsListView view, int scrollState) {
        // Paging is skipped for an empty list or while refreshState is 1 or 2, so only one request
        // is in flight at a time.
        if (this.travelsAdapter != null && this.travelsAdapter.getCount() != 0 && this.refreshState != 2 && this.refreshState != 1) {
            boolean scrollEnd = false;
            // If getPositionForView throws, the exception is swallowed and scrollEnd stays false,
            // so no page is requested.
            try {
                if (view.getPositionForView(this.travelsAdapter.getFooterView()) == view.getLastVisiblePosition()) {
                    scrollEnd = true;
                } else {
                    scrollEnd = false;
                }
            } catch (Exception e) {
            }
            // Only footer states 1 or 5 allow another page; state 2, set after a short page, stops
            // paging.
            if (this.refreshState == 0 && scrollEnd && (this.travelsAdapter.getState() == 1 || this.travelsAdapter.getState() == 5)) {
                // pageIndex is raised before the request; a failure (245) lowers it again so the
                // same page is retried on the next scroll.
                this.pageIndex++;
                this.refreshState = 2;
                reload(false);
                this.travelsAdapter.setFooterViewLoading();
            }
        }
    }

    @Override
    protected void onDataReceived(int noticeId, Bundle data) {
        switch (noticeId) {
            case 244:
                handleTravelsList(data);
                return;
            case 245:
                if (this.loadingPopup != null) {
                    this.loadingPopup.dismiss();
                }
                finishRefresh();
                // Never goes below 0, so a failed first page stays at page 0.
                if (this.pageIndex > 0) {
                    this.pageIndex--;
                }
                return;
            case 350:
            case 351:
                onCollectResult(noticeId, data);
                return;
            case 352:
            case 353:
                onCancelCollectResult(noticeId, data);
                return;
            default:
                return;
        }
    }

    @Override
    protected void onRefreshStart() {
        // Club id is always 0L here. The reply comes back as notice 244 on success or 245 on
        // failure.
        Intent intent = new Intent(TravelsLogic.ACTION_TRAVELS_LIST);
        intent.putExtra("intent_sort_type", this.sortType);
        intent.putExtra("intent_keyword", this.keyword);
        intent.putExtra("intent_page_index", this.pageIndex);
        intent.putExtra("intent_page_size", getPageSize());
        intent.putExtra("intent_club_id", 0L);
        intent.putExtra("intent_notice_id_success", 244);
        intent.putExtra("intent_notice_id_failed", 245);
        dispatchIntent(intent);
    }

    @Override
    protected void initView() {
        App.getInstance().registerActivityEvents(this, 244, 245, 350, 351, 352, 353);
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
                return;
            case R.id.tv_tool:
                toggleSortMenu();
                return;
            default:
                return;
        }
    }

    @Override
    public void onCollectionClick(View v, int index) {
        Travels travels = this.travelsAdapter.getItemAt(index);
        // Nothing happens for a missing row or when checkLogin(true) returns false. A stored
        // collection id above 0 means the item is already collected.
        if (travels != null && checkLogin(true)) {
            if (travels.getUserCollected() > 0) {
                cancelCollection(travels.getUserCollected(), index);
            } else {
                requestCollect(travels.getId(), index);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before initViews, because setupAdapter may call reload during initViews.
        this.keyword = getIntent().getStringExtra("intent_keyword");
        setContentView(R.layout.activity_driving_club_travels_list);
        initViews();
        initToolbar();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Rows for which getItemAt returns null are ignored; any other row opens its detail screen
        // by travel id.
        Travels travels = this.travelsAdapter.getItemAt(position);
        if (travels != null) {
            Intent intent = new Intent(this.context, TravelsDetailActivity.class);
            intent.putExtra("intent_travels_id", travels.getId());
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
