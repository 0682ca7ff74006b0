/*
 * Shows one category of the logged-in user's stored notices as a paged list, read from the local
 * database and managed through a popup menu. onCreate reads the category type and title from the
 * launching intent, builds the views and the menu, and attaches the adapter. Each page load runs
 * in onRefreshStart on a worker thread that filters by owner and by the category's set of type
 * values, then posts the rows to noticeHandler, which fills the adapter on the main thread.
 * Scrolling to the footer raises pageIndex and loads the next page. Tapping an item stores it in
 * selectedNotice and opens the menu, which either opens a detail screen chosen by the notice type
 * or deletes the row on a worker thread and then drops it from the adapter.
 */
package com.pelmetro.app.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.pelmetro.app.R;
import com.pelmetro.app.adapter.NotifyContentAdapter;
import com.pelmetro.app.base.BaseActivity;
import com.pelmetro.app.core.App;
import com.pelmetro.app.entity.NotifyContent;
import com.pelmetro.app.listener.IAvatarImgClickListener;
import com.pelmetro.app.ui.drivingclub.DrivingClubDetailActivity;
import com.pelmetro.app.ui.drivingclub.PostDetailActivity;
import com.pelmetro.app.ui.event.EventDetailActivity;
import com.pelmetro.app.ui.feed.FeedDetailActivity;
import com.pelmetro.app.ui.friend.FriendForMeActivity;
import com.pelmetro.app.ui.travels.TravelsCommentActivity;
import com.pelmetro.app.utils.LogUtils;
import com.pelmetro.app.utils.MiscUtils;
import com.pelmetro.app.utils.ToastUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MyNoticeDetailActivity extends BaseActivity implements AdapterView.OnItemClickListener, IAvatarImgClickListener {
    // 标题，标记点击的哪一个入口过来的，通知类型
    private String title;

    /**
     * Category chosen by the launching screen, read from "intent_type" with a default of 0;
     * onRefreshStart builds a query only for 1 through 5, so any other value loads an empty list.
     */
    private int type;

    /**
     * The notice last tapped in the list; onItemClick sets it before the menu opens, and the
     * menu's detail and delete actions read it.
     */
    private NotifyContent selectedNotice;

    private ListView noticeListView;

    private LinearLayout contentLayout;

    private NotifyContentAdapter adapter;

    private DbUtils dbUtils;

    private PopupWindow popupWindow;

    private View menuView;

    /**
     * Bound to the looper of the thread that constructs the activity, the main thread, so the
     * worker threads in onRefreshStart and deleteNotice post here and all adapter and toast calls
     * run on the main thread.
     */
    private Handler noticeHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // what 10 carries one loaded page; onRefreshStart always sends a list, empty
                // rather than null when the query fails.
                case 10:
                    // 数据填充
                    List<NotifyContent> notices = (List<NotifyContent>) msg.obj;
                    LogUtils.logInfo("app", "notifyList2=" + notices.toString());
                    displayNotices(notices);
                    break;

                // Removes the notice that the delete thread removed from the database.
                case 20:
                    // 从列表中移除已删除的通知
                    adapter.removeItem((NotifyContent) msg.obj);
                    ToastUtils.show(context, "删除成功");
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void initView() {

    }

    @Override
    protected void release() {

    }

    /**
     * Merges one loaded page into the adapter and picks the adapter state. Page 0 clears the old
     * rows first, so a refresh replaces the list instead of appending to it. State 0 means nothing
     * is loaded at all, 2 means the page is shorter than getPageSize(), and 1 is used otherwise.
     * For example, with a page size of 20 a page of 7 rows gives state 2, and since
     * onScrollStateChange loads more only in states 1 and 5, paging stops there.
     */
    private void displayNotices(List<NotifyContent> list) {
        emptyLayout.setErrorType(4);
        finishRefresh();
        if (pageIndex == 0) {
            adapter.clearData();
        }
        int adapterState = 1;
        if (list == null || (adapter.getCount() + list.size()) == 0) {
            adapterState = 0;
        } else if (list.size() == 0 || list.size() < getPageSize()) {
            adapterState = 2;
            adapter.notifyDataSetChanged();
        }
        adapter.setState(adapterState);
        adapter.addData(list);
        // When the adapter holds exactly one entry after adding, the empty layout switches to type
        // 3 under auto load; otherwise the adapter is forced back to state 0.
        if (adapter.getCount() == 1) {
            if (isAutoLoad())
                emptyLayout.setErrorType(3);
            else {
                adapter.setState(0);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Attaches the adapter to the list. An existing adapter is only reattached. A new one is
     * created and, when refreshing is allowed, the first load starts with refreshState reset to 0.
     * The avatar listener is set in both branches, and a stored lastErrorState other than -1
     * overrides the empty layout type set above.
     */
    private void setupAdapter() {
        if (adapter != null) {
            listView.setAdapter(adapter);
            emptyLayout.setErrorType(4);
        } else {
            adapter = new NotifyContentAdapter(context);
            listView.setAdapter(adapter);

            if (isRefreshable()) {
                emptyLayout.setErrorType(2);
                refreshState = 0;
                reload(false);
            } else {
                emptyLayout.setErrorType(4);
            }
        }
        adapter.setAvatarImgClickListener(this);
        if (lastErrorState != -1)
            emptyLayout.setErrorType(lastErrorState);
    }

    /**
     * The menu is built first because toggleMenu anchors it on contentLayout; the list sends item
     * clicks and scroll events to this activity, feeding onItemClick and onScrollStateChange.
     */
    private void initViews() {
        contentLayout = (LinearLayout) findViewById(R.id.rl_page_content);

        initMenu();// 初始化菜单

        noticeListView = (ListView) findViewById(R.id.listview);
        // 设置标题
        setTitleText(R.id.tv_title, title, R.color.text_header);
        initClickView(R.id.btn_back);
        setListView(noticeListView);
        initRefreshLayout(R.id.swiperefreshlayout);
        initEmptyLayout(R.id.error_layout);

        noticeListView.setOnItemClickListener(this);
        noticeListView.setOnScrollListener(this);
    }

    /**
     * Builds the full-screen popup menu. It is focusable so that its view receives the back key,
     * which the listener below consumes to dismiss the popup. Every menu view sends its clicks to
     * onClick.
     */
    private void initMenu() {
        menuView = LayoutInflater.from(context).inflate(R.layout.menu_notice_manage, null);
        popupWindow = new PopupWindow(menuView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);

        menuView.findViewById(R.id.rl_menu_main).setOnClickListener(this);
        menuView.findViewById(R.id.tv_notice_detail).setOnClickListener(this);
        menuView.findViewById(R.id.tv_btn_delete).setOnClickListener(this);
        menuView.findViewById(R.id.tv_btn_cancel).setOnClickListener(this);

        menuView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    popupWindow.dismiss();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * The title is shown in the header and the type selects the query in onRefreshStart, so both
     * must be read before initViews and setupAdapter.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        title = intent.getStringExtra("intent_title");
        type = intent.getIntExtra("intent_type", 0);
    }

    /**
     * 按钮事件方法区
     */
    private void toggleMenu() {
        // Shows the menu centred over the page, or dismisses it when it is already open.
        if (!popupWindow.isShowing()) {
            MiscUtils.dpToPx(context, 41f);
            popupWindow.showAtLocation(contentLayout, Gravity.CENTER, 0, 0);
        } else {
            popupWindow.dismiss();
        }
    }

    /**
     * Each menu action dismisses the popup before acting, so the menu does not cover a started
     * screen or the delete result; tapping rl_menu_main or cancel only dismisses it.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.rl_menu_main:
                if (null != popupWindow && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                break;
            case R.id.tv_notice_detail:
                if (null != popupWindow && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                openNoticeDetail();
                break;
            case R.id.tv_btn_delete:
                if (null != popupWindow && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                deleteNotice();
                break;
            case R.id.tv_btn_cancel:
                if (null != popupWindow && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Routes the selected notice to a screen by its type, passing getTargetId() under the extra
     * key that screen reads. Type 1003 opens the friend screen with no extra, and a type with no
     * case here does nothing. selectedNotice must be non-null, which onItemClick ensures before
     * the menu opens.
     */
    private void openNoticeDetail() {
        switch (selectedNotice.getType()) {
            case 3004:
            case 3005:
            case 3006:
                Intent intentTravels = new Intent(context, TravelsCommentActivity.class);
                intentTravels.putExtra("intent_travels_content_id", selectedNotice.getTargetId());
                startActivity(intentTravels);
                break;

            case 2006:
            case 2008:
            case 2009:
                Intent intentEvent = new Intent(context, EventDetailActivity.class);
                intentEvent.putExtra("intent_event_id", selectedNotice.getTargetId());
                startActivity(intentEvent);
                break;

            case 4005:
                Intent intentClub = new Intent(context, DrivingClubDetailActivity.class);
                intentClub.putExtra("intent_id", selectedNotice.getTargetId());
                startActivity(intentClub);
                break;

            case 4052:
                Intent intent = new Intent(context, PostDetailActivity.class);
                intent.putExtra("intent_id", selectedNotice.getTargetId());
                startActivity(intent);
                break;

            case 4053:
            case 4054:

                Intent intentPost = new Intent(context, PostDetailActivity.class);
                intentPost.putExtra("intent_id", selectedNotice.getTargetId());
                startActivity(intentPost);
                break;

            case 1003:
                startActivity(new Intent(context, FriendForMeActivity.class));
                break;
            case 5002:
                Intent intentLikeFeed = new Intent(context, FeedDetailActivity.class);
                intentLikeFeed.putExtra("intent_id", selectedNotice.getTargetId());
                startActivity(intentLikeFeed);
                break;

            case 5003:
            case 5004:
                Intent intentFeed = new Intent(context, FeedDetailActivity.class);
                intentFeed.putExtra("intent_id", selectedNotice.getTargetId());
                startActivity(intentFeed);
                break;

            default:
                break;
        }
    }

    private void deleteNotice() {
        // Copied into a final local so that a later tap that changes selectedNotice cannot change
        // which notice the thread deletes and removes.
        final NotifyContent notice = selectedNotice;
        new Thread(new Runnable() {

            @Override
            public void run() {
                // On a database failure the thread returns without posting a message, so the row
                // stays in the list and no success toast appears.
                try {
                    dbUtils.deleteById(NotifyContent.class, notice.getId());
                } catch (DbException e) {
                    e.printStackTrace();
                    return;
                }
                Message message = new Message();
                message.what = 20;
                message.obj = notice;
                noticeHandler.sendMessage(message);
            }
        }).start();
    }

    /**
     * 生命周期方法区
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // dbUtils and the intent extras are set before setupAdapter because the notice query reads
        // dbUtils and type.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_notice_detail);

        dbUtils = App.getInstance().getDbUtils();

        readIntentExtras();
        initViews();
        setupAdapter();
    }

    /**
     * 事件回调方法区
     */
    @Override
    protected void onScrollStateChange(AbsListView view, int scrollState) {
        // The next page loads only when the list has rows, no load is running (refreshState 1 or 2
        // returns early), the footer view is the last visible position and the adapter state is 1
        // or 5.
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        if (refreshState == 2 || refreshState == 1) {
            return;
        }
        boolean scrollEnd = false;
        try {
            // getPositionForView can throw when the footer is not in the list; that case counts as
            // not at the end.
            if (view.getPositionForView(adapter.getFooterView()) == view.getLastVisiblePosition()) {
                scrollEnd = true;
            } else {
                scrollEnd = false;
            }
        } catch (Exception e) {
            scrollEnd = false;
        }
        LogUtils.logInfo("scrollEnd", "" + scrollEnd);

        if (refreshState == 0 && scrollEnd) {
            if (adapter.getState() == 1 || adapter.getState() == 5) {
                // pageIndex is raised and refreshState set to 2 before reload, so the query reads
                // the new page and further scroll events are ignored while refreshState stays 2.
                pageIndex++;
                refreshState = 2;
                reload(false);
                adapter.setFooterViewLoading();
            }
        }
    }

    @Override
    protected void onDataReceived(int actionType, Bundle args) {
    }

    @Override
    protected void onRefreshStart() {
        // Page size and offset are read on the main thread before the worker starts, so a later
        // change to pageIndex cannot shift this query; for pageIndex 2 and a page size of 20 the
        // offset is 40.
        final int pageSize = getPageSize();
        final int offset = pageIndex * pageSize;
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<NotifyContent> notices = null;
                try {
                    Selector selector = null;
                    // Each category filters by the logged-in owner and a fixed set of type values,
                    // sorts by id descending and returns at most pageSize rows starting at offset.
                    switch (type) {
                        case 1:
                            selector = Selector.from(NotifyContent.class)
                                    .where("owner_id", "=", App.getInstance().getLoginUid())
                                    .and("type", "IN", new long[] {
                                            2007L, 3007L,
                                            2006L, 4005L })
                                    .orderBy("id", true)
                                    .offset(offset)
                                    .limit(pageSize);
                            break;
                        case 2: // 喜欢
                            selector = Selector.from(NotifyContent.class)
                                    .where("owner_id", "=", App.getInstance().getLoginUid())
                                    .and("type", "IN", new long[] {
                                            3004L, 5002L })
                                    .orderBy("id", true)
                                    .offset(offset)
                                    .limit(pageSize);
                            break;
                        case 3: // 评论
                            selector = Selector.from(NotifyContent.class)
                                    .where("owner_id", "=", App.getInstance().getLoginUid())
                                    .and("type", "IN", new long[] {
                                            2008L, 2009L, 3005L,
                                            3006L, 5003L,
                                            5004L })
                                    .orderBy("id", true)
                                    .offset(offset)
                                    .limit(pageSize);
                            break;
                        case 4: // 帖子
                            selector = Selector.from(NotifyContent.class)
                                    .where("owner_id", "=", App.getInstance().getLoginUid())
                                    .and("type", "IN", new long[] { 4053L,
                                            4054L,
                                            4052L, })
                                    .orderBy("id", true)
                                    .offset(offset)
                                    .limit(pageSize);
                            break;
                        case 5: // 关注
                            selector = Selector.from(NotifyContent.class)
                                    .where("owner_id", "=", App.getInstance().getLoginUid())
                                    .and("type", "=", 1003)
                                    .orderBy("id", true)
                                    .offset(offset)
                                    .limit(pageSize);
                            break;
                    }

                    // A type outside 1 to 5 leaves selector null and skips the query, and a
                    // DbException leaves notices null; both cases end as an empty list below.
                    if (selector != null) {
                        LogUtils.logInfo("sendRequest", "sql=" + selector.toString());
                        notices = dbUtils.findAll(selector);
                    }
                } catch (DbException e) {
                    e.printStackTrace();
                }
                if (notices == null) {
                    notices = new ArrayList<NotifyContent>();
                }

                Message message = new Message();
                message.what = 10;
                message.obj = notices;
                noticeHandler.sendMessage(message);
            }
        }).start();
    }

    /**
     * 列表项点击回调，弹出操作菜单
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The menu opens only for a real item; when getItem returns null the tap is ignored.
        selectedNotice = adapter.getItem(position);
        if (selectedNotice != null) {
            toggleMenu();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with MobclickAgent.onResume so the analytics session covers the time this screen
        // is visible.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    /**
     * 头像点击回调
     */
    @Override
    public void onAvatarImgClick(View view, int position) {
        // Opens the sender's user space only when the notice carries a positive sender id.
        NotifyContent notifyContent = adapter.getItem(position);
        if (notifyContent != null && notifyContent.getFromId() > 0) {
            Intent intent = new Intent(context, UserSpaceActivity.class);
            intent.putExtra("intent_target_user_id", notifyContent.getFromId());
            startActivity(intent);
        }
    }
}
