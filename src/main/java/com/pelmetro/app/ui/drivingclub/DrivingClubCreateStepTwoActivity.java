/*
 * Collects the member's real name, ID number, phone and SMS check code as the second step of
 * creating a driving club, then submits them together with the club data passed in from step one.
 * Requests go out as intents through dispatchIntent, and replies come back through onDataReceived,
 * keyed by the event ids registered in initView: 284/285 for sending the code and 290/291 for
 * creating the club. A Timer ticks once a second on its own thread and posts message 101 to
 * countdownHandler, which updates the resend button on the main thread. countdownSeconds is the
 * state the two share.
 */
package com.pelmetro.app.ui.drivingclub;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmetro.app.R;
import com.pelmetro.app.api.ApiErrors;
import com.pelmetro.app.base.BaseActivity;
import com.pelmetro.app.core.ActivityStack;
import com.pelmetro.app.core.App;
import com.pelmetro.app.logic.DrivingClubLogic;
import com.pelmetro.app.logic.UserLogic;
import com.pelmetro.app.utils.MiscUtils;
import com.pelmetro.app.utils.StringUtils;
import com.pelmetro.app.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 创建车友会第二步：填写车友信息
 */
public class DrivingClubCreateStepTwoActivity extends BaseActivity
{
	private View contentLayout;
	private EditText nameInput;
	private EditText idInput;
	private EditText phoneInput;
	private EditText codeInput;
	private TextView sendCodeButton;
	private PopupWindow submitPopup;
	private Timer countdownTimer = null;
	private int countdownSeconds = 0;
	private TimerTask countdownTask = null;
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and can touch views, which the timer thread must not do. Each 101 shows the current count
	 * and then decrements it. With 60 seconds the ticks show 60 down to 1, and the 61st tick,
	 * about 60 s after the start, re-enables the button and cancels the timer.
	 */
	private Handler countdownHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 101:
					if (countdownSeconds > 0)
					{
						sendCodeButton.setClickable(false);
						sendCodeButton.setText(countdownSeconds + "秒后重发");
						countdownSeconds--;
					} else
					{
						sendCodeButton.setClickable(true);
						sendCodeButton.setText("获取验证码");
						countdownSeconds = 0;
						countdownTimer.cancel();
					}
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		}
	};
	private long cityId;
	private long carModelId;
	private String clubName;
	private String clubDesc;
	/**
	 * Stays null when step one passed no tags, and then no tag extra is sent on submit.
	 */
	private String[] clubTags = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_driving_club_create_step_two);

		readIntentExtras();
		initViews();
	}

	/**
	 * 从Intent中获取数据
	 */
	private void readIntentExtras()
	{
		Intent intent = getIntent();
		cityId = intent.getLongExtra("intent_city_id", 0L);
		carModelId = intent.getLongExtra("intent_car_model_id", 0L);
		clubName = intent.getStringExtra("intent_club_name");
		clubDesc = intent.getStringExtra("intent_club_desc");
		if (intent.hasExtra("intent_tag"))
			clubTags = intent.getStringArrayExtra("intent_tag");
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void initView()
	{
		App.getInstance().registerActivityEvents(this, 284, 285, 290, 291);
	}

	@Override
	protected void onDataReceived(int actionId, Bundle ex)
	{
		switch (actionId)
		{
			case 284:
				// Defaults to 60 seconds when the reply carries no intent_seconds value.
				startCountdown(true, ex.getInt("intent_seconds", 60));
				break;
			case 285:
				int errorCode = ex.getInt("error_code");
				// This server error still starts the countdown, with a request-too-frequent toast,
				// so the button stays locked. Any other error only shows its message.
				if (errorCode == ApiErrors.SERVER_REQUEST_ERROR)
					startCountdown(false, ex.getInt("intent_seconds", 60));
				else
					ToastUtils.show(context, ex.getString("error_msg"));
				break;
			case 290:
				if (submitPopup != null)
					submitPopup.dismiss();

				ToastUtils.show(context, "车友会创建成功，请等待管理员审核！");
				try
				{
					// Closes step one, so the user does not land back in the creation flow once
					// this activity finishes. A failure here is only logged, so finish() still
					// runs.
					ActivityStack.getInstance().finishActivity(DrivingClubCreateStepOneActivity.class);
				} catch (Exception e)
				{
					e.printStackTrace();
				}

				finish();
				break;
			case 291:
				if (submitPopup != null)
					submitPopup.dismiss();

				ToastUtils.show(context, "车友会创建失败！");
				// Re-enables the 完成 action that was disabled on submit, so the user can retry.
				actionView.setClickable(true);
				break;
			default:
				break;
		}
	}

	/**
	 * Runs when the 完成 action is tapped and acts as the submit step. Checks run in order and stop
	 * at the first failure with one toast: a trimmed name of 2 to 20 characters, an ID number of
	 * exactly 15 or 18 characters, then the phone and the code.
	 */
	@Override
	protected void onRefreshStart()
	{
		String name = nameInput.getText().toString().trim();
		String identification = idInput.getText().toString().trim();
		String phone = phoneInput.getText().toString().trim();
		String code = codeInput.getText().toString().trim();

		if (StringUtils.isBlank(name))
		{
			ToastUtils.showWithDuration(context, "请填写真实姓名！", Toast.LENGTH_SHORT);
			return;
		} else
		{
			int length = name.length();
			if (length < 2 || length > 20)
			{
				ToastUtils.showWithDuration(context, "真实姓名格式错误！", Toast.LENGTH_SHORT);
				return;
			}
		}

		if (StringUtils.isBlank(identification))
		{
			ToastUtils.showWithDuration(context, "请填写身份证号！", Toast.LENGTH_SHORT);
			return;
		} else
		{
			int length = identification.length();
			if (length != 15 && length != 18)
			{
				ToastUtils.showWithDuration(context, "身份证号格式有误！", Toast.LENGTH_SHORT);
				return;
			}
		}

		// Short-circuit evaluation means a bad phone skips the code check, so only one toast
		// shows.
		if (!validatePhone(phone) || !validateCode(code))
			return;

		submitPopup = MiscUtils.showLoadingPopup(context, "正在提交...", contentLayout);
		// Blocks repeated submits until a 291 reply re-enables the action or a 290 reply finishes
		// the activity.
		actionView.setClickable(false);
		Intent intent = new Intent(DrivingClubLogic.actionDrivingClubCreate);
		intent.putExtra("intent_city_id", cityId);
		intent.putExtra("intent_car_model_id", carModelId);
		intent.putExtra("intent_club_name", clubName);
		intent.putExtra("intent_club_desc", clubDesc);
		if (clubTags != null)
			intent.putExtra("intent_tag", StringUtils.join(clubTags, ","));
		intent.putExtra("intent_user_name", name);
		intent.putExtra("intent_user_identification", identification);
		intent.putExtra("intent_user_phone", phone);
		intent.putExtra("intent_check_code", code);
		dispatchIntent(intent);
	}

	@Override
	protected void release()
	{
		// Stops the timer and drops queued ticks, so countdownHandler does not update the button
		// after teardown.
		if (countdownTimer != null)
			countdownTimer.cancel();
		countdownHandler.removeMessages(101);
		App.getInstance().unregisterActivity(this);
	}

	/**
	 * 初始化组件
	 */
	private void initViews()
	{
		setTitleText(R.id.tv_title, "填写车友信息", R.color.text_header);
		setActionText(R.id.tv_tool, "完成", R.color.text_header);
		initClickView(R.id.btn_back);

		contentLayout = findViewById(R.id.ll_page_content);
		nameInput = (EditText) findViewById(R.id.et_club_user_name);
		idInput = (EditText) findViewById(R.id.et_club_user_identification);
		phoneInput = (EditText) findViewById(R.id.et_club_user_phone);
		codeInput = (EditText) findViewById(R.id.et_club_user_code);
		sendCodeButton = (TextView) findViewById(R.id.tv_btn_code);
		sendCodeButton.setOnClickListener(this);
	}

	/**
	 * Resets the count, shows the toast chosen by showTooast, and replaces any running timer and
	 * task, so two timers never tick the same counter. Scheduling with zero delay makes the first
	 * tick run at once, so the button locks immediately.
	 */
	private void startCountdown(boolean showTooast, int seconds)
	{
		countdownSeconds = seconds;

		if (showTooast)
			ToastUtils.show(context, "验证码已成功发送！");
		else
			ToastUtils.show(context, "请求频繁，请稍后再试！");

		if (countdownTimer != null)
		{
			countdownTimer.cancel();
			countdownTimer = null;
		}

		if (countdownTask != null)
		{
			countdownTask.cancel();
			countdownTask = null;
		}

		countdownTimer = new Timer();
		countdownTask = new TimerTask()
		{
			@Override
			public void run()
			{
				Message message = new Message();
				message.what = 101;
				countdownHandler.sendMessage(message);
			}
		};
		countdownTimer.schedule(countdownTask, 0, 1000);
	}

	/**
	 * 发送验证码
	 */
	private void sendVerificationCode()
	{
		String phone = phoneInput.getText().toString().trim();
		if (validatePhone(phone))
		{
			Intent intent = new Intent(UserLogic.actionGetCheckCode);
			intent.putExtra("intent_phone", phone);
			// Type 4 plus these notice ids route the reply back to this screen, as 284 on success
			// or 285 on failure.
			intent.putExtra("intent_type", 4);
			intent.putExtra("intent_notice_id_success", 284);
			intent.putExtra("intent_notice_id_failed", 285);
			dispatchIntent(intent);
		}
	}

	/**
	 * 验证手机号码
	 *
	 * @param phone 电话号码
	 * @return 返回验证是否通过
	 */
	private boolean validatePhone(String phone)
	{
		if (StringUtils.isBlank(phone))
		{
			ToastUtils.show(context, "请输入手机号！");
			return false;
		}

		if (!StringUtils.isPhone(phone))
		{
			ToastUtils.show(context, "手机号格式错误！");
			return false;
		}
		return true;
	}

	/**
	 * 验证验证码
	 *
	 * @param code 验证码
	 * @return 返回验证是否通过
	 */
	private boolean validateCode(String code)
	{
		if (StringUtils.isBlank(code))
		{
			ToastUtils.show(context, "请输入验证码！");
			return false;
		}

		if (!StringUtils.isZipCode(code))
		{
			ToastUtils.show(context, "验证码错误！");
			return false;
		}
		return true;
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.btn_back:
				finish();
				break;
			case R.id.tv_tool:
				onRefreshStart();
				break;
			case R.id.tv_btn_code:
				sendVerificationCode();
				break;
			default:
				break;
		}
	}
}
