/*
 * Lets the user enter a receiver's name, phone, SMS verification code and address, request a code,
 * and save the address. Each request is a dispatched intent carrying its own success and failure
 * notice ids (430/431 for the code, 432/433 for the save), and the replies come back through
 * onDataReceived. A reply to the code request starts a countdown: a Timer posts message 101 once a
 * second, and the handler relabels the get-code view on the thread that owns the views. A
 * successful save hands the UserAddress built in onRefreshStart back to the caller through
 * setResult and then finishes the activity.
 */
package com.pelmetro.app.ui.product;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmetro.app.R;
import com.pelmetro.app.base.BaseActivity;
import com.pelmetro.app.core.App;
import com.pelmetro.app.entity.UserAddress;
import com.pelmetro.app.logic.UserLogic;
import com.pelmetro.app.utils.MiscUtils;
import com.pelmetro.app.utils.StringUtils;
import com.pelmetro.app.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

public class OrderAddressEditActivity extends BaseActivity {
	private LinearLayout contentLayout;
	private EditText nameEdit;
	private EditText telEdit;
	private EditText addressEdit;
	private EditText codeEdit;
	
	private TextView getCodeView;
	
	private UserAddress address;
	private PopupWindow loadingPopup;
	
	private Timer timer = null;
	private int countdown = 0;
	private TimerTask timerTask = null;

