/*
 * Drives the settings screen: two persisted toggles, cache clearing, a version check, and links to
 * share settings, feedback and about. Toggle state lives in App prefs as "1" or "0"; each listener
 * writes the pref and then re-reads it through a refresh method, which for notices also stops or
 * resumes push. onCreate binds views, syncs both toggles, shows the installed version and fires a
 * silent version check; results come back as events 8 and 9 registered in initView, and
 * hasCheckedVersion decides whether a later result opens UpdateActivity or shows a toast. The
 * logout button is shown in onResume only when checkLogin(false) passes.
 */
package com.pelmetro.app.ui.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.pelmetro.app.R;
import com.pelmetro.app.base.BaseActivity;
import com.pelmetro.app.component.cache.CacheCleaner;
import com.pelmetro.app.core.App;
import com.pelmetro.app.entity.AppVersion;
import com.pelmetro.app.logic.CommonLogic;
import com.pelmetro.app.service.UserDurationService;
import com.pelmetro.app.ui.common.UpdateActivity;
import com.pelmetro.app.utils.FileUtils;
import com.pelmetro.app.utils.MiscUtils;
import com.pelmetro.app.utils.StringUtils;
import com.pelmetro.app.utils.ToastUtils;
import com.pelmetro.app.widget.CustomDialog;
import com.umeng.analytics.MobclickAgent;

/**
 * 主页"设置"页面
 * 
 */
public class SettingActivity extends BaseActivity {

	private CheckBox cbNotice, cbRunRecord;
	private PopupWindow versionLoadingPopup, cacheLoadingPopup;
	private View rootView;
	/**
	 * False until the first result arrives (event 8 with a version, or event 9); while false, a
	 * result only updates the labels, so the automatic check from onCreate never opens a screen or
	 * a toast.
	 */
	private boolean hasCheckedVersion = false;
	private TextView btnLogout;
	private TextView tvVersion, tvVersionTips;

	@Override
	protected void onDataReceived(int type, Bundle extras) {
		switch (type) {
		case 8:
			handleVersionResult(extras);
			break;
		case 9:
			if (versionLoadingPopup != null) {
				versionLoadingPopup.dismiss();
			}
			// Marking the check as done on event 9 too means a tapped check after a failed first
			// one reports its result.
			hasCheckedVersion = true;
			break;
		default:
			break;
		}
	}

	/**
	 * 处理获取版本结果
	 * 
	 * @param extras
	 *            response数据
	 */
	private void handleVersionResult(Bundle extras) {
		if (versionLoadingPopup != null) {
			versionLoadingPopup.dismiss();
		}
		// A null version leaves the labels and hasCheckedVersion untouched.
		AppVersion version = (AppVersion) extras.getParcelable("data_object");
		if (version != null) {
			// Example: server versionNum 12 against installed versionCode 10 hides the
			// current-version label and shows the new-version hint; on the automatic check that is
			// all, while on a tapped check UpdateActivity opens with code, name, url and
			// description extras.
			if (version.getVersionNum() > App.getInstance().getPackageInfo2().versionCode) {
				tvVersion.setVisibility(View.GONE);
				tvVersionTips.setText("有新版本");
				if (hasCheckedVersion) {
					Intent intent = new Intent(context, UpdateActivity.class);
					intent.putExtra("intent_version_code", version.getVersionNum());
					intent.putExtra("intent_version_name", version.getVersionName());
					intent.putExtra("intent_url", version.getUrl());
					intent.putExtra("intent_content", version.getDes());
					startActivity(intent);
				}
			} else {
				if (hasCheckedVersion) {
					ToastUtils.showWithDuration(context, "已是最新版本！", Toast.LENGTH_SHORT);
				}
			}
			hasCheckedVersion = true;
		}
	}

	@Override
	protected void initView() {
		App.getInstance().registerActivityEvents(this, 8, 9);
	}

	@Override
	protected void release() {
		App.getInstance().unregisterActivity(this);
	}

