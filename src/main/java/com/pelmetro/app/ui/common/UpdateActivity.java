/*
 * Dialog-style screen that offers an app update described by intent extras: the new version code
 * and name, a download URL and release notes. Confirm records an analytics event with the new and
 * installed versions, starts the update service when a URL is present, and closes. Cancel, or a
 * touch outside the window, just closes.
 */
package com.pelmetro.app.ui.common;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.pelmetro.app.R;
import com.pelmetro.app.base.BaseActivity;
import com.pelmetro.app.core.App;
import com.pelmetro.app.utils.MiscUtils;
import com.pelmetro.app.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class UpdateActivity extends BaseActivity {

	private TextView descView;
	private String lastVersionName;
	private int lastVersionCode;
	private String downloadUrl;
	private String updateContent;

	@Override
	protected void onDataReceived(int what, Bundle data) {
	}

	@Override
	protected void initView() {
	}

	@Override
	protected void release() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.tv_btn_confirm: {
			// 友盟统计 升级
			Map<String, String> map = new HashMap<String, String>();
			// The map holds only strings, so version codes are turned into text.
			map.put("lastVersionName", lastVersionName);
			map.put("lastVersionCode", lastVersionCode + "");
			map.put("currentVersionName", App.getInstance().getPackageInfo2().versionName);
			map.put("currentVersionCode", App.getInstance().getPackageInfo2().versionCode + "");
			MobclickAgent.onEventValue(this, "UpdateConfirm", map, 1);

			// With a blank URL the screen still closes, just without starting a download.
			if (!StringUtils.isBlank(downloadUrl)) {
				MiscUtils.startUpdateService(context, downloadUrl, lastVersionName);
			}
			finish();
		}
			break;

		case R.id.tv_btn_cancel: {
			finish();
		}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setFinishOnTouchOutside(true);
		setContentView(R.layout.activity_update);
		descView = (TextView) findViewById(R.id.tv_desc);
		lastVersionCode = getIntent().getIntExtra("intent_version_code", 0);
		lastVersionName = getIntent().getStringExtra("intent_version_name");
		downloadUrl = getIntent().getStringExtra("intent_url");
		updateContent = getIntent().getStringExtra("intent_content");

		findViewById(R.id.tv_btn_cancel).setOnClickListener(this);
		findViewById(R.id.tv_btn_confirm).setOnClickListener(this);

		if (!StringUtils.isBlank(updateContent)) {
			// Literal "\r\n" escape text is first turned into real line breaks, so both forms then
			// become <br/>. Spaces become &nbsp; so Html.fromHtml keeps runs of them: "a\r\nb  c"
			// renders as a, a line break, then b, two spaces, c.
			updateContent = updateContent.replace("\\r\\n", "\r\n");
			updateContent = updateContent.replace("\r\n", "<br/>");
			updateContent = updateContent.replace(" ", "&nbsp;");
			descView.setText(Html.fromHtml(updateContent));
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
		MobclickAgent.onResume(this);
	}
}
