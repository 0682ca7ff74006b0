/*
 * Lists the members of one club and lets the logged-in user change a member's level or remove a
 * member, but only when the first listed member is that user. As on the audit screen, action
 * intents carrying the club id, the member id and the row position go through dispatchIntent, and
 * results come back in onDataReceived as the event types registered in initView. Each mutating
 * request shows a loading popup, which every matching success and failure branch dismisses. A
 * full-screen menu popup, toggled from the header tool button, offers inviting friends, entering
 * the adapter's delete mode, or leaving it. Paging uses the base class pageIndex/refreshState: it
 * advances on scroll-to-footer and steps back on a failed load.
 */
package com.pelmetro.app.ui.drivingclub;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.pelmetro.app.R;
import com.pelmetro.app.adapter.ClubMemberManageAdapter;
import com.pelmetro.app.base.BaseActivity;
import com.pelmetro.app.core.App;
import com.pelmetro.app.entity.ClubMember;
import com.pelmetro.app.listener.IItemClickListener;
import com.pelmetro.app.logic.DrivingClubLogic;
import com.pelmetro.app.ui.friend.FriendsInviteActivity;
import com.pelmetro.app.utils.DialogUtils;
import com.pelmetro.app.utils.MiscUtils;
import com.pelmetro.app.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * The adapter's first per-row callback toggles a member's level, and the second asks to remove the
 * member.
 */
