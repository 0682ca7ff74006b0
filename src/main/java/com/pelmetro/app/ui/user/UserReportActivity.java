/*
 * Files a report about a user. The text of the checked option becomes the reason, and the report
 * button dispatches an add-report intent carrying the item id from "intent_user_id". The intent
 * also carries notice ids 452 and 453, which come back through onDataReceived as a toast. initView
 * registers the activity for those two notices, and release unregisters it.
 */
package com.pelmetro.app.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

import com.pelmetro.app.R;
import com.pelmetro.app.base.BaseActivity;
import com.pelmetro.app.core.App;
import com.pelmetro.app.logic.UserLogic;
import com.pelmetro.app.utils.ToastUtils;
import com.pelmetro.app.widget.MyRadioGroup;
import com.umeng.analytics.MobclickAgent;

/**
 * 用户举报
 *
 */

public class UserReportActivity extends BaseActivity implements MyRadioGroup.OnCheckedChangeListener {

    private MyRadioGroup optionGroup;

    /**
     * Defaults to 0 when the launching intent carries no "intent_user_id".
     */
    private long reportedItemId;
    /**
     * Used as the reason if the user submits without touching the options.
     */
    private String reportReason = "骚扰辱骂";

    // notice ids: 452 = report succeeded, 453 = report failed
    @Override
    protected void onDataReceived(int noticeId, Bundle args) {
        switch (noticeId) {
            case 452:
                ToastUtils.show(context, "您举报的内容已转交相关部门处理 感谢您的参与！");
                break;
            case 453:
                ToastUtils.show(context, "举报失败");
                break;
        }
    }

    @Override
    protected void initView() {
        // The registered ids must match the success and failure ids put on the report intent, or
        // the result toast never arrives.
        App.getInstance().registerActivityEvents(this, 452, 453);
    }

    private void initViews() {
        setTitleText(R.id.tv_title, "用户举报", R.color.text_header);
        findViewById(R.id.btn_back).setOnClickListener(this);

        optionGroup = (MyRadioGroup) findViewById(R.id.option_group);
        optionGroup.setOnCheckedChangeListener(this);

        findViewById(R.id.btn_report).setOnClickListener(this);
    }

    private void submitReport() {
        Intent intent = new Intent(UserLogic.actionAddReport);
        intent.putExtra("intent_type", 2);
        intent.putExtra("intent_item_id", reportedItemId);
        intent.putExtra("intent_content", reportReason);
        // The dispatched logic reports back with these ids, which onDataReceived turns into the
        // success or failure toast.
        intent.putExtra("intent_notice_id_success", 452);
        intent.putExtra("intent_notice_id_failed", 453);
        dispatchIntent(intent);
    }

    @Override
    protected void release() {
        App.getInstance().unregisterActivity(this);
    }

    @Override
    public void onCheckedChanged(MyRadioGroup group, int checkedId) {
        // The checked button is looked up by id, and its visible label is stored, so the submitted
        // reason is exactly the option text shown.
        RadioButton radioButton = (RadioButton) findViewById(checkedId);
        reportReason = radioButton.getText().toString();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_report:
                // Each tap dispatches a new report; nothing here blocks repeated submissions.
                submitReport();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_report);

        reportedItemId = getIntent().getLongExtra("intent_user_id", 0L);

        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the analytics resume call so the page session is closed whenever the activity
        // leaves the foreground.
        MobclickAgent.onPause(this);
    }
}
