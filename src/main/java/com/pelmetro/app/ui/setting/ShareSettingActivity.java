/*
 * Lets the user turn sharing to three targets on or off, storing each choice as "1" or "0" in App
 * prefs under its own key. initViews reads the prefs into the checkboxes and only then attaches
 * listeners, so the initial setChecked calls do not write back. onCreate obtains the UMShareAPI
 * instance before initViews, and onActivityResult forwards every result to it; two auth listeners
 * toast on complete and on error and ignore cancel.
 */
package com.pelmetro.app.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.pelmetro.app.R;
import com.pelmetro.app.base.BaseActivity;
import com.pelmetro.app.core.App;
import com.pelmetro.app.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

/**
 * "分享设置"页面
 * 
 */
public class ShareSettingActivity extends BaseActivity {

	private CheckBox cbWechat, cbSina, cbQq;

	@Override
	protected void onDataReceived(int type, Bundle extras) {
	}

	@Override
	protected void initView() {
	}

	@Override
	protected void release() {
	}

	/**
	 * Assigned in onCreate; onActivityResult uses it directly, so it depends on onCreate having
	 * run first.
	 */
	private UMShareAPI shareApi = null;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		shareApi.onActivityResult(requestCode, resultCode, data);
	}

	private void initViews() {
		setTitleText(R.id.tv_title, "分享设置", R.color.text_header);
		initClickView(R.id.btn_back);
		cbWechat = (CheckBox) findViewById(R.id.cb_share_wechat);
		cbSina = (CheckBox) findViewById(R.id.cb_share_sina);
		cbQq = (CheckBox) findViewById(R.id.cb_share_qq);
		String chatStatus = App.getInstance().getPref("setting_share_chat");
		String sinaStatus = App.getInstance().getPref("setting_share_sina");
		String qqStatus = App.getInstance().getPref("setting_share_qq");
		// Only the exact string "1" checks a box; a missing pref or "0" leaves it unchecked.
		cbWechat.setChecked("1".equals(chatStatus));
		cbSina.setChecked("1".equals(sinaStatus));
		cbQq.setChecked("1".equals(qqStatus));
		// Listeners are attached after the initial setChecked calls so loading the state does not
		// rewrite the prefs.
		cbWechat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Writes on every change, so the pref mirrors the box.
				App.getInstance().setPref("setting_share_chat", isChecked ? "1" : "0");
			}

		});
		cbSina.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				App.getInstance().setPref("setting_share_sina", isChecked ? "1" : "0");
			}

		});
		cbQq.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				App.getInstance().setPref("setting_share_qq", isChecked ? "1" : "0");
			}

		});
	}

	/**
	 * Reports the outcome of an authorization with a toast; onCancel shows nothing.
	 */
	private UMAuthListener authListener = new UMAuthListener() {

		@Override
		public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
			ToastUtils.show(context, "授权成功！");
		}

		@Override
		public void onError(SHARE_MEDIA platform, int action, Throwable t) {
			ToastUtils.show(context, "授权失败！");
		}

		@Override
		public void onCancel(SHARE_MEDIA platform, int action) {
		}

	};

	/**
	 * Same shape for revoking authorization: a toast on complete or error, silent on cancel.
	 */
	private UMAuthListener cancelAuthListener = new UMAuthListener() {

		@Override
		public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
			ToastUtils.show(context, "取消授权成功！");
		}

		@Override
		public void onError(SHARE_MEDIA platform, int action, Throwable t) {
			ToastUtils.show(context, "取消授权失败！");
		}

		@Override
		public void onCancel(SHARE_MEDIA platform, int action) {
		}

	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Back is the only click handled here; the checkboxes act through their own listeners.
		case R.id.btn_back:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_setting);
		shareApi = UMShareAPI.get(this);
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