public class DrivingClubMembersActivity extends BaseActivity implements
        AdapterView.OnItemClickListener, IItemClickListener {

    private ListView listView;

    // service data
    private long clubId;

    private ClubMemberManageAdapter adapter;

    /**
     * Replaced on every request; each result branch dismisses whichever popup it currently holds.
     */
    private PopupWindow loadingPopup;
    private PopupWindow menuPopup;
    private View menuView;
    /**
     * Anchor for both the loading popup and the menu popup; it must be found before either is
     * shown.
     */
    private View rootView;

    /**
     * 申请移除成员
     */
    private void requestRemoveMember(long memberId, int position) {
        // The position is echoed back so onMemberRemoved can drop that row without reloading.
        loadingPopup = MiscUtils.showLoadingPopup(context, "正在提交...", rootView);
        Intent intent = new Intent(
                DrivingClubLogic.actionDelMember);
        intent.putExtra("intent_id", clubId);
        intent.putExtra("intent_user_id", memberId);
        intent.putExtra("intent_position", position);
        dispatchIntent(intent);
    }

    /**
     * 设置成员等级
     */
    private void requestSetLevel(long memberId, int level, int position) {
        loadingPopup = MiscUtils.showLoadingPopup(context, "正在提交...", rootView);
        Intent intent = new Intent(
                DrivingClubLogic.actionSetMemberLevel);
        intent.putExtra("intent_id", clubId);
        intent.putExtra("intent_user_id", memberId);
        intent.putExtra("intent_value", level);
        intent.putExtra("intent_position", position);
        // Level 0 asks for events 266/267 and level 1 for 264/265, and any other level sets no
        // notice ids. Both success events go to onLevelChanged, and both failures only dismiss the
        // loading popup.
        if (level == 0) {
            intent.putExtra("intent_notice_id_success", 266);
            intent.putExtra("intent_notice_id_failed", 267);
        } else if (level == 1) {
            intent.putExtra("intent_notice_id_success", 264);
            intent.putExtra("intent_notice_id_failed", 265);
        }
        dispatchIntent(intent);
    }

    /**
     * 列表加载完成
     */
    private void onMembersLoaded(Bundle bundle) {
        if (loadingPopup != null) {
            loadingPopup.dismiss();
        }
        emptyLayout.setErrorType(4);
        finishRefresh();
        List<ClubMember> dataList = bundle.getParcelableArrayList("data_list");

        if (pageIndex == 0) {
            adapter.clearData();
        }

        // Same footer rule as the audit screen: 0 for an empty list, 2 when the page came back
        // short of getPageSize(), 1 when it was full.
        int footState;
        if (adapter.getCount() + dataList.size() == 0) {
            footState = 0;
        } else if (dataList.size() == 0 || dataList.size() < getPageSize()) {
            footState = 2;
            adapter.notifyDataSetChanged();
        } else {
            footState = 1;
        }
        adapter.setState(footState);
        // sort runs after every append, so a row's position can change whenever a page arrives.
        adapter.addData(dataList, false);
        adapter.sort();

        // 如果没有数据,自动就触发自动加载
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
     * 成员移除完成
     */
    private void onMemberRemoved(Bundle bundle) {
        if (loadingPopup != null) {
            loadingPopup.dismiss();
        }
        // Even without a position (-1), the loading popup has already been dismissed.
        int position = bundle.getInt("intent_position", -1);
        if (position != -1) {
            ClubMember member = adapter.getItemAt(position);
            adapter.removeItem(member);
        }
    }

    /**
     * 管理员变更成功
     */
    private void onLevelChanged(Bundle bundle) {
        if (loadingPopup != null) {
            loadingPopup.dismiss();
        }
        int position = bundle.getInt("intent_position", -1);
        // The new level is the echoed intent_value. The row is updated in place and re-sorted
        // instead of reloading, so it may move to a new position.
        int level = bundle.getInt("intent_value", -1);
        if (position != -1 && level != -1) {
            ClubMember member = adapter.getItemAt(position);
            member.setLevel(level);
            adapter.sort();
        }
    }

    /**
     * 初始化视图控件
     */
    private void initViews() {
        // Found first because requestRemoveMember, requestSetLevel and toggleMenu all anchor
        // popups to it.
        rootView = findViewById(R.id.rl_page_content);
        listView = (ListView) findViewById(R.id.listView);
        setTitleText(R.id.tv_title, "车友会成员", R.color.text_header);
        initClickView(R.id.btn_back);
        setListView(listView);
        initRefreshLayout(R.id.swiperefreshlayout);
        initEmptyLayout(R.id.error_layout);
        initAdapter();
        listView.setOnScrollListener(this);
    }

    private void toggleMenu() {
        // Shows the menu centred over rootView, or hides it if it is already showing.
        if (!menuPopup.isShowing()) {
            MiscUtils.dpToPx(context, 41.0F);
            menuPopup.showAtLocation(rootView, Gravity.CENTER, 0, 0);
        } else {
            menuPopup.dismiss();
        }
    }

    private void initMenu() {
        createMenuPopup();
        // Gives the header tool button the menu icon; its clicks reach onClick as R.id.tv_tool.
        setActionBackground(R.id.tv_tool,
                getResources().getDrawable(R.mipmap.ic_header_menu));
    }

    private void createMenuPopup() {
        menuView = LayoutInflater.from(context)
                .inflate(R.layout.menu_club_member_manage, null);

        // MATCH_PARENT in both directions makes the menu cover the screen; onClick dismisses it
        // when rl_menu_main is tapped.
        menuPopup = new PopupWindow(menuView, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        // Focusable so the popup receives key events, which the back-key listener below depends
        // on.
        menuPopup.setFocusable(true);
        menuPopup.setTouchable(true);
        menuPopup.setOutsideTouchable(true);
        // 监听按钮
        menuView.findViewById(R.id.rl_menu_main).setOnClickListener(this);
        menuView.findViewById(R.id.tv_member_invite).setOnClickListener(this);
        menuView.findViewById(R.id.tv_member_delete).setOnClickListener(this);
        menuView.findViewById(R.id.tv_btn_cancel).setOnClickListener(this);

        // 菜单设置
        menuView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                boolean isHandled = false;
                // Consuming BACK closes only the menu and keeps the activity open.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // 监听返回
                    menuPopup.dismiss();
                    isHandled = true;
                }
                return isHandled;
            }
        });
    }

    /**
     * 初始化ListVIew的adapter
     */
    private void initAdapter() {
        // Unlike the audit screen, a new refreshable adapter starts a load here. clubId is already
        // set by onCreate before initViews, so that load uses the right club.
        if (adapter != null) {
            listView.setAdapter(adapter);
            emptyLayout.setErrorType(4);
        } else {
            adapter = new ClubMemberManageAdapter(context);
            listView.setAdapter(adapter);
            if (isRefreshable()) {
                emptyLayout.setErrorType(2);
                refreshState = 0;
                reload(false);
            } else {
                emptyLayout.setErrorType(4);
            }
        }

        adapter.setClickListener(this);
        listView.setOnItemClickListener(this);

        if (lastErrorState != -1) {
            emptyLayout.setErrorType(lastErrorState);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    protected void onScrollStateChange(AbsListView view, int scrollState) {
        // 数据为空--正在加载组件显示时不监听
        if (adapter == null || adapter.getCount() == 0
                || refreshState == 2
                || refreshState == 1) {
            return;
        }

        boolean scrollEnd = false;
        try {
            if (view.getPositionForView(adapter.getFooterView()) == view
                    .getLastVisiblePosition()) {
                scrollEnd = true;
            }
        } catch (Exception e) {
            scrollEnd = false;
        }

        // Same next-page rule as the audit screen: idle, footer last visible, footer state 1 or 5.
        // The page then advances and refreshState becomes 2.
        if (refreshState == 0
                && scrollEnd
                && (adapter.getState() == 1 || adapter.getState() == 5)) {

            pageIndex++;
            refreshState = 2;
            reload(false);
            adapter.setFooterViewLoading();
        }
    }

    @Override
    protected void onDataReceived(int type, Bundle bundle) {
        switch (type) {
            case 262:
                onMembersLoaded(bundle);
                break;

            case 263:
                finishRefresh();
                // Undoes the scroll increment after a failed load so the same page is retried,
                // never going below 0.
                if (pageIndex > 0) {
                    pageIndex--;
                }
                break;

            case 264:
                onLevelChanged(bundle);
                break;

            case 265:
                // A failed level change leaves the row untouched and only dismisses the loading
                // popup.
                if (loadingPopup != null) {
                    loadingPopup.dismiss();
                }
                break;

            case 266:
                onLevelChanged(bundle);
                break;

            case 267:
                if (loadingPopup != null) {
                    loadingPopup.dismiss();
                }
                break;

            case 268:
                onMemberRemoved(bundle);
                break;

            case 269:
                if (loadingPopup != null) {
                    loadingPopup.dismiss();
                }
                break;
        }
    }

    @Override
    protected void onRefreshStart() {
        Intent intent = new Intent(
                DrivingClubLogic.actionGetDrivingClubMembers);
        intent.putExtra("intent_id", clubId);
        intent.putExtra("intent_page_index", pageIndex);
        intent.putExtra("intent_page_size", getPageSize());
        // Success and failure come back as 262 and 263, which go to onMembersLoaded and the page
        // rollback.
        intent.putExtra("intent_notice_id_success", 262);
        intent.putExtra("intent_notice_id_failed", 263);
        dispatchIntent(intent);
    }

    @Override
    protected void initView() {
        App.getInstance().registerActivityEvents(this,
                262,
                263, 266, 267,
                264, 265,
                268, 269);
    }

    @Override
    protected void release() {
        App.getInstance().unregisterActivity(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                // Dismissed before finish so the popup window does not outlive the activity.
                if (menuPopup != null) {
                    menuPopup.dismiss();
                }
                this.finish();
                break;

            case R.id.tv_tool:
                toggleMenu();
                break;

            case R.id.rl_menu_main:
                if (menuPopup != null && menuPopup.isShowing()) {
                    menuPopup.dismiss();
                }
                break;

            case R.id.tv_btn_cancel:
                // Cancel leaves the adapter's delete mode as well as closing the menu.
                adapter.setDeletable(false);
                if (menuPopup != null && menuPopup.isShowing()) {
                    menuPopup.dismiss();
                }
                break;

            case R.id.tv_member_invite:// 邀请好友
                if (menuPopup != null && menuPopup.isShowing()) {
                    menuPopup.dismiss();
                }
                Intent intent = new Intent(context, FriendsInviteActivity.class);
                intent.putExtra("intent_id", clubId);
                intent.putExtra("intent_type", 3);
                startActivity(intent);
                break;

            case R.id.tv_member_delete:// 删除成员
                // Turns on the adapter's delete mode; the second per-row callback then acts on
                // rows.
                adapter.setDeletable(true);
                if (menuPopup != null && menuPopup.isShowing()) {
                    menuPopup.dismiss();
                }
                break;
        }
    }

    @Override
    public void onAdapterItemClick(View view, int position) {
        // checkLogin(true) must pass before any permission check.
        if (checkLogin(true)) {
            try {
                // Only the user matching row 0 may act; anyone else gets a denial toast.
                if (adapter.getItemAt(0).getMemberId() != App.getInstance().getLoginUid()) {
                    ToastUtils.show(context, "无权操作！");
                    return;
                }
                ClubMember member = adapter.getItemAt(position);
                // The user cannot change their own row, and rows above level 1 are off-limits.
                // Level 1 becomes 0 and level 0 becomes 1: for example, a level-0 member produces
                // requestSetLevel(id, 1, position), which expects events 264/265.
                if (member.getMemberId() == App.getInstance().getLoginUid()
                        || member.getLevel() > 1) {
                    ToastUtils.show(context, "无权操作！");
                    return;
                }
                if (member.getLevel() == 1) {
                    requestSetLevel(member.getMemberId(), 0, position);
                } else if (member.getLevel() == 0) {
                    requestSetLevel(member.getMemberId(), 1, position);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onAdapterItemClickTwo(View view, final int position) {
        if (checkLogin(true)) {
            try {
                if (adapter.getItemAt(0).getMemberId() != App.getInstance().getLoginUid()) {
                    ToastUtils.show(context, "无权操作！");
                    return;
                }
                // Final so the dialog listener can use it; the position is captured at click time,
                // not when the dialog is confirmed.
                final ClubMember member = adapter.getItemAt(position);
                if (member.getMemberId() == App.getInstance().getLoginUid() || member.getLevel() > 1) {
                    ToastUtils.show(context, "无权操作！");
                    return;
                }
                // The remove request is sent only after the user confirms the dialog.
                DialogUtils.showConfirmDialog(context, "是否删除该成员？", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        requestRemoveMember(member.getMemberId(), position);
                    }
                }).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state wins only when it holds a nonzero id; otherwise the launching intent's extra
        // is used, defaulting to 0.
        if (savedInstanceState != null && savedInstanceState.getLong("intent_id", 0L) != 0L) {
            clubId = savedInstanceState.getLong("intent_id");
        } else {
            clubId = getIntent().getLongExtra("intent_id", 0L);
        }
        setContentView(R.layout.activity_driving_club_members);
        initViews();
        initMenu();
        // Dispatches the current page request directly, after initViews and initMenu have set up
        // the adapter and popups.
        onRefreshStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);// 统计时长
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
