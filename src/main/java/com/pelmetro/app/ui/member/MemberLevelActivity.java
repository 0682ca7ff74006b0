/*
 * Shows the user's level, score and progress to the next level, with two tabs below: point tasks
 * and point records. Each tab loads its data when first shown, through onRefreshStart, which picks
 * loadLevel or loadRecord by the current tab. Later tab switches reuse what was loaded. Requests
 * are rx subscriptions kept in subscriptions. Task rows call back into onDescClick, which fetches
 * the rule for the task's action type and shows it in a dialog, and into onGotoClick, which shows
 * the task description.
 */
package com.pelmetro.app.ui.member;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelmetro.app.R;
import com.pelmetro.app.adapter.LevelRuleAdapter;
import com.pelmetro.app.adapter.RewardsAdapter;
import com.pelmetro.app.adapter.TaskListAdapter;
import com.pelmetro.app.base.BaseActivity;
import com.pelmetro.app.entity.Entity_Record;
import com.pelmetro.app.entity.MyLevel;
import com.pelmetro.app.entity.ScoreRule;
import com.pelmetro.app.entity.TaskInfo;
import com.pelmetro.app.listener.ITaskClickListener;
import com.pelmetro.app.logic.UserLogic;
import com.pelmetro.app.net.ResultSubscriber;
import com.pelmetro.app.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 会员等级：等级、积分与升级进度，积分任务（点疑问看积分规则），积分记录
 */
public class MemberLevelActivity extends BaseActivity implements ITaskClickListener {

