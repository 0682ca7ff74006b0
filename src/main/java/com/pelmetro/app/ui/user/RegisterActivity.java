/*
 * Registers a user in one of two modes, toggled by tv_other: phone mode takes a phone number, SMS
 * code and password, and the other mode takes an email or username plus password. Requests go out
 * through dispatchIntent to UserLogic actions. Results return through onDataReceived as events 10
 * and 11 for the code request and 12 and 13 for registration, all registered in initView. After a
 * code is requested, a Timer posts message 101 each second to countdownHandler, which counts down
 * on the button and re-enables it at zero. release cancels the timer and drops queued ticks before
 * unregistering.
 */
package com.pelmetro.app.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmetro.app.R;
import com.pelmetro.app.base.BaseActivity;
import com.pelmetro.app.core.App;
import com.pelmetro.app.logic.UserLogic;
import com.pelmetro.app.service.UserDurationService;
import com.pelmetro.app.ui.MainActivity;
import com.pelmetro.app.utils.MiscUtils;
import com.pelmetro.app.utils.StatusBarUtils;
import com.pelmetro.app.utils.StringUtils;
import com.pelmetro.app.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class RegisterActivity extends BaseActivity {
    private EditText accountInput;
    private EditText passwordInput;
    private EditText codeInput;
    private Button sendCodeButton;
    private Button registerButton;
    private TextView switchModeText;
    /**
     * The countdown timer, its task and the remaining seconds are replaced together by
     * startCountdown; only countdownHandler decrements the seconds.
     */
    private Timer countdownTimer = null;
    private int countdownSeconds = 0;
    private TimerTask countdownTask = null;
    /**
     * Starts in phone mode; each tv_other click flips it, and it decides both the fields validated
     * and the analytics type reported.
     */
    private boolean isPhoneMode = true;
    private RelativeLayout titleBar;

    /**
     * Created on the main thread, this Handler binds to the main looper, so ticks posted from the
     * Timer thread update the button on the UI thread.
     */
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 101:
                    // For example, starting from 3 the button shows 3, 2 and 1 on the first three
                    // ticks; the fourth tick sees 0, restores the label and stops the timer.
                    if (countdownSeconds > 0) {
                        sendCodeButton.setClickable(false);
                        sendCodeButton.setText(countdownSeconds + "秒后重发");
                        countdownSeconds--;
                    } else {
                        sendCodeButton.setClickable(true);
                        sendCodeButton.setText("获取验证码");
                        countdownSeconds = 0;
                        countdownTimer.cancel();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Both outcomes start a countdown of the given seconds; success only changes which toast is
     * shown.
     */
    private void startCountdown(boolean success, int seconds) {
        countdownSeconds = seconds;
        if (success) {
            ToastUtils.show(context, "验证码已成功发送！");
        } else {
            ToastUtils.show(context, "请求频繁，请稍后再试！");
        }
        // The previous timer and task are cancelled first so two timers never decrement the same
        // counter twice a second.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        if (countdownTask != null) {
            countdownTask.cancel();
            countdownTask = null;
        }
        countdownTimer = new Timer();
        countdownTask = new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 101;
                countdownHandler.sendMessage(message);
            }
        };
        // A zero delay shows the first countdown value immediately; the period is one second.
        countdownTimer.schedule(countdownTask, 0, 1000);
    }

    /**
     * Each validator toasts the first problem it finds and returns false, so the caller needs no
     * message handling of its own.
     */
    private boolean checkPhone(String phone) {
        if (StringUtils.isBlank(phone)) {
            ToastUtils.show(context, "请输入手机号！");
        } else if (!StringUtils.isPhone(phone)) {
            ToastUtils.show(context, "手机号格式错误！");
        } else {
            return true;
        }
        return false;
    }

    /**
     * An email is accepted as is. Any other name must not be all digits and must be 6 to 24
     * characters long, so "12345678" fails as digits and "abc12" fails on length.
     */
    private boolean checkUsername(String username) {
        if (StringUtils.isBlank(username)) {
            ToastUtils.show(context, "请输入用户名！");
        } else if (!StringUtils.isEmail(username)) {
            if (StringUtils.isDigits(username)) {
                ToastUtils.show(context, "用户名不能为纯数字！");
            } else if (username.length() < 6 || username.length() > 24) {
                ToastUtils.show(context, "用户名长度为6-24位！");
            } else {
                return true;
            }
        } else {
            return true;
        }
        return false;
    }

    /**
     * The argument is the entered verification code despite its name; its format is checked with
     * StringUtils.isZipCode.
     */
    private boolean checkVerifyCode(String phone) {
        if (StringUtils.isBlank(phone)) {
            ToastUtils.show(context, "请输入验证码！");
        } else if (!StringUtils.isZipCode(phone)) {
            ToastUtils.show(context, "验证码错误！");
        } else {
            return true;
        }
        return false;
    }

    /**
     * The account field is cleared on every switch, but the code field is cleared only when
     * entering phone mode. The password is kept either way.
     */
    private void updateModeViews(boolean isPhoneMode) {
        this.accountInput.setText("");
        if (isPhoneMode) {
            sendCodeButton.setVisibility(View.VISIBLE);
            codeInput.setVisibility(View.VISIBLE);
            codeInput.setText("");
            accountInput.setHint("手机号");
            switchModeText.setText("其他方式注册");
        } else {
            sendCodeButton.setVisibility(View.GONE);
            codeInput.setVisibility(View.GONE);
            accountInput.setHint("邮箱/用户名");
            switchModeText.setText("手机号注册");
        }
    }

    private boolean checkPassword(String password) {
        if (StringUtils.isBlank(password)) {
            ToastUtils.show(context, "请输入密码！");
        } else if (!StringUtils.isPassword(password)) {
            ToastUtils.show(context, "密码格式错误！");
        } else {
            return true;
        }
        return false;
    }

    private void initViews() {
        setTitleText(R.id.tv_title, this.getResources().getString(R.string.label_register), R.color.text_header);
        initClickView(R.id.btn_back);
        sendCodeButton = (Button) findViewById(R.id.btn_send_code);
        switchModeText = (TextView) findViewById(R.id.tv_other);
        accountInput = (EditText) findViewById(R.id.et_phone);
        codeInput = (EditText) findViewById(R.id.et_code);
        passwordInput = (EditText) findViewById(R.id.et_password);
        registerButton = (Button) findViewById(R.id.btn_send_register);
        // Touching anywhere on the main layout hides the keyboard; returning false lets the touch
        // continue to other handlers.
        findViewById(R.id.ll_main).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                MiscUtils.hideKeyboard(RegisterActivity.this, null);
                return false;
            }
        });
        //重置title bar
        titleBar = (RelativeLayout) findViewById(R.id.rl_title_bar);
        // Top padding equal to the status bar height keeps the title bar's contents below the
        // status bar.
        titleBar.setPadding(0, StatusBarUtils.getStatusBarHeight(context), 0, 0);
    }

    private void bindListeners() {
        sendCodeButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        findViewById(R.id.tv_other).setOnClickListener(this);
    }

    /**
     * The notice IDs 10 and 11 name the events that will carry the result back; they must stay in
     * the list registered in initView.
     */
    private void sendVerifyCode() {
        String phone = accountInput.getText().toString().trim();
        if (checkPhone(phone)) {
            Intent intent = new Intent(UserLogic.actionGetCheckCode);
            intent.putExtra("intent_phone", phone);
            intent.putExtra("intent_type", 1);
            intent.putExtra("intent_notice_id_success", 10);
            intent.putExtra("intent_notice_id_failed", 11);
            dispatchIntent(intent);
        }
    }

    private void submitRegister() {
        if (isPhoneMode) {
            String phone = accountInput.getText().toString().trim();
            String code = codeInput.getText().toString().trim();
            String password = passwordInput.getText().toString().trim();
            // Because && short-circuits, only the first failing field's toast appears, checked in
            // the order phone, code, password.
            if (checkPhone(phone) && checkVerifyCode(code) && checkPassword(password)) {
                // Disabling the button blocks duplicate submissions. Event 13 re-enables it, and
                // event 12 finishes the activity.
                registerButton.setClickable(false);
                Intent intent = new Intent(UserLogic.actionRegister);
                intent.putExtra("intent_phone", phone);
                intent.putExtra("intent_check_code", code);
                intent.putExtra("intent_password", password);
                // The mode flag travels with the request so the handler knows whether phone/code
                // or username fields were sent.
                intent.putExtra("intent_isphone", isPhoneMode);
                dispatchIntent(intent);
            }
        } else {
            String username = accountInput.getText().toString().trim();
            String password = passwordInput.getText().toString().trim();
            if (checkUsername(username) && checkPassword(password)) {
                registerButton.setClickable(false);
                Intent intent = new Intent(UserLogic.actionRegister);
                intent.putExtra("intent_user_name", username);
                intent.putExtra("intent_password", password);
                intent.putExtra("intent_isphone", isPhoneMode);
                dispatchIntent(intent);

            }
        }

    }


    @Override
    protected void onDataReceived(int requestCode, Bundle data) {
        Map<String, String> map;
        switch (requestCode) {
            case 10:
                // If the result omits the wait time, 60 seconds is used.
                startCountdown(true, data.getInt("intent_seconds", 60));
                break;
            case 11:
                // Error code 7000 still starts a countdown, shown with the "too frequent" toast.
                // Any other error only shows its message and leaves the button as it is.
                if (data.getInt("error_code") == 7000) {
                    startCountdown(false, data.getInt("intent_seconds", 60));
                } else {
                    ToastUtils.show(context, data.getString("error_msg"));
                }
                break;
            case 12:
                map = new HashMap<>();
                if (isPhoneMode) {
                    map.put("type", "Phone");
                } else {
                    map.put("type", "Email");
                }
                // The analytics event records which mode was active when the result arrived.
                MobclickAgent.onEventValue(this, "RegisterSuccess", map, 1);//友盟统计
                Intent intent = new Intent(this, MainActivity.class);
                // MainActivity receives the FirstRegis flag, and UserDurationService is started.
                // The activity then finishes so registration is dropped from the back stack.
                intent.putExtra("FirstRegis", true);
                startActivity(intent);
                Intent serviceIntent = new Intent(context, UserDurationService.class);
                startService(serviceIntent);
                finish();
                break;
            case 13:
                map = new HashMap<>();
                if (isPhoneMode) {
                    map.put("type", "Phone");
                } else {
                    map.put("type", "Email");
                }
                MobclickAgent.onEventValue(this, "RegisterFailed", map, 1);//友盟统计
                // Re-enabled so the user can correct the input and submit again.
                registerButton.setClickable(true);
                String errorMsg = data.getString("error_msg");
                ToastUtils.show(context, errorMsg);
                break;
        }
    }

    @Override
    protected void initView() {
        App.getInstance().registerActivityEvents(this, new int[]{10, 11, 12, 13});
    }

    @Override
    protected void release() {
        // The timer is cancelled first, and then any tick it has already queued is removed, so no
        // message reaches the button after release.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        countdownHandler.removeMessages(101);
        App.getInstance().unregisterActivity(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                this.finish();
                break;
            case R.id.btn_send_code:
                sendVerifyCode();
                break;
            case R.id.btn_send_register:
                submitRegister();
                break;
            case R.id.tv_other:
                // The flag is flipped before updateModeViews so the views match the new mode.
                isPhoneMode = !isPhoneMode;
                updateModeViews(isPhoneMode);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyStatusBar(this);
        this.setContentView(R.layout.activity_register);
        initViews();
        bindListeners();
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
