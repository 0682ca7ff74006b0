/*
 * Shows the pending join applications for one club, identified by the long "intent_id" extra, and
 * lets the viewer send one of two audit decisions (mark 1 or 2) for each row. Nothing is fetched
 * here directly: onRefreshStart and sendAuditRequest build action intents and pass them to
 * dispatchIntent, and results return through onDataReceived as integer event types. Paging state
 * (pageIndex, refreshState) comes from the base class. onScrollStateChange advances the page when
 * the footer row is the last visible item, and a failed load steps pageIndex back. A successful
 * audit removes the row at the position echoed back in the result bundle.
 */
package com.pelmetro.app.ui.drivingclub;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelmetro.app.R;
import com.pelmetro.app.adapter.ClubApplicationAdapter;
import com.pelmetro.app.base.BaseActivity;
import com.pelmetro.app.core.App;
import com.pelmetro.app.entity.ClubApplications;
import com.pelmetro.app.listener.IItemClickListener;
import com.pelmetro.app.logic.DrivingClubLogic;
import com.pelmetro.app.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * Implements IItemClickListener so the adapter's two per-row actions arrive as onAdapterItemClick
 * (mark 1) and onAdapterItemClickTwo (mark 2).
 */
public class DrivingClubMemberAuditActivity extends BaseActivity implements
        AdapterView.OnItemClickListener, IItemClickListener {

    private ListView listView;

    /**
     * Zero means no club id was supplied, and readIntentId then starts no load.
     */
    private long clubId;
    private ClubApplicationAdapter adapter;

    /**
     * Prefers saved state when a bundle is given, otherwise reads the current intent, and calls
     * reload(false) only for a nonzero id. If the bundle lacks the key, clubId keeps its previous
     * value, which is 0 on a fresh instance.
     */
    private void readIntentId(Bundle savedInstanceState) {
        if (savedInstanceState != null) {// 有就读
            if (savedInstanceState.containsKey("intent_id")) {
                clubId = savedInstanceState.getLong("intent_id");
            }
        } else {
            // 没有还在null就读一次
            clubId = getIntent().getLongExtra("intent_id", 0L);
        }
        if (clubId != 0L) {
            reload(false);
        }
    }

    /**
     * 发送验证请求
     */
    private void sendAuditRequest(int mark, int position) {
        Intent intent;
        // A null item for a stale position means no request is sent.
        ClubApplications applications = adapter.getItemAt(position);
        if (applications != null) {
            intent = new Intent(DrivingClubLogic.actionMemberAudit);
            intent.putExtra("intent_type", mark);
            intent.putExtra("intent_id", applications.getClubId());
            intent.putExtra("intent_user_id", applications.getApplicantId());
            // The position is echoed back in the result so onAuditSucceeded can find the row to
            // remove.
            intent.putExtra("intent_position", position);
            // Mark 2 asks for events 326/327 and mark 1 for 324/325. onDataReceived handles both
            // pairs the same way: success removes the row, failure shows a toast.
            if (mark == 2) {
                intent.putExtra("intent_notice_id_success", 326);
                intent.putExtra("intent_notice_id_failed", 327);
            } else {
                intent.putExtra("intent_notice_id_success", 324);
                intent.putExtra("intent_notice_id_failed", 325);
            }
            dispatchIntent(intent);
        }
    }

    /**
     * 列表加载完成
     */
    private void onApplicationsLoaded(Bundle bundle) {
        // Example with page size 20: an empty adapter and 0 new items gives footState 0, 7 items
        // gives 2 (last page), and 20 gives 1 (more may follow).
        emptyLayout.setErrorType(4);
        finishRefresh();
        List<ClubApplications> dataList = bundle.getParcelableArrayList("data_list");

        // Page zero replaces the list; later pages append to it.
        if (pageIndex == 0) {
            adapter.clearData();
        }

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
        adapter.addData(dataList);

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
     * 验证成功
     */
    private void onAuditSucceeded(Bundle bundle) {
        // -1 marks a result without a position; then neither the toast nor the removal happens.
        int position = bundle.getInt("intent_position", -1);
        if (position != -1) {
            ToastUtils.show(context, "操作成功");
            ClubApplications applications = adapter.getItemAt(position);
            if (applications != null) {
                adapter.removeItem(applications);
            }
        }
    }

    /**
     * 初始化视图控件
     */
    private void initViews() {
        listView = (ListView) findViewById(R.id.listView);
        setTitleText(R.id.tv_title, "车友会成员审核", R.color.text_header);
        initClickView(R.id.btn_back);
        setListView(listView);
        initRefreshLayout(R.id.swiperefreshlayout);
        initEmptyLayout(R.id.error_layout);
        // Must follow initEmptyLayout, because initAdapter calls emptyLayout.setErrorType.
        initAdapter();
        listView.setOnScrollListener(this);
    }

    /**
     * 初始化ListVIew的adapter
     */
    private void initAdapter() {
        // An existing adapter is reattached with error type 4. A new one starts at type 2 with
        // refreshState 0 when refreshable, otherwise at type 4.
        if (adapter != null) {
            listView.setAdapter(adapter);
            emptyLayout.setErrorType(4);
        } else {
            adapter = new ClubApplicationAdapter(context, this);
            listView.setAdapter(adapter);
            if (isRefreshable()) {
                emptyLayout.setErrorType(2);
                refreshState = 0;
            } else {
                emptyLayout.setErrorType(4);
            }
        }

        listView.setOnItemClickListener(this);

        // -1 means no remembered error state; any other value overrides the type set above.
        if (lastErrorState != -1) {
            emptyLayout.setErrorType(lastErrorState);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    /**
     * Loads the next page only when idle (refreshState 0), when the footer is the last visible
     * row, and when the footer state is 1 or 5. Example: pageIndex 0 with a full footer in view
     * becomes pageIndex 1 with refreshState 2, so further scrolls are ignored until the load ends.
     */
    @Override
    protected void onScrollStateChange(AbsListView view, int scrollState) {
        // 数据为空--正在加载组件显示时不监听
        if (adapter == null || adapter.getCount() == 0
                || refreshState == 2
                || refreshState == 1) {
            return;
        }

        boolean scrollEnd = false;
        // Any exception from the footer lookup counts as not being at the end.
        try {
            if (view.getPositionForView(adapter.getFooterView()) == view
                    .getLastVisiblePosition()) {
                scrollEnd = true;
            }
        } catch (Exception e) {
            scrollEnd = false;
        }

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
            case 322:
                onApplicationsLoaded(bundle);
                break;

            case 323:
                finishRefresh();
                // A failed load undoes the increment from onScrollStateChange so the same page is
                // requested next time; pageIndex never drops below 0.
                if (pageIndex > 0) {
                    pageIndex--;
                }
                break;

            case 324:
                onAuditSucceeded(bundle);
                break;

            case 325:
                ToastUtils.show(context, "审核失败");
                break;

            case 326:
                onAuditSucceeded(bundle);
                break;

            case 327:
                ToastUtils.show(context, "审核失败");
                break;
        }
    }

    @Override
    protected void onRefreshStart() {
        // Requests page pageIndex of getPageSize() items for clubId.
        Intent intent = new Intent(DrivingClubLogic.actionGetApplicationList);
        intent.putExtra("intent_id", clubId);
        intent.putExtra("intent_page_index", pageIndex);
        intent.putExtra("intent_page_size", getPageSize());
        dispatchIntent(intent);
    }

    @Override
    protected void initView() {
        // Registers the event types that onDataReceived switches on; release unregisters this
        // activity.
        App.getInstance().registerActivityEvents(this,
                322, 323,
                324, 325, 326,
                327);
    }

    @Override
    protected void release() {
        App.getInstance().unregisterActivity(this);
    }

    @Override
    public void onAdapterItemClick(View view, int position) {
        sendAuditRequest(1, position);
    }

    @Override
    public void onAdapterItemClickTwo(View view, int position) {
        sendAuditRequest(2, position);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                this.finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driving_club_member_audit);
        initViews();
        // Runs after initViews so the adapter and empty layout exist before any load starts.
        readIntentId(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent, and passing null makes readIntentId
        // read it instead of saved state.
        this.setIntent(intent);
        readIntentId(null);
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