    private TextView levelText;
    private TextView scoreText;
    private TextView nextLevelText;
    private ProgressBar levelProgress;
    private TextView taskTab;
    private TextView recordTab;
    private TextView recordSummary;
    private TaskListAdapter taskAdapter;
    /**
     * Null until the records load once; showTab uses that null to decide whether to load.
     */
    private RewardsAdapter rewardsAdapter;
    /** 0 任务，1 积分记录 */
    private int tab = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Closes before any view is built when the user is not logged in.
        if (!checkLogin(true)) {
            finish();
            return;
        }
        setContentView(R.layout.activity_member_level);
        initClickView(R.id.btn_back);
        setTitleText(R.id.tv_title, "会员等级", R.color.text_header);
        levelText = (TextView) findViewById(R.id.tv_level);
        scoreText = (TextView) findViewById(R.id.tv_score);
        nextLevelText = (TextView) findViewById(R.id.tv_next_level);
        levelProgress = (ProgressBar) findViewById(R.id.pb_level);
        taskTab = (TextView) findViewById(R.id.tv_tab_task);
        recordTab = (TextView) findViewById(R.id.tv_tab_record);
        recordSummary = (TextView) findViewById(R.id.tv_record_summary);
        taskTab.setOnClickListener(this);
        recordTab.setOnClickListener(this);
        setListView((ListView) findViewById(R.id.listView));
        initRefreshLayout(R.id.swiperefreshlayout);
        initEmptyLayout(R.id.error_layout);
        taskAdapter = new TaskListAdapter(context);
        taskAdapter.setListener(this);
        // Opens on the task tab, which also starts the first level load.
        showTab(0);
    }

    private void showTab(int index) {
        tab = index;
        taskTab.setTextColor(getResources().getColor(index == 0 ? R.color.text_title_active : R.color.text_title));
        recordTab.setTextColor(getResources().getColor(index == 1 ? R.color.text_title_active : R.color.text_title));
        recordSummary.setVisibility(index == 1 ? View.VISIBLE : View.GONE);
        if (index == 0) {
            listView.setAdapter(taskAdapter);
        } else if (rewardsAdapter != null) {
            listView.setAdapter(rewardsAdapter);
        }
        // The task tab counts as loaded when it has rows, and the record tab when its adapter
        // exists. So an empty task list reloads on every visit, while an empty record list does
        // not.
        boolean loaded = index == 0 ? taskAdapter.getItems().size() > 0 : rewardsAdapter != null;
        if (!loaded) {
            emptyLayout.setErrorType(2);
            refreshState = 1;
            reload(true);
        } else {
            emptyLayout.setErrorType(4);
        }
    }

    @Override
    protected void onRefreshStart() {
        // Reads tab when the request starts. The reply handlers check tab again, because the user
        // may switch tabs before the reply arrives.
        if (tab == 0) {
            loadLevel();
        } else {
            loadRecord();
        }
    }

    private void loadLevel() {
        subscriptions.add(UserLogic.fetchMyLevel().subscribe(new ResultSubscriber<MyLevel>() {
            @Override
            public void onSuccess(MyLevel level) {
                finishRefresh();
                showLevel(level);
                // Each level reply replaces the task list.
                taskAdapter.clearData();
                if (level != null && level.getTaskList() != null) {
                    taskAdapter.addData(level.getTaskList());
                }
                // The empty layout follows the task list only while the task tab is showing.
                if (tab == 0) {
                    emptyLayout.setErrorType(taskAdapter.getItems().isEmpty() ? 3 : 4);
                }
            }

            @Override
            public void onFailed(Throwable e) {
                finishRefresh();
                handleError(e);
            }
        }));
    }

    private void showLevel(MyLevel level) {
        if (level == null) {
            return;
        }
        levelText.setText("LV" + level.getCurrentLevel());
        scoreText.setText("当前积分 " + level.getCurrentScore());
        // The number of points between the current level's threshold and the next level's.
        int range = level.getNextLevelScore() - level.getCurrentLevelScore();
        if (level.getNextLevel() > level.getCurrentLevel() && range > 0) {
            levelProgress.setMax(range);
            // Example: thresholds 100 and 300 with a score of 250 give a max of 200, progress of
            // 150, and 50 points still needed. The clamp keeps progress within 0 to range when the
            // score lies outside the band.
            levelProgress.setProgress(Math.max(0, Math.min(range, level.getCurrentScore() - level.getCurrentLevelScore())));
            int need = Math.max(0, level.getNextLevelScore() - level.getCurrentScore());
            nextLevelText.setText("距LV" + level.getNextLevel() + "还需" + need + "积分");
        } else {
            // When there is no higher level, or the band is not positive, a full bar is shown.
            levelProgress.setMax(1);
            levelProgress.setProgress(1);
            nextLevelText.setText("已是最高等级");
        }
    }

    private void loadRecord() {
        subscriptions.add(UserLogic.fetchEntityRecord().subscribe(new ResultSubscriber<Entity_Record>() {
            @Override
            public void onSuccess(Entity_Record record) {
                finishRefresh();
                // Wealth, active and charm entries are joined into one list, in that order.
                List<Entity_Record.RewardsValues> rewards = new ArrayList<>();
                if (record != null) {
                    recordSummary.setText("总积分 " + record.getTotal() + "    财富 " + record.getWealth()
                            + "    活跃 " + record.getActive() + "    魅力 " + record.getCharm());
                    addAll(rewards, record.getWealthTask());
                    addAll(rewards, record.getActiveTask());
                    addAll(rewards, record.getCharmTask());
                }
                // Built even when the list is empty or the tab is hidden, which marks the records
                // as loaded for showTab.
                rewardsAdapter = new RewardsAdapter(context, rewards);
                if (tab == 1) {
                    listView.setAdapter(rewardsAdapter);
                    emptyLayout.setErrorType(rewards.isEmpty() ? 3 : 4);
                }
            }

            @Override
            public void onFailed(Throwable e) {
                finishRefresh();
                handleError(e);
            }
        }));
    }

    /**
     * Skips null source lists.
     */
    private static void addAll(List<Entity_Record.RewardsValues> to, List<Entity_Record.RewardsValues> from) {
        if (from != null) {
            to.addAll(from);
        }
    }

    /** 积分规则（按任务的 actionType） */
    @Override
    public void onDescClick(View v, int position) {
        final TaskInfo task = taskAdapter.getItemAt(position);
        if (task == null) {
            return;
        }
        // The rule is fetched fresh on every tap; nothing is cached.
        subscriptions.add(UserLogic.fetchScoreRule(task.getActionType()).subscribe(new ResultSubscriber<ScoreRule>() {
            @Override
            public void onSuccess(ScoreRule rule) {
                // A null rule, a null list and an empty list all give the same toast.
                if (rule == null || rule.getRule() == null || rule.getRule().isEmpty()) {
                    ToastUtils.show(context, "暂无积分规则");
                    return;
                }
                LevelRuleAdapter ruleAdapter = new LevelRuleAdapter(context);
                ruleAdapter.addData(rule.getRule());
                // A plain ListView serves as the dialog body.
                ListView ruleList = new ListView(context);
                ruleList.setAdapter(ruleAdapter);
                new AlertDialog.Builder(context).setTitle(task.getName()).setView(ruleList)
                        .setPositiveButton("知道了", null).show();
            }

            @Override
            public void onFailed(Throwable e) {
                // Shows the exception's message as it is.
                ToastUtils.show(context, e.getMessage());
            }
        }));
    }

    /** 去完成：任务说明 */
    @Override
    public void onGotoClick(View v, int position) {
        TaskInfo task = taskAdapter.getItemAt(position);
        if (task != null) {
            new AlertDialog.Builder(context).setTitle(task.getName()).setMessage(task.getDesc())
                    .setPositiveButton("知道了", null).show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.tv_tab_task:
                // Tapping the active tab does nothing, so it triggers no refetch.
                if (tab != 0) showTab(0);
                break;
            case R.id.tv_tab_record:
                if (tab != 1) showTab(1);
                break;
            default:
                break;
        }
    }

    // 全部走 rx 请求（随 subscriptions 在 onDestroy 取消），没有事件号要注册
    @Override
    protected void onDataReceived(int type, Bundle args) {
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void release() {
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
