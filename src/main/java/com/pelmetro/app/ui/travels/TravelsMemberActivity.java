/*
 * Shows the members of one travel group in a grid and lets the current user leave the group. The
 * group arrives in the launching intent, initViews sends the member request, and notice 46 builds
 * the grid adapter. Tapping a member opens that user's space. Leaving goes through a confirm
 * dialog and then an update request, and its success (48) starts the main screen.
 */
package com.pelmetro.app.ui.travels;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.pelmetro.app.R;
import com.pelmetro.app.adapter.FriendGridAdapter;
import com.pelmetro.app.base.BaseActivity;
import com.pelmetro.app.core.App;
import com.pelmetro.app.entity.Friend;
import com.pelmetro.app.entity.Travels;
import com.pelmetro.app.logic.TravelsLogic;
import com.pelmetro.app.ui.MainActivity;
import com.pelmetro.app.ui.user.UserSpaceActivity;
import com.pelmetro.app.utils.ToastUtils;
import com.pelmetro.app.widget.CustomDialog;
import com.pelmetro.app.widget.NoScrollGridview;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class TravelsMemberActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Group from the launching intent; onRefreshStart sends nothing while it is null, and
     * exitGroup reads its id.
     */
    private Travels travels;

    private NoScrollGridview gridView;

    private List<Friend> members;
    private FriendGridAdapter memberAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_travels_member);

        // Read before initViews, because initViews calls onRefreshStart, which needs the group id.
        travels = (Travels) getIntent().getParcelableExtra("TravelsLogic.KEY_TRAVELS");

        initViews();
        bindListeners();

    }

    private void initViews() {
        setTitleText(R.id.tv_title, "团队成员", R.color.text_header);
        initClickView(R.id.btn_back);

        onRefreshStart();

        gridView = (NoScrollGridview)findViewById(R.id.gridview);

    }

    /**
     * Builds the adapter only for a non-empty list. With no members, the grid gets neither an
     * adapter nor an item listener, so onItemClick never runs against a null memberAdapter.
     */
    private void loadMembers(Bundle bundle) {
        members = bundle.getParcelableArrayList("TravelsLogic.KEY_TRAVELS_MEMBER_LIST");
        if (members != null && members.size() > 0) {
            memberAdapter = new FriendGridAdapter(members, this);
            gridView.setAdapter(memberAdapter);
            gridView.setOnItemClickListener(this);
        }
    }

    private void onExitSuccess() {
        ToastUtils.show(context, "退出团队成功");
        Intent intent = new Intent(context, MainActivity.class);
        startActivity(intent);
    }

    private void bindListeners() {
        findViewById(R.id.btn_exit_group).setOnClickListener(this);
    }

    /**
     * Only the positive button leaves the group, and the request is dispatched before the dialog
     * is dismissed; the negative button just closes it.
     */
    private void showExitConfirm() {
        CustomDialog.CustomDialogBuilder builder = new CustomDialog.CustomDialogBuilder(context);
        builder.setMessage("确定要退出吗？");
        builder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        exitGroup();
                        dialog.dismiss();
                    }
                });

        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        builder.create().show();
    }

    /**
     * Sends the current user's id as a string, the group id and intent_type 1, naming 48 and 49 as
     * the success and failure notices.
     */
    private void exitGroup() {
        String userId = App.getInstance().getLoginUid() + "";
        long travelsId = travels.getId();

        Intent intent = new Intent(TravelsLogic.ACTION_TRAVELS_MEMBER_UPDATE);
        intent.putExtra("intent_user_id", userId);
        intent.putExtra("intent_travels_id", travelsId);
        intent.putExtra("intent_type", 1);
        intent.putExtra("intent_notice_id_success", 48);
        intent.putExtra("intent_notice_id_failed", 49);
        dispatchIntent(intent);
    }

    /**
     * Notice 46 fills the grid and 48 confirms leaving; 47 and 49 show the error message carried
     * in the bundle.
     */
    @Override
    protected void onDataReceived(int noticeId, Bundle b) {
        switch (noticeId) {
            case 46:
                loadMembers(b);
                break;
            case 47:
                ToastUtils.show(context, b.getString("error_msg"));
                break;
            case 48:
                onExitSuccess();
                break;
            case 49:
                ToastUtils.show(context, b.getString("error_msg"));
                break;
            default:
                break;
        }
    }

    /**
     * Requests the member list; onDataReceived handles the reply as notice 46 or 47.
     */
    @Override
    protected void onRefreshStart() {
        // 获取数据
        if (travels != null) {
            Intent intent = new Intent(TravelsLogic.ACTION_TRAVELS_MEMBER_LIST);
            intent.putExtra("intent_travels_id", travels.getId());
            intent.putExtra("intent_notice_id_success", 46);
            intent.putExtra("intent_notice_id_failed", 47);
            dispatchIntent(intent);
        }
    }

    /**
     * Registers exactly the four notices handled in onDataReceived; release undoes it.
     */
    @Override
    protected void initView() {
        App.getInstance().registerActivityEvents(
                this,
                46,
                47,
                48,
                49);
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
            case R.id.btn_exit_group:
                showExitConfirm();
                break;
            default:
                break;
        }
    }

    /**
     * Opens the tapped member's user space by id; a null friend is skipped.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Friend friend = memberAdapter.getFriend(position);
        if (friend != null) {
            Intent intent = new Intent();
            intent.setClass(context, UserSpaceActivity.class);
            intent.putExtra("intent_target_user_id", friend.getId());
            startActivity(intent);
        }
    }

    /**
     * Pause and resume are reported to the analytics agent.
     */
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
