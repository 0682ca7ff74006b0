/*
 * Drives the password-reset screen, where the user enters a phone number, requests a verification
 * code, then submits the code with a new password. Clicks go through onClick to sendVerifyCode or
 * resetPassword, which validate the trimmed inputs and pass an Intent to dispatchIntent. Replies
 * come back as numbered events in onDataReceived; initView registers those events with App, and
 * release unregisters them. A Timer posts a message each second to countdownHandler, which
 * relabels and disables the send button until countdownSeconds reaches zero. A successful reset
 * opens LoginActivity and closes this screen.
 */
package com.pelmetro.app.ui.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.pelmetro.app.R;
import com.pelmetro.app.api.ApiErrors;
import com.pelmetro.app.base.BaseActivity;
import com.pelmetro.app.core.App;
import com.pelmetro.app.logic.UserLogic;
import com.pelmetro.app.utils.MiscUtils;
import com.pelmetro.app.utils.StatusBarUtils;
import com.pelmetro.app.utils.StringUtils;
import com.pelmetro.app.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

public class ForgetActivity extends BaseActivity {

	private RelativeLayout titleBar;
	private Button sendCodeButton;
	private EditText phoneInput;
	private EditText codeInput;
	private EditText passwordInput;
	private Button resetButton;

	private Timer countdownTimer = null;
	private int countdownSeconds = 0;
	private TimerTask countdownTask = null;

	/**
	 * Created during activity construction, so it handles messages on the UI thread and the Timer
	 * thread never touches the button directly. Each message 101 shows the current count and then
	 * decrements it. With 3 seconds, the button shows 3, 2 and 1, and on the fourth tick it is
	 * re-enabled and the timer is cancelled.
	 */
	private Handler countdownHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 101:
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
	 * Shows the toast chosen by status, then cancels any running timer and task before starting
	 * new ones, so repeated calls never leave two countdowns ticking. The task fires at once and
	 * then every 1000 ms, so the first label appears without delay.
	 */
	private void startCountdown(boolean status, int seconds) {
		countdownSeconds = seconds;
		if (status) {
			ToastUtils.show(this.context, "验证码已成功发送！");
		} else {
			ToastUtils.show(this.context, "请求频繁，请稍后再试！");
		}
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
		countdownTimer.schedule(countdownTask, 0, 1000);
	}

	private boolean validatePhone(String phone) {
		if (StringUtils.isBlank(phone)) {
			ToastUtils.show(this.context, "请输入手机号！");
			return false;
		}

		if (!StringUtils.isPhone(phone)) {
			ToastUtils.show(this.context, "手机号格式错误！");
			return false;
		}
		return true;
	}

	/**
	 * A blank value gets its own toast first; anything else must pass StringUtils.isZipCode to
	 * count as a well-formed code.
	 */
	private boolean validateCode(String code) {
		if (StringUtils.isBlank(code)) {
			ToastUtils.show(this.context, "请输入验证码！");
			return false;
		}

		if (!StringUtils.isZipCode(code)) {
			ToastUtils.show(this.context, "验证码错误！");
			return false;
		}
		return true;
	}

	private boolean validatePassword(String password) {

		if (StringUtils.isBlank(password)) {
			ToastUtils.show(this.context, "请输入密码！");
			return false;
		}
		if (!StringUtils.isPassword(password)) {
			ToastUtils.show(this.context, "密码格式错误！");
			return false;
		}
		return true;
	}

	private void initViews() {
		setTitleText(R.id.tv_title,
				getResources().getString(R.string.label_find_password),
				R.color.text_header);
		initClickView(R.id.btn_back);
		sendCodeButton = (Button) findViewById(R.id.btn_send_code);
		phoneInput = (EditText) findViewById(R.id.et_phone);
		codeInput = (EditText) findViewById(R.id.et_code);
		passwordInput = (EditText) findViewById(R.id.et_password);
		resetButton = (Button) findViewById(R.id.btn_reset);
		findViewById(R.id.ll_main).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				MiscUtils.hideKeyboard((Activity) ForgetActivity.this, (View) null);
				return false;
			}
		});
		titleBar = (RelativeLayout) findViewById(R.id.rl_title_bar);
		titleBar.setPadding(0, StatusBarUtils.getStatusBarHeight((Context) this.context),
				0, 0);
	}

	private void bindClickListeners() {
		sendCodeButton.setOnClickListener(this);
		resetButton.setOnClickListener(this);
	}

	/**
	 * Requests a code with type 2 and names events 10 and 11 as the success and failure replies,
	 * which onDataReceived handles. Nothing is sent when the phone fails validation.
	 */
	private void sendVerifyCode() {
		String phone = phoneInput.getText().toString().trim();
		if (!validatePhone(phone)) {
			return;
		}

		Intent intent = new Intent(UserLogic.actionGetCheckCode);
		intent.putExtra("intent_phone", phone);
		intent.putExtra("intent_type", 2);

		intent.putExtra("intent_notice_id_success", 10);
		intent.putExtra("intent_notice_id_failed", 11);

		this.dispatchIntent(intent);
	}

	private void resetPassword() {
		String phone = phoneInput.getText().toString().trim();
		String code = codeInput.getText().toString().trim();
		String password = passwordInput.getText().toString().trim();
		// Because of short-circuit evaluation, only the toast for the first failing field is
		// shown.
		if (!(validatePhone(phone) && validateCode(code) && validatePassword(password))) {
			return;
		}

		// Blocks duplicate submissions while the request is pending; event 17 re-enables the
		// button, and event 16 leaves the screen.
		resetButton.setClickable(false);

		Intent intent = new Intent(UserLogic.actionSetPassword);
		intent.putExtra("intent_phone", phone);
		intent.putExtra("intent_check_code", code);
		intent.putExtra("intent_password", password);
		this.dispatchIntent(intent);
	}

	@Override
	protected void onDataReceived(int what, Bundle bundle) {
		switch (what) {
		case 10:
			// Falls back to 60 seconds when the reply carries no interval.
			int seconds = bundle.getInt("intent_seconds", 60);
			startCountdown(true, seconds);
			break;
		case 11:
			int errorCode = bundle.getInt("error_code");
			// A SERVER_REQUEST_ERROR still starts the countdown, with the "too frequent" toast
			// instead of the success toast, using the reply's interval or 60 seconds.
			if (errorCode == ApiErrors.SERVER_REQUEST_ERROR) {
				seconds = bundle.getInt("intent_seconds", 60);
				startCountdown(false, seconds);
			} else {
				String error = bundle.getString("error_msg");
				ToastUtils.show(this.context, error);
			}
			break;
		case 17:
			resetButton.setClickable(true);
			String error = bundle.getString("error_msg");
			ToastUtils.show(context, error);
			break;
		case 16:
			ToastUtils.show(this.context, "密码重置成功！");
			startActivity(new Intent(this.context, LoginActivity.class));
			finish();
			break;
		}
	}

	@Override
	protected void initView() {
		// These four ids are the only events onDataReceived acts on here; release must unregister
		// them.
		App.getInstance().registerActivityEvents(this,
				10, 11, 16, 17);
	}

	@Override
	protected void release() {
		// Stops the timer and drops any queued tick, so the handler cannot update the button after
		// the screen is released.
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
			finish();
			break;
		case R.id.btn_send_code:
			sendVerifyCode();
			break;
		case R.id.btn_reset:
			resetPassword();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.applyStatusBar(this);
		this.setContentView(R.layout.activity_forget);
		initViews();
		bindClickListeners();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(ForgetActivity.this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(ForgetActivity.this);
	}

}
