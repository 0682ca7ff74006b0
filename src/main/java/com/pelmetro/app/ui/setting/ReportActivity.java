/*
 * Collects feedback text, contact, location and operator fields and submits them as a
 * UserLogic.actionFeedback intent through dispatchIntent. The activity registers for events 18 and
 * 19 in initView and unregisters in release; onDataReceived maps 18 to onSubmitSuccess, which
 * closes the page, and 19 to a failure toast that keeps the form open. A loading popup anchored on
 * rootView covers the time between dispatch and either event.
 */
package com.pelmetro.app.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.pelmetro.app.R;
import com.pelmetro.app.base.BaseActivity;
import com.pelmetro.app.core.App;
import com.pelmetro.app.logic.UserLogic;
import com.pelmetro.app.utils.MiscUtils;
import com.pelmetro.app.utils.StringUtils;
import com.pelmetro.app.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 意见反馈
 * 
 */
public class ReportActivity extends BaseActivity {

	/**
	 * Set only when a submit passes validation and null until then, hence the null checks in both
	 * result paths.
	 */
	private PopupWindow loadingPopup;
	private View rootView;
	private EditText etDesc, etPhone, etAddress, etOperators;

	@Override
	protected void onDataReceived(int type, Bundle extras) {
		switch (type) {
		case 18:
			onSubmitSuccess();
			break;
		case 19:
			if (loadingPopup != null) {
				loadingPopup.dismiss();
			}
			ToastUtils.show(context, "意见反馈提交失败！");
			break;
		default:
			break;
		}
	}

	@Override
	protected void onRefreshStart() {
		// Description and contact are required; location and operator may be empty and are then
		// sent as empty strings.
		if (StringUtils.isBlank(etDesc.getText())) {
			ToastUtils.showWithDuration(context, "意见内容不能为空！", Toast.LENGTH_SHORT);
			// Puts the cursor at the start of the empty field.
			etDesc.setSelection(0);
			return;
		}
		if (StringUtils.isBlank(etPhone.getText())) {
			ToastUtils.showWithDuration(context, "意见内容不能为空！", Toast.LENGTH_SHORT);
			etPhone.setSelection(0);
			return;
		}

		// Each tap that passes validation replaces this reference with a new popup.
		loadingPopup = MiscUtils.showLoadingPopup(context, "正在提交", rootView);
		Intent intent = new Intent(UserLogic.actionFeedback);
		intent.putExtra("intent_content", etDesc.getText().toString());
		intent.putExtra("intent_contact", etPhone.getText().toString());
		intent.putExtra("intent_location", etAddress.getText().toString());
		intent.putExtra("intent_operator", etOperators.getText().toString());
		dispatchIntent(intent);
	}

	private void onSubmitSuccess() {
		if (loadingPopup != null) {
			loadingPopup.dismiss();
		}
		ToastUtils.show(context, "意见反馈提交成功！");
		// The form closes only on success; on failure its contents stay for another try.
		finish();
	}

	@Override
	protected void initView() {
		App.getInstance().registerActivityEvents(this, 18, 19);
	}

	@Override
	protected void release() {
		App.getInstance().unregisterActivity(this);
	}

	private void initViews() {
		setTitleText(R.id.tv_title, "意见反馈", R.color.text_header);
		initClickView(R.id.btn_back);
		setActionText(R.id.tv_tool, "提交", R.color.text_header);
		rootView = findViewById(R.id.ll_main);
		etDesc = (EditText) findViewById(R.id.et_desc);
		etPhone = (EditText) findViewById(R.id.et_phone);
		etAddress = (EditText) findViewById(R.id.et_address);
		etOperators = (EditText) findViewById(R.id.et_operators);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.tv_tool:
			// The toolbar action runs the same validation and submit as onRefreshStart.
			onRefreshStart();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report);
		initViews();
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