	/**
	 * Cancels any earlier timer and task so only one countdown ticks at a time, then schedules
	 * ticks with no initial delay and a 1000 ms period, so the label changes at once. isNew only
	 * picks the toast: true after a code was sent, false when the server refused because requests
	 * came too often.
	 */
	private void startCountdown(boolean isNew, int seconds) {
		countdown = seconds;
		if (isNew) {
			ToastUtils.show(context, "验证码已成功发送！");
		} else {
			ToastUtils.show(context, "请求频繁，请稍后再试！");
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}

		timer = new Timer();
		// The task runs on the Timer's background thread, so it touches no views and only posts
		// message 101 for the handler to act on.
		timerTask = new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = 101;
				handler.sendMessage(message);
			}
		};
		timer.schedule(timerTask, 0, 1000);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 101:
				// Each tick shows the current value and then decrements it. With seconds = 60, the
				// first tick shows "60秒后重发" and the 60th shows "1秒后重发". The 61st tick finds 0,
				// makes the view clickable again, restores its label and stops the timer.
				if (countdown > 0) {
					getCodeView.setClickable(false);
					getCodeView.setText(countdown + "秒后重发");
					countdown--;
				} else {
					getCodeView.setClickable(true);
					getCodeView.setText("获取验证码");
					countdown = 0;
					timer.cancel();
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Returns true only for a non-blank phone that passes StringUtils.isPhone. Otherwise it shows
	 * the reason as a toast and returns false, so callers need no message of their own.
	 */
	private boolean checkPhone(String phone) {
		boolean ret = false;
		if (StringUtils.isBlank(phone)) {
			ToastUtils.show(context, "请输入手机号！");
		} else if (!StringUtils.isPhone(phone)) {
			ToastUtils.show(context, "手机号格式错误！");
		} else {
			ret = true;
		}
		return ret;
	}
	
	/**
	 * Works the same way for the code: it must be non-blank and pass StringUtils.isZipCode, or a
	 * toast is shown and false is returned.
	 */
	private boolean checkCode(String code) {
		boolean ret = false;
		if (StringUtils.isBlank(code)) {
			ToastUtils.show(context, "请输入验证码！");
		} else if (!StringUtils.isZipCode(code)) {
			ToastUtils.show(context, "验证码错误！");
		} else {
			ret = true;
		}
		return ret;
	}

	/**
	 * All three views route to this activity's onClick.
	 */
	private void bindClickListeners() {
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.tv_tool).setOnClickListener(this);
		getCodeView.setOnClickListener(this);
	}

	private void initViews() {
		setTitleText(R.id.tv_title, "收货人信息", R.color.text_header);
		setActionText(R.id.tv_tool, "保存", R.color.text_header);
		initClickView(R.id.btn_back);
		contentLayout = (LinearLayout) findViewById(R.id.ll_page_content);
		nameEdit = (EditText) findViewById(R.id.et_user_name);
		telEdit = (EditText) findViewById(R.id.et_tel);
		codeEdit = (EditText) findViewById(R.id.et_code);
		addressEdit = (EditText) findViewById(R.id.et_address);
		
		getCodeView = (TextView) findViewById(R.id.tv_get_code);
	}
	
	 /**
	  * Sends the trimmed phone with type 5 and notice ids 430/431, so the server's answer arrives
	  * in onDataReceived. Nothing is sent if checkPhone fails.
	  */
	 private void requestCode() {
		 String phone = telEdit.getText().toString().trim();
			if (checkPhone(phone)) {
				Intent intent = new Intent(UserLogic.actionGetCheckCode);
				intent.putExtra("intent_phone", phone);
				intent.putExtra("intent_type", 5);
				intent.putExtra("intent_notice_id_success", 430);
				intent.putExtra("intent_notice_id_failed", 431);
				this.dispatchIntent(intent);
			}
	}

	@Override
	protected void onDataReceived(int noticeId, Bundle bundle) {
		// 430 and a 431 with error_code 7000 both start the countdown from the server's
		// intent_seconds, or 60 if it is absent. Any other 431 only shows error_msg.
		switch (noticeId) {
		case 430:
			startCountdown(true, bundle.getInt("intent_seconds", 60));
			break;
		case 431:
			if (bundle.getInt("error_code") == 7000) {
				startCountdown(false, bundle.getInt("intent_seconds", 60));
			} else {
				ToastUtils.show(context, bundle.getString("error_msg"));
			}
			break;
		case 432:
			if (loadingPopup != null) {
				loadingPopup.dismiss();
			}
			ToastUtils.show(context, "保存地址成功");
			Intent intent = new Intent();
			// The key spelling "intent_adderss" matches the key OrderCommitActivity reads back
			// under request code 100.
			intent.putExtra("intent_adderss", address);
			setResult(RESULT_OK, intent);
			finish();
			break;
		case 433:
			if (loadingPopup != null) {
				loadingPopup.dismiss();
			}
			ToastUtils.show(context, bundle.getString("error_msg"));
			// Re-enables the save action that onRefreshStart disabled, so the user can retry after
			// a failure.
			actionView.setClickable(true);
			break;
		}
	}

	/**
	 * Checks run in order: name non-blank, name 2 to 20 characters, phone, code, then address. The
	 * first failure shows a toast and nothing is sent. The address object is built before
	 * validation but is only returned after a 432 reply.
	 */
	@Override
	protected void onRefreshStart() {
		String name = nameEdit.getText().toString().trim();
		String tel = telEdit.getText().toString().trim();
		String code = codeEdit.getText().toString().trim();
		String add = addressEdit.getText().toString().trim();
		address = new UserAddress();
		address.setReceiver(name);
		address.setTel(tel);
		address.setAddress(add);
		if (StringUtils.isBlank(name)) {
			ToastUtils.showWithDuration(context, "请填写真实姓名！", Toast.LENGTH_SHORT);
		} else if (name.length() < 2 || name.length() > 20) {
			ToastUtils.showWithDuration(context, "真实姓名格式错误！", Toast.LENGTH_SHORT);
		} else if (checkPhone(tel) && checkCode(code)) {
			if (StringUtils.isBlank(add)) {
				ToastUtils.showWithDuration(context, "请填写收货地址！", Toast.LENGTH_SHORT);
			} else {
				loadingPopup = MiscUtils.showLoadingPopup(context, "正在提交...",
				contentLayout);
				// Blocks repeat submissions while a save is pending. 433 makes the action
				// clickable again, and 432 finishes the activity.
				actionView.setClickable(false);
				Intent intent = new Intent(UserLogic.actionAddressCreate);
				intent.putExtra("intent_adderss", add);
				intent.putExtra("intent_user_name" ,name);
				intent.putExtra("intent_phone", tel);
				intent.putExtra("intent_isdefult", 1);
				intent.putExtra("intent_check_code", code);
				intent.putExtra("intent_notice_id_success", 432);
				intent.putExtra("intent_notice_id_failed", 433);
				this.dispatchIntent(intent);
			}
		}
	}

	@Override
	protected void initView() {
		// Subscribes this activity to the four notice ids it dispatches; release removes the
		// subscription.
		App.getInstance().registerActivityEvents(this, 430, 431, 432, 433);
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
		case R.id.tv_tool:
			onRefreshStart();
			break;
		case R.id.tv_get_code:
			requestCode();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_address_edit);
		initViews();
		bindClickListeners();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (loadingPopup != null) {
			loadingPopup.dismiss();
		}
		// Stopping the timer and dropping queued 101 messages keeps the handler from relabelling
		// views after destruction.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		handler.removeMessages(101);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); // 友盟统计当前activity
	}
}
