/*
 * Collects an optional message for signing up to one event and submits it, shown as a window that
 * closes when touched outside. The confirm button disables itself and sends the request through
 * onRefreshStart; event 164 or 165 reports the outcome. On success the form is swapped for a tips
 * line, the new apply id is returned to the caller with result code 200, and the activity closes
 * two seconds later; on failure the button is enabled again for a retry.
 */
package com.pelmetro.app.ui.event;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmetro.app.R;
import com.pelmetro.app.base.BaseActivity;
import com.pelmetro.app.core.App;
import com.pelmetro.app.entity.EventApply;
import com.pelmetro.app.logic.EventLogic;
import com.pelmetro.app.utils.MiscUtils;
import com.pelmetro.app.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 活动报名页面
 */
public class EventApplyActivity extends BaseActivity {

    private TextView tipsView;
    private EditText messageInput;
    private View confirmButton;

    private long eventId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFinishOnTouchOutside(true);

        eventId = getIntent().getLongExtra("intent_event_id", 0L);
        // finish() does not end onCreate, so the layout below is still set up when the id is 0.
        if (eventId == 0) {
            ToastUtils.showWithDuration(context, "无效的活动", Toast.LENGTH_SHORT);
            finish();
        }

        setContentView(R.layout.activity_event_apply);

        tipsView = (TextView) findViewById(R.id.tv_popup_tips);
        messageInput = (EditText) findViewById(R.id.et_message);

        LinearLayout ll_main = (LinearLayout) findViewById(R.id.ll_main);
        ViewGroup.LayoutParams layoutParams = ll_main.getLayoutParams();
        // Width is the screen's shorter side less 60dp; for example, a 1080 px short side with
        // 60dp converting to 180 px gives 900 px.
        layoutParams.width = App.getInstance().getShortSide() - MiscUtils.dpToPx(context, 60.0F);

        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        ll_main.setLayoutParams(layoutParams);


        confirmButton = findViewById(R.id.tv_btn_confirm);
        confirmButton.setOnClickListener(this);
        findViewById(R.id.tv_btn_cancel).setOnClickListener(this);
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

    @Override
    protected void onDataReceived(int what, Bundle data) {
        switch (what) {

            case 164:
                MobclickAgent.onEvent(context, "EventApplySuccess");

                findViewById(R.id.popup_content).setVisibility(View.GONE);
                tipsView.setText("恭喜，您已成功报名！");
                tipsView.setVisibility(View.VISIBLE);

                EventApply apply = data.getParcelable(EventLogic.keyApply);
                // The caller gets the apply id only when the reply carries an EventApply;
                // otherwise no result is set.
                if (apply != null) {
                    long applyId = apply.getId();

                    Intent intent = new Intent();
                    intent.putExtra("intent_apply_id", applyId);

                    setResult(200, intent);
                }

                // The handler finishes the activity only for message 0, which is posted once with
                // a two-second delay, leaving the success text on screen for that time.
                new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        if (msg.what == 0) {
                            finish();
                            return true;
                        }
                        return false;
                    }
                }).sendEmptyMessageDelayed(0, 2000L);

                break;

            case 165:
                MobclickAgent.onEvent(context, "EventApplyFailed");

                // Re-enables the button that onClick disabled, so the user can submit again.
                confirmButton.setClickable(true);
                ToastUtils.show(context, "报名失败，请重试！");
                break;

            default:
                break;
        }
    }

    @Override
    protected void onRefreshStart() {
        Intent intent = new Intent(EventLogic.actionEventApply);
        intent.putExtra("intent_event_id", eventId);
        // The message is trimmed; an empty message is still sent.
        intent.putExtra("intent_content", messageInput.getText().toString().trim());
        dispatchIntent(intent);
    }

    @Override
    protected void initView() {
        App.getInstance().registerActivityEvents(this, 164, 165);
    }

    @Override
    protected void release() {
        App.getInstance().unregisterActivity(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_btn_confirm:
                // Blocks repeated taps while the request runs; only the failure event enables it
                // again.
                confirmButton.setClickable(false);
                // Called directly to send the apply request.
                onRefreshStart();
                break;

            case R.id.tv_btn_cancel:
                finish();
                break;

            default:
                break;
        }
    }
}
