/*
 * Shows a paged list of travel notes with a drop-down menu that chooses the sort order.
 * onRefreshStart requests data using the current sortType, pageIndex and page size, and replies
 * arrive as notices 242 and 243. Scrolling to the footer asks for the next page, and a sort change
 * restarts from page 0. The paging counters, refresh state and empty layout are inherited from
 * BaseActivity and shared by these methods, and collect replies update like counts in place.
 */
package com.pelmetro.app.ui.travels;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.pelmetro.app.R;
import com.pelmetro.app.adapter.TravelListAdapter;
import com.pelmetro.app.base.BaseActivity;
import com.pelmetro.app.core.App;
import com.pelmetro.app.entity.Travels;
import com.pelmetro.app.logic.TravelsLogic;
import com.pelmetro.app.utils.MiscUtils;
import com.pelmetro.app.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 所有游记界面
 */
public class TravelsListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Sort code sent with each list request. The menu maps its five radio buttons to 0, 4, 1, 2
     * and 3, with 0 as the starting value.
     */
    private int sortType = 0;

    private View pageContent;
    private ListView travelsListView;

    private View menuView;
    private PopupWindow loadingPopup;
    private PopupWindow menuPopup;
    private RadioGroup menuGroup;
    private TravelListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_travels_list);
        initViews();
        initData();
    }

    private void initViews() {
        pageContent = findViewById(R.id.rl_page_content);
        travelsListView = (ListView) findViewById(R.id.listView);

        setTitleText(R.id.tv_title, "全部游记", R.color.text_header);
        initClickView(R.id.btn_back);

        // initAdapter uses listView and emptyLayout, so the list, refresh and empty layouts are
        // set up before it.
        setListView(travelsListView);
        initRefreshLayout(R.id.swiperefreshlayout);
        initEmptyLayout(R.id.error_layout);
        initAdapter();
        listView.setOnScrollListener(TravelsListActivity.this);
    }

    private void initData() {
        // The first option is checked before the checked-change listener is attached, so building
        // the menu does not start a reload.
        initMenu(0);
        setActionBackground(R.id.tv_tool, (getResources().getDrawable(R.mipmap.ic_header_menu)));
    }

    private void initMenu(int menuId) {//创建menu
        menuView = LayoutInflater.from(context).inflate(
                R.layout.menu_event_list, null);

        // Focusable plus outside-touchable with a background drawable lets a touch outside the
        // popup close it.
        menuPopup = new PopupWindow(menuView, MiscUtils.dpToPx(context, 80.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
        menuPopup.setFocusable(true);
        menuPopup.setOutsideTouchable(true);
        menuPopup.setBackgroundDrawable(getResources().getDrawable(R.color.transparent));
        menuPopup.update();

        menuGroup = (RadioGroup) menuView.findViewById(R.id.tool_menu_group);

        ((RadioButton) menuGroup.getChildAt(menuId)).setChecked(true);

        menuGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Any menu choice restarts from the first page: pageIndex goes to 0 and
                // refreshState to 1, which keeps scroll paging off. A loading popup then covers
                // the page until a 242 or 243 reply dismisses it.
                if (checkedId == R.id.tv_sort_default) {
                    sortType = 0;
                } else if (checkedId == R.id.tv_sort_near) {
                    sortType = 4;
                } else if (checkedId == R.id.tv_sort_views) {
                    sortType = 1;
                } else if (checkedId == R.id.tv_sort_new) {
                    sortType = 2;
                } else if (checkedId == R.id.tv_sort_start) {
                    sortType = 3;
                }
                pageIndex = 0;
                refreshState = 1;
                reload(true);
                loadingPopup = MiscUtils.showLoadingPopup(context, "加载中...",pageContent);
                if (menuPopup != null)
                    menuPopup.dismiss();

            }
        });
    }

    /**
     * Drops the menu under the action view, shifted 41dp left and 2px down, or hides it if it is
     * already showing.
     */
    private void toggleMenu() {

        if (!menuPopup.isShowing()) {
            int offset = MiscUtils.dpToPx(context, 41.0F);
            menuPopup.showAsDropDown(actionView,-offset,2);
        } else {
            menuPopup.dismiss();
        }

    }

    /**
     * On first creation, a refreshable screen starts loading the current page. A remembered
     * lastErrorState other than -1 overrides the error type set above.
     */
    private void initAdapter() {

        if (adapter != null) {
            listView.setAdapter(adapter);
            emptyLayout.setErrorType(4);
        } else {
            adapter = new TravelListAdapter(context);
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
     * Loads the next page when the footer is the last visible row. Returns early for an empty
     * adapter, and while refreshState is 1 or 2 (the values set just before a reload), so a second
     * request is not started on top of those.
     */
    @Override
    protected void onScrollStateChange(AbsListView view, int scrollState) {

        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        if (refreshState == 2 || refreshState == 1) {
            return;
        }

        boolean scrollEnd = false;
        // Any exception from locating the footer counts as not at the end.
        try {
            if (view.getPositionForView(adapter.getFooterView()) == view.getLastVisiblePosition())
                scrollEnd = true;
        } catch (Exception e) {
            scrollEnd = false;
        }

        if (refreshState == 0 && scrollEnd) {
            // Only adapter states 1 and 5 allow paging. pageIndex is incremented before reload so
            // onRefreshStart sends the new page.
            if (adapter.getState() == 1 || adapter.getState() == 5) {
                pageIndex++;
                refreshState = 2;
                reload(false);
                adapter.setFooterViewLoading();
            }
        }
    }

    @Override
    protected void onDataReceived(int noticeId, Bundle bundle) {

        switch (noticeId) {
            case 242:
                handleTravelsList(bundle);
                break;
            // On failure, pageIndex is stepped back: if page 3 fails, it returns to 2, and the
            // next scroll asks for page 3 again instead of skipping it.
            case 243:
                if (loadingPopup != null)
                    loadingPopup.dismiss();
                finishRefresh();
                if (pageIndex > 0)
                    pageIndex--;
                break;
            case 208:
            case 209:
                onCollectResult(noticeId, bundle);
                break;
            case 210:
            case 211:
                onUncollectResult(noticeId, bundle);
                break;
        }
    }

    /**
     * Page 0 replaces the adapter contents and later pages append. Footer state comes from the
     * reply size: nothing at all gives 0, a short page gives 2, and a full page gives 1. With a
     * page size of 20, 12 items give state 2, so scrolling stops loading more.
     */
    private void handleTravelsList(Bundle b) {
        if (loadingPopup != null) {
            loadingPopup.dismiss();
        }
        emptyLayout.setErrorType(4);
        finishRefresh();
        List<Travels> list = b.getParcelableArrayList("TravelsLogic.KEY_TRAVELS_LIST");
        if (pageIndex == 0) {
            adapter.clearData();
        }
        int state;
        if (adapter.getCount() + list.size() == 0) {
            state = 0;
        } else if (list.size() == 0 || list.size() < getPageSize()) {
            state = 2;
            adapter.notifyDataSetChanged();
        } else {
            state = 1;
        }
        adapter.setState(state);
        adapter.addData(list);
        // With exactly one item after adding, isAutoLoad chooses between error type 3 and
        // resetting the adapter state to 0.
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
     * Notice 208 raises the like count of the item at intent_position by one and stores the
     * returned collection id. A missing position (-1) skips the item but still shows the success
     * toast.
     */
    private void onCollectResult(int noticeId, Bundle bundle) {
        if (noticeId == 208) {
            int position = bundle.getInt("intent_position", -1);
            long collectId = bundle.getLong("intent_collection_id", 0);
            if (position != -1) {

                Travels travels = adapter.getItemAt(position);
                travels.setLikeCount(travels.getLikeCount() + 1);
                travels.setUserCollected(collectId);
                adapter.notifyDataSetChanged();
            }
            ToastUtils.showWithDuration(context, "收藏成功", 0);
        } else {
            ToastUtils.showWithDuration(context, "收藏失败", 0);
        }
    }

    /**
     * Notice 210 lowers the like count without going below 0, so 5 becomes 4 and 1 becomes 0, and
     * it resets the collection id to 0.
     */
    private void onUncollectResult(int noticeId, Bundle bundle) {
        if (noticeId == 210) {

            int position = bundle.getInt("intent_position", -1);
            Travels travels = adapter.getItemAt(position);
            int count = travels.getLikeCount();
            travels.setLikeCount(count > 1 ? --count : 0);
            travels.setUserCollected(0L);
            adapter.notifyDataSetChanged();

            ToastUtils.showWithDuration(context, "取消收藏成功", 0);
        } else {
            ToastUtils.showWithDuration(context, "取消收藏失败", 0);
        }
    }

    /**
     * Names 242 and 243 as the success and failure notices, matching the cases in onDataReceived.
     */
    @Override
    protected void onRefreshStart() {
        Intent intent = new Intent(TravelsLogic.ACTION_TRAVELS_LIST);
        intent.putExtra("intent_sort_type", sortType);
        intent.putExtra("intent_page_index", pageIndex);
        intent.putExtra("intent_page_size", getPageSize());
        intent.putExtra("intent_notice_id_success", 242);
        intent.putExtra("intent_notice_id_failed", 243);
        dispatchIntent(intent);
    }

    @Override
    protected void initView() {
        App.getInstance().registerActivityEvents(this,
                242,
                243,
                208,
                209,
                210,
                211);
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
            case R.id.tv_tool:
                toggleMenu();
                break;
        }


    }

    /**
     * Opens the detail screen with the note's id; positions without an item are ignored.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Travels travels = adapter.getItemAt(position);
        if (travels != null) {
            Intent intent = new Intent(context, TravelsDetailActivity.class);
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
