/*
 * Shows the About screen: a title, a back button, a styled microblog line that opens in
 * WebViewActivity, and a phone line that asks for confirmation before dialing. Dialing needs
 * CALL_PHONE; when it is missing, the click path requests it through requestCallPermission, and
 * onRequestPermissionsResult shows a hint dialog if it is still denied, without placing the call.
 * Views are bound in initViews from onCreate, the base-class hooks initView, release and
 * onDataReceived are left empty, and analytics sessions follow onPause and onResume.
 */
package com.pelmetro.app.ui.setting;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import com.pelmetro.app.R;
import com.pelmetro.app.base.BaseActivity;
import com.pelmetro.app.ui.common.WebViewActivity;
import com.pelmetro.app.utils.DialogUtils;
import com.pelmetro.app.utils.HtmlUtils;
import com.pelmetro.app.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * "关于我们"页面
 * 
 */
public class AboutActivity extends BaseActivity {

	/**
	 * Bound in initViews; the microblog and phone views get this activity as click listener, while
	 * the email view is only looked up.
	 */
	private TextView tvWeibo;
	private TextView tvMobile;
	private TextView tvEmail;

	@Override
	protected void onDataReceived(int type, Bundle extras) {
	}

	@Override
	protected void initView() {
	}

	@Override
	protected void release() {
	}

	private void initViews() {
		setTitleText(R.id.tv_title, "关于我们", R.color.text_header);
		initClickView(R.id.btn_back);
		tvWeibo = (TextView) findViewById(R.id.tv_weibo);
		tvEmail =(TextView) findViewById(R.id.tv_email);
		tvMobile = (TextView) findViewById(R.id.tv_mobile);
		
		// HtmlUtils.fromHtml turns the font tag into a span, so only the handle is drawn in the
		// given color after the plain label.
		Spanned text = HtmlUtils.fromHtml("新浪微博：" + "<font color=\"#1f998e\">" + "@示例应用" + "</font>");
		tvWeibo.setText(text);
		tvWeibo.setOnClickListener(this);
		tvMobile.setOnClickListener(this);
	}

	/**
	 * Used as a case label in onRequestPermissionsResult, so it must stay a final field with a
	 * constant initializer to compile there.
	 */
	private final int callPermissionRequestCode = 124;
	
	/**
	 * 未授予时把权限加入列表；不应再提示说明时返回 false
	 */
	@SuppressWarnings("unchecked")
	@TargetApi(23)
	private boolean addPermissionIfNeeded(List permissionList, String permission) {
		// Returns true when the permission is held or the system wants a rationale shown, and
		// false only when it is missing and no rationale is due; the list gains the permission
		// whenever it is missing.
		if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
			permissionList.add(permission);
			if (!shouldShowRequestPermissionRationale(permission)) {
				return false;
			}
		}
		return true;
	}
	
	@TargetApi(23)
	private void requestCallPermission() {
		// Runtime requests exist only from API 23; below that the permission comes with the
		// install and nothing is requested here.
		if (Build.VERSION.SDK_INT >= 23) {
			List permissionList = new ArrayList();
			addPermissionIfNeeded(permissionList, Manifest.permission.CALL_PHONE);
			// Nothing is requested when CALL_PHONE is already granted, since the list then stays
			// empty.
			if (permissionList.size() > 0) {
				String[] permissions = new String[permissionList.size()];
				requestPermissions((String[]) permissionList.toArray(permissions), callPermissionRequestCode);
			}
		}
	}
	
	@Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
         switch (requestCode) {
            case callPermissionRequestCode:
            	Map<String, Integer> perms = new HashMap<String, Integer>();
            	// Seeding CALL_PHONE as granted means an empty result, for example both arrays of
            	// length 0 when the request is cancelled, reads as granted and shows no dialog; a
            	// real result overwrites this entry in the loop.
            	perms.put(Manifest.permission.CALL_PHONE, PackageManager.PERMISSION_GRANTED);
            	for (int i = 0; i < permissions.length; i++) {
            		// Assumes grantResults is indexed in step with permissions.
            		perms.put(permissions[i], grantResults[i]);
            	}
            	boolean callDenied = perms.get(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED;
                String message = "";
                if(callDenied){
                	message += "访问移动电话权限";
                }
            	 
                 // The dialog only points to system settings; the call is not retried here.
                 if (!StringUtils.isBlank(message)) {
                     new AlertDialog.Builder(this)
                             .setTitle("请在系统设置中开启以下权限，否则将无法正常工作！")
                             .setMessage(message)
                             .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                                 @Override
                                 public void onClick(DialogInterface dialog, int which) {
                                     dialog.dismiss();
                                 }
                             }).create().show();
                 }
         		break;
            default:
                 super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                 break;
         }
    }
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.tv_weibo:
			Intent intent = new Intent(context, WebViewActivity.class);
			intent.putExtra("intent_url", "http://weibo.com/u/1000000000");
			intent.putExtra("intent_title", "示例应用的微博");
			startActivity(intent);
			break;
		case R.id.tv_mobile:
			DialogUtils.showConfirmDialog(context, "是否要拨打该电话号码？", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent callIntent = new Intent(Intent.ACTION_CALL);
					callIntent.setData(Uri.parse("tel:+8613800000000"));
					// When the permission is missing, only the permission request is made and no
					// call starts, so the user has to tap again after granting.
					if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED){
						requestCallPermission();
					}else{
						startActivity(callIntent);
					}
				}
			}).show();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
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
