/*
 * Shows a paged, sortable list of events that loads through request intents and answers that come
 * back as notice codes. onNoRequest sends the sort type, page index and page size with codes 222
 * and 223. handleArguments passes each answer to handleLoadResult or to failure handling, and both
 * of these close the loading popup that a sort change opens. A popup radio menu sets sortType and
 * reloads from the first page. Scrolling to the footer while the adapter can load more requests
 * the next page, and taps open search, publishing, event detail or the creator's space.
 */
package com.pelmetro.app.ui.discover;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pelmetro.app.R;
import com.pelmetro.app.adapter.EventAdapter;
import com.pelmetro.app.base.BaseListAdapter;
import com.pelmetro.app.base.BaseListFragment;
import com.pelmetro.app.entity.Event;
import com.pelmetro.app.listener.IAvatarImgClickListener;
import com.pelmetro.app.listener.IFragmentArguments;
import com.pelmetro.app.logic.EventLogic;
import com.pelmetro.app.ui.event.EventDetailActivity;
import com.pelmetro.app.ui.event.EventPublishActivity;
import com.pelmetro.app.ui.search.SearchActivity;
import com.pelmetro.app.ui.search.SearchEventActivity;
import com.pelmetro.app.ui.user.UserSpaceActivity;
import com.pelmetro.app.utils.MiscUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class DiscoverEventFragment extends BaseListFragment<Event> implements IAvatarImgClickListener, IFragmentArguments {


    /**
     * Written by the sort menu listener and read only by onNoRequest, so a new value reaches the
     * server only with the next request.
     */
    private int sortType = 0;// 0：首页优先 1:火热 2：最新 3：最近 4:附近
    private RadioGroup sortGroup;
    private TextView menuButton;
    private View menuView;
    private TextView publishButton;
    private PopupWindow sortMenu;

    /**
     * Created each time the sort changes and dismissed when that request succeeds or fails; it
     * stays null until the first sort change.
     */
    private PopupWindow loadingDialog;
    private View contentView;

    @Override
    protected void handleArguments(int recvType, Bundle bundle) {
        switch (recvType) {
            // Codes 222 and 223 match the notice ids that onNoRequest sends; any other code falls
            // through the switch and is ignored.
            case 222:
                handleLoadResult(bundle);
                break;
            case 223:
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                onRefreshComplete();
                // A failed next-page request reverses the increment made in onScrollStateChanged,
                // so the next scroll to the footer asks for the same page again.
                if (pageIndex > 0) {
                    pageIndex--;
                }
                break;
        }
    }

    /**
     * 加载结果处理
     * @param bundle data
     */
    private void handleLoadResult(final Bundle bundle) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        emptyLayout.setErrorType(4);
        onRefreshComplete();

        List<Event> list = bundle.getParcelableArrayList("data_list");
        if (pageIndex == 0) {
            adapter.clearData();
        }

        // 0: 空列表 1: 可加载更多 2: 没有更多
        int loadState;
        // The load states follow the same rule as in the club list: an empty total gives 0, a
        // short or empty page gives 2, and a full page gives 1.
        if (adapter.getCount() + list.size() == 0) {
            loadState = 0;
        } else if (list.size() == 0 || list.size() < getPageSize()) {
            loadState = 2;
            adapter.notifyDataSetChanged();
        } else {
            loadState = 1;
        }
        adapter.setState(loadState);
        adapter.addData(list);
        // A fresh first page that has rows scrolls the list back to the top, for example after the
        // sort changes while the list is scrolled down.
        if (pageIndex == 0 && list.size() > 0) {
            listView.setSelection(0);
        }
        if (adapter.getCount() == 1) {
            if (needCache()) {
                emptyLayout.setErrorType(3);
            } else {
                adapter.setState(0);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_discover_event;
    }



    @Override
    protected void onPreLoad() {
        View mHeaderView = LayoutInflater.from(activity)
                .inflate(R.layout.inc_tab_header_search, null);
        mHeaderView.setPadding(MiscUtils.dpToPx(activity, 10), MiscUtils.dpToPx(activity, 10), MiscUtils.dpToPx(activity, 10), MiscUtils.dpToPx(activity, 3));
        TextView searchText = (TextView) mHeaderView.findViewById(R.id.tv_search);
        searchText.setText("搜活动");
        mHeaderView.findViewById(R.id.header_layout).setOnClickListener(this);
        listView.addHeaderView(mHeaderView);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    protected void initView(Bundle savedInstanceState) {
        // isLazy and the status-bar padding are set before super.initView runs, and
        // requestData(false) then starts loading the first page at once.
        isLazy = true;
        setupStatusBar();
        super.initView(savedInstanceState);

        ((EventAdapter) adapter).setAvatarImgClickListener(this);
        requestData(false);

        findView(R.id.btn_search).setOnClickListener(this);

        /* 排序弹窗 */
        contentView = findView(R.id.rl_page_content);
        initSortMenu(0);

        // 排序
        menuButton = (TextView) findView(R.id.tv_tool);
        // View.setBackground needs API level 16, which is why initView carries the JELLY_BEAN
        // target annotation.
        menuButton.setBackground(getResources().getDrawable(R.mipmap.ic_header_menu));
        menuButton.setOnClickListener(this);

        publishButton = (TextView) findView(R.id.btn_publish);
        publishButton.setOnClickListener(this);
    }

    /**
     * 状态栏设置
     */
    private void setupStatusBar() {
        // Padding is added only on API 19 and above; with clipToPadding off, the header's children
        // can still draw into the top padding that is added.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            LinearLayout header = (LinearLayout) findView(R.id.header_layout);
            header.setClipToPadding(false);
            applyStatusBarPadding(getActivity(), header);
        }
    }

    /*
     * 切换排序方式开关
     */
    private void toggleSortMenu() {
        if (!sortMenu.isShowing()) {
            /* 显示排序菜单 */
            int offset = MiscUtils.dpToPx(activity, 80-39);
            sortMenu.showAsDropDown(menuButton, -offset, 2);
        } else {
            sortMenu.dismiss();
        }
    }

    /**
     * 排序菜单初始化
     * @param checkedIndex
     */
    private void initSortMenu(int checkedIndex) {
        /* 设置排序菜单view*/
        menuView = LayoutInflater.from(activity).inflate(R.layout.menu_event_list, null);

        // The popup is focusable and outside-touchable and has a background drawable, so a touch
        // outside the menu closes it.
        sortMenu = new PopupWindow(menuView, MiscUtils.dpToPx(activity, 80), ViewGroup.LayoutParams.WRAP_CONTENT);
        sortMenu.setFocusable(true);
        sortMenu.setOutsideTouchable(true);
        sortMenu.setBackgroundDrawable(getResources().getDrawable(R.color.transparent));
        sortMenu.update();

        sortGroup = (RadioGroup) menuView.findViewById(R.id.tool_menu_group);
        // The child at checkedIndex must be a RadioButton, or the cast fails. It is checked before
        // the listener is attached, so this first check does not start a request.
        RadioButton checkedButton = (RadioButton) sortGroup.getChildAt(checkedIndex);
        checkedButton.setChecked(true);
        sortGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // If the id matches none of these buttons, sortType keeps its old value, but the
                // list is still reloaded below.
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
                // A pageIndex of 0 makes handleLoadResult clear the adapter, and refreshMode 1
                // makes onScrollStateChanged skip paging while the sorted reload is pending.
                pageIndex = 0;
                refreshMode = 1;
                requestData(true);
                // The popup opened here is closed by handleLoadResult or by the 223 branch of
                // handleArguments.
                loadingDialog = MiscUtils.showLoadingPopup(activity, "加载中...", contentView);
                if (sortMenu != null) {
                    sortMenu.dismiss();
                }
            }
        });
    }

    @Override
    protected void onNoRequest() {
        Intent intent = new Intent(EventLogic.actionEventList);
        intent.putExtra("intent_sort_type", sortType);
        intent.putExtra("intent_page_index", pageIndex);
        intent.putExtra("intent_page_size", getPageSize());
        intent.putExtra("intent_notice_id_success", 222);
        intent.putExtra("intent_notice_id_failed", 223);
        dispatchIntent(intent);
    }

    @Override
    public BaseListAdapter<Event> createAdapter() {
        // While an adapter exists it is returned as it is, so its rows survive repeated calls.
        if (adapter == null) {
            return new EventAdapter(activity);
        } else {
            return adapter;
        }
    }

    @Override
    public void onAvatarImgClick(View view, int position) {
        // The creator's space opens only when the row exists and its creator id is positive.
        Event entity = adapter.getItemAt(position);
        if (entity != null) {
            if (entity.getCreatorId() > 0) {
                Intent intent = new Intent(activity, UserSpaceActivity.class);
                intent.putExtra("intent_target_user_id", entity.getCreatorId());
                startActivity(intent);
            }
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.btn_search:
                intent = new Intent(activity, SearchActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_publish:
                if (checkLogin(true)) {
                    startActivity(new Intent(activity, EventPublishActivity.class));
                }
                break;
            case R.id.tv_tool:
                toggleSortMenu();
                break;
            case R.id.header_layout:
                startActivity(new Intent(activity, SearchEventActivity.class));
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent.getAdapter() == null) {
            return;
        }
        // The list's own adapter includes the search header, so the header position yields no
        // Event and is skipped by this check.
        Event event = (Event) parent.getAdapter().getItem(position);
        if (event == null) {
            return;
        }
        Intent intent = new Intent(activity, EventDetailActivity.class);
        intent.putExtra("intent_event_id", event.getId());
        startActivity(intent);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The publish button is hidden while the list is touched or flinging and shown again once
        // the list is idle.
        switch (scrollState) {
            case SCROLL_STATE_IDLE:
                publishButton.setVisibility(View.VISIBLE);
                break;
            case SCROLL_STATE_TOUCH_SCROLL:
            case SCROLL_STATE_FLING:
                publishButton.setVisibility(View.GONE);
                break;
        }
        // Paging is considered only when the adapter has rows and refreshMode is neither 1 (sorted
        // reload) nor 2 (next page pending).
        if (adapter != null && adapter.getCount() != 0 && refreshMode != 2 && refreshMode != 1) {
            boolean scrollEnd = false;
            try {
                // The list is at its end when the footer's position equals the last visible
                // position; any exception from this lookup counts as not at the end.
                if (view.getPositionForView(adapter.getFooterView()) == view.getLastVisiblePosition()) {
                    scrollEnd = true;
                } else {
                    scrollEnd = false;
                }
            } catch (Exception e) {
                scrollEnd = false;
            }

            // Only in refresh mode 0 and with adapter state 1 or 5 does the next page get
            // requested. Setting refreshMode to 2 keeps the checks above from requesting another
            // page at the same time.
            if (refreshMode == 0 && scrollEnd && (adapter.getState() == 1
                    || adapter.getState() == 5)) {
                pageIndex++;
                refreshMode = 2;
                requestData(false);
                adapter.setFooterViewLoading();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // onPageEnd uses the same name as onPageStart in onResume, so the analytics page events
        // pair up.
        MobclickAgent.onPageEnd("TabEvent");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("TabEvent");
    }
}