	private void initViews() {
		setTitleText(R.id.tv_title, "设置", R.color.text_header);
		initClickView(R.id.btn_back);
		btnLogout = (TextView) findViewById(R.id.btn_logout);
		tvVersion = (TextView) findViewById(R.id.tv_version);
		tvVersionTips = (TextView) findViewById(R.id.tv_version_tips);
		cbNotice = (CheckBox) findViewById(R.id.toggle_setting_notice);
		cbRunRecord = (CheckBox) findViewById(R.id.toggle_setting_runrecord);
		findViewById(R.id.tv_setting_share).setOnClickListener(this);
		findViewById(R.id.tv_setting_clear).setOnClickListener(this);
		findViewById(R.id.tv_setting_version).setOnClickListener(this);
		findViewById(R.id.tv_setting_feedback).setOnClickListener(this);
		findViewById(R.id.tv_setting_about).setOnClickListener(this);
		btnLogout.setOnClickListener(this);
		rootView = findViewById(R.id.ll_main);
		cbNotice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					App.getInstance().setPref("cache.is_notice", "1");
					// refreshNoticeToggle sets the box to the value just stored, which is already
					// its state, so CompoundButton does not call this listener again.
					refreshNoticeToggle();
				} else {
					App.getInstance().setPref("cache.is_notice", "0");
					refreshNoticeToggle();
				}
			}

		});
		
		cbRunRecord.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					App.getInstance().setPref("cache.is_update_runrecord", "1");
					refreshRunRecordToggle();
				} else {
					App.getInstance().setPref("cache.is_update_runrecord", "0");
					refreshRunRecordToggle();
				}
			}

		});
		
	}

	/**
	 * 刷新"系统通知"的开关
	 */
	private void refreshNoticeToggle() {
		// Any value other than 0 counts as on, including a missing or unparseable pref read as -1:
		// "0" unchecks and stops push, while "1" or an absent value checks and resumes it.
		int status = StringUtils.parseIntOr(App.getInstance().getPref("cache.is_notice"), -1);
		if (status == 0) {
			cbNotice.setChecked(false);
			JPushInterface.stopPush(App.getContext());
		} else {
			cbNotice.setChecked(true);
			JPushInterface.resumePush(App.getContext());
		}
	}
	
	/**
	 * 刷新"自动上传行车记录"的开关
	 */
	private void refreshRunRecordToggle() {
		// Same rule as refreshNoticeToggle: only a stored 0 turns the box off.
		int status = StringUtils.parseIntOr(App.getInstance().getPref("cache.is_update_runrecord"), -1);
		if (status == 0) {
			cbRunRecord.setChecked(false);
		} else {
			cbRunRecord.setChecked(true);
		}
	}

	/**
	 * 显示当前版本号
	 */
	private void showCurrentVersion() {
		tvVersion.setText("当前版本 " + App.getInstance().getPackageInfo2().versionName);
		tvVersion.setVisibility(View.VISIBLE);
		// Clears any new-version hint left from an earlier check.
		tvVersionTips.setText("");
	}

	/**
	 * 检查更新版本
	 */
	private void checkVersion() {
		dispatchIntent(new Intent(CommonLogic.ACTION_GET_VERSION));
	}

	/**
	 * 清除缓存
	 */
	private void clearCache() {
		// Closes a pending version popup so only one loading popup is on screen.
		if (versionLoadingPopup != null) {
			versionLoadingPopup.dismiss();
		}
		cacheLoadingPopup = MiscUtils.showLoadingPopup(context, "正在清除缓存", rootView);
		// All steps run on the calling thread in this order; an exception skips the ones after it,
		// but the popup is still dismissed and the toast still shown.
		try {
			App.getInstance().getImageLoader().clearDiskCache();
			App.getInstance().getImageLoader().clearMemoryCache();
			FileUtils.clearInternalCache();
			FileUtils.clearExternalCache();
			FileUtils.clearWebViewDatabases(App.getContext());
			Fresco.getImagePipeline().clearCaches();
			CacheCleaner.clearAll(App.getContext());
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (cacheLoadingPopup != null) {
			cacheLoadingPopup.dismiss();
		}
		ToastUtils.showWithDuration(context, "缓存清除成功", Toast.LENGTH_SHORT);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.tv_setting_share:
			startActivity(new Intent(context, ShareSettingActivity.class));
			break;
		case R.id.tv_setting_clear:
			CustomDialog.CustomDialogBuilder builder = new CustomDialog.CustomDialogBuilder(context);
			builder.setMessage("确定要清除缓存吗？");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// clearCache runs before dismiss, so the dialog stays up while the caches are
					// cleared.
					clearCache();
					dialog.dismiss();
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
			break;
		case R.id.tv_setting_version:
			// Dismissed when event 8 or 9 arrives.
			versionLoadingPopup = MiscUtils.showLoadingPopup(context, "正在请求", rootView);
			checkVersion();
			break;
		case R.id.tv_setting_feedback:
			startActivity(new Intent(context, ReportActivity.class));
			break;
		case R.id.tv_setting_about:
			startActivity(new Intent(context, AboutActivity.class));
			break;
		case R.id.btn_logout:
			// Logout clears the session, stops UserDurationService and leaves the screen; onResume
			// of the next screen decides what shows.
			App.getInstance().clearSession();
			stopService(new Intent(context, UserDurationService.class));
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		initViews();
		refreshNoticeToggle();
		refreshRunRecordToggle();
		showCurrentVersion();
		checkVersion();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Either popup may still be open if the screen closes mid-request.
		if (versionLoadingPopup != null) {
			versionLoadingPopup.dismiss();
		}
		if (cacheLoadingPopup != null) {
			cacheLoadingPopup.dismiss();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (checkLogin(false)) {
			btnLogout.setVisibility(View.VISIBLE);
		} else {
			btnLogout.setVisibility(View.GONE);
		}
		MobclickAgent.onResume(this);
	}

}
