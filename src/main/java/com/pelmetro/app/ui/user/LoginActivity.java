/*
 * Drives the sign-in screen, which accepts a phone number or email with a password, or a Weibo,
 * weixin or QQ account. Password login goes through submitLogin. Third-party login goes through
 * startThirdPartyAuth, whose SDK callbacks fetch the profile and pass openId, nickname and avatar
 * to loginWithThirdParty. Both paths set loginType and dispatch a UserLogic.actionLogin Intent;
 * when event 14 or 15 arrives, onDataReceived reads loginType to tag the analytics event.
 * onActivityResult forwards results to the Weibo SsoHandler and UMShareAPI so their authorization
 * can complete, and a redirect class delivered through onNewIntent may be opened after success.
 */
package com.pelmetro.app.ui.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONObject;
import com.pelmetro.app.R;
import com.pelmetro.app.base.BaseActivity;
import com.pelmetro.app.core.App;
import com.pelmetro.app.logic.UserLogic;
import com.pelmetro.app.service.UserDurationService;
import com.pelmetro.app.utils.LogUtils;
import com.pelmetro.app.utils.MiscUtils;
import com.pelmetro.app.utils.StatusBarUtils;
import com.pelmetro.app.utils.StringUtils;
import com.pelmetro.app.utils.ToastUtils;
import com.pelmetro.app.utils.WeiboTokenKeeper;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends BaseActivity {

	private AuthInfo authInfo;
	/**
	 * Set from the last Weibo authorization reply; it is saved only when the session is valid.
	 */
	private Oauth2AccessToken accessToken;
	private SsoHandler ssoHandler;
	private UMShareAPI shareApi;

	/**
	 * Login type: "email", "phone", "qq", "weibo", "weixin"
	 */
	private String loginType;

	private RelativeLayout titleBar;
	private EditText phoneInput;
	private EditText passwordInput;
	private Button loginButton;

	/**
	 * Fully qualified name of an activity to open after login. It is set only in onNewIntent, so
	 * it stays null for a screen created by a fresh launch.
	 */
	private String redirectClass;

	// récupère les informations utilisateur sur le serveur Weibo
	private void loadWeiboUserInfo(Oauth2AccessToken token) {
		// Fields idstr, name and avatar_hd from the profile become openId, nickname and avatar. A
		// parse failure is printed and shown in a toast, and no login request is sent.
		WeiboParameters params = new WeiboParameters(
				"YOUR_WEIBO_APP_KEY");
		// The users/show request needs both the token and the uid of the authorized account.
		params.put("access_token", token.getToken());
		params.put("uid", token.getUid());
		new AsyncWeiboRunner(getApplicationContext()).requestAsync(
				"https://api.weibo.com/2/users/show.json", params, "GET",
				new RequestListener() {

					// A reply without idstr yields a null openId, which loginWithThirdParty
					// ignores without any toast.
					public void onComplete(String response) {
						try {
							JSONObject jsonData = JSONObject
									.parseObject(response);
							String openId = jsonData.getString("idstr");
							String nickName = jsonData.getString("name");
							String avatar = jsonData.getString("avatar_hd");
							LogUtils.logInfo("app", "userInfo=" + response);
							loginWithThirdParty(openId, nickName, avatar,
									"weibo");
						} catch (Exception e) {
							e.printStackTrace();
							ToastUtils.show(context, "登录失败");
						}
					}

					@Override
					public void onWeiboException(WeiboException e) {
						LogUtils.logErrorText("app",
								"onWeiboException=" + e.getMessage());
						ToastUtils.show(context, "登录失败");
					}
				});
	}

	/**
	 * Receives the Weibo SSO result. A valid token is stored through WeiboTokenKeeper and then
	 * used to load the profile; otherwise the toast includes the reply's code when one is present.
	 */
	class WeiboAuthCallback implements WeiboAuthListener {
		@Override
		public void onComplete(Bundle values) {
			accessToken = Oauth2AccessToken.parseAccessToken(values);
			if (accessToken != null && accessToken.isSessionValid()) {
				WeiboTokenKeeper.saveAccessToken(context, accessToken);
				ToastUtils.show(context, "微博授权成功");
				loadWeiboUserInfo(accessToken);
			} else {
				String code = values.getString("code");
				String message = "";
				if (!StringUtils.isBlank(code)) {
					message += "\nObtained the code: " + code;
				}
				ToastUtils.show(context, message);
			}
		}

		@Override
		public void onCancel() {
			LogUtils.logInfo("app", "授权取消");
		}

		@Override
		public void onWeiboException(WeiboException e) {
			ToastUtils.show(context, "授权失败");
			LogUtils.logErrorText("app", "授权失败,Auth exception =" + e.getMessage());
		}
	}

	/**
	 * An unknown type matches no case and does nothing. Weibo uses the SsoHandler and weixin and
	 * QQ use UMShareAPI, all built in initThirdParty, which must run first.
	 */
	private void startThirdPartyAuth(String type) {
		switch (type) {
		case "weixin":
			WeixinAuthListener weixinListener = new WeixinAuthListener();
			shareApi.doOauthVerify(this, SHARE_MEDIA.WEIXIN, weixinListener);
			break;
		case "weibo":
			ssoHandler.authorize(new WeiboAuthCallback());
			break;
		case "qq":
			QqAuthListener qqListener = new QqAuthListener();
			shareApi.doOauthVerify(this, SHARE_MEDIA.QQ, qqListener);
			break;
		}
	}

	/**
	 * Runs in two steps: doOauthVerify authorizes, then getPlatformInfo fetches the profile, whose
	 * openid, screen_name and profile_image_url become the login fields. Cancel and error in the
	 * second step have empty bodies, so the user sees no message in those cases.
	 */
	class WeixinAuthListener implements UMAuthListener {
		@Override
		public void onCancel(SHARE_MEDIA platform, int action) {
			ToastUtils.show(LoginActivity.this.context, "授权取消");
		}

		@Override
		public void onComplete(SHARE_MEDIA platform, int action,
				Map<String, String> data) {
			shareApi.getPlatformInfo(LoginActivity.this, SHARE_MEDIA.WEIXIN,
					new UMAuthListener() {
						@Override
						public void onCancel(SHARE_MEDIA platform, int action) {
						}

						@Override
						public void onComplete(SHARE_MEDIA platform,
								int action, Map<String, String> data) {
							LogUtils.logInfo("userInfo", data.toString());
							String openId = data.get("openid");
							String nickName = data.get("screen_name");
							String avatar = data.get("profile_image_url");
							loginWithThirdParty(openId, nickName, avatar,
									"weixin");
						}

						@Override
						public void onError(SHARE_MEDIA platform, int action,
								Throwable t) {
						}
					});
		}

		@Override
		public void onError(SHARE_MEDIA platform, int action, Throwable t) {
			ToastUtils.show(LoginActivity.this.context, "授权失败");
		}
	}

	/**
	 * Follows the same two steps as WeixinAuthListener, with the QQ platform and login type qq.
	 */
	class QqAuthListener implements UMAuthListener {
		@Override
		public void onCancel(SHARE_MEDIA platform, int action) {
			ToastUtils.show(LoginActivity.this.context, "授权取消");
		}

		@Override
		public void onComplete(SHARE_MEDIA platform, int action,
				Map<String, String> data) {
			shareApi.getPlatformInfo(LoginActivity.this, SHARE_MEDIA.QQ,
					new UMAuthListener() {
						@Override
						public void onCancel(SHARE_MEDIA platform, int action) {
						}

						@Override
						public void onComplete(SHARE_MEDIA platform,
								int action, Map<String, String> data) {
							LogUtils.logInfo("userInfo", data.toString());
							String openId = data.get("openid");
							String nickName = data.get("screen_name");
							String avatar = data.get("profile_image_url");
							loginWithThirdParty(openId, nickName, avatar, "qq");
						}

						@Override
						public void onError(SHARE_MEDIA platform, int action,
								Throwable t) {
						}
					});
		}

		@Override
		public void onError(SHARE_MEDIA platform, int action, Throwable t) {
			ToastUtils.show(LoginActivity.this.context, "授权失败");
		}
	}

	/**
	 * A blank openId returns before loginType is changed or any request is sent. Unlike
	 * submitLogin, this path does not disable the login button.
	 */
	private void loginWithThirdParty(String openId, String nickName,
			String avatar, String type) {
		if (StringUtils.isBlank(openId)) {
			return;
		}
		loginType = type;

		Intent intent = new Intent(UserLogic.actionLogin);
		intent.putExtra("intent_open_id", openId);
		intent.putExtra("intent_user_nickname", nickName);
		intent.putExtra("intent_user_avatar", avatar);
		intent.putExtra("intent_thrid_platform", type);
		this.dispatchIntent(intent);
	}

	private void initViews() {
		setTitleText(R.id.tv_title,
				getResources().getString(R.string.label_login),
				R.color.text_header);
		initClickView(R.id.btn_back);
		phoneInput = (EditText) findViewById(R.id.et_phone);
		passwordInput = (EditText) findViewById(R.id.et_password);
		loginButton = (Button) findViewById(R.id.btn_send_login);
		findViewById(R.id.ll_main).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				MiscUtils.hideKeyboard((Activity) LoginActivity.this, (View) null);
				return false;
			}
		});
		titleBar = (RelativeLayout) findViewById(R.id.rl_title_bar);
		titleBar.setPadding(0, StatusBarUtils.getStatusBarHeight((Context) this.context),
				0, 0);
	}

	private void initThirdParty() {
		authInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY",
				"https://api.weibo.com/oauth2/default.html",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		// Built from the AuthInfo above, which carries the app key, the redirect URL and the
		// comma-separated scopes requested from Weibo.
		ssoHandler = new SsoHandler(this.context, authInfo);
		shareApi = UMShareAPI.get(this);
		findViewById(R.id.iv_login_wexin).setOnClickListener(this);
		findViewById(R.id.iv_login_qq).setOnClickListener(this);
		findViewById(R.id.iv_login_weibo).setOnClickListener(this);
	}

	private void bindClickListeners() {
		findViewById(R.id.tv_register).setOnClickListener(this);
		findViewById(R.id.tv_forget).setOnClickListener(this);
		loginButton.setOnClickListener(this);
	}

	/**
	 * Apart from trimming, both values are sent as entered. loginType only records which kind the
	 * input looks like: phone when StringUtils.isPhone accepts it, email otherwise, including for
	 * blank input.
	 */
	private void submitLogin() {
		String phone = phoneInput.getText().toString().trim();
		String password = passwordInput.getText().toString().trim();
		if (StringUtils.isPhone(phone)) {
			loginType = "phone";
		} else {
			loginType = "email";
		}
		// Stays disabled until handleLoginFailed re-enables it; success closes the screen instead.
		loginButton.setClickable(false);

		Intent intent = new Intent(UserLogic.actionLogin);
		intent.putExtra("intent_phone", phone);
		intent.putExtra("intent_password", password);
		this.dispatchIntent(intent);
	}

	/**
	 * Starts UserDurationService, records a LoginSuccess event tagged with the loginType saved
	 * when the request was sent, and calls App.refreshPush before closing. If redirectClass names
	 * a class, that activity is opened first; a name that cannot be loaded is only printed, and
	 * the screen still closes.
	 */
	private void onLoginSuccess() {
		startService(new Intent(context, UserDurationService.class));
		Map<String, String> map = new HashMap<String, String>();

		// For example, loginType weixin is reported as type Weixin; a value outside the five cases
		// leaves the map empty.
		switch (loginType) {
		case "email":
			map.put("type", "Email");
			break;
		case "phone":
			map.put("type", "Phone");
			break;
		case "qq":
			map.put("type", "QQ");
			break;
		case "weibo":
			map.put("type", "Weibo");
			break;
		case "weixin":
			map.put("type", "Weixin");
			break;
		}

		MobclickAgent.onEventValue(this, "LoginSuccess", map, 1);

		ToastUtils.show(context, "登录成功！");

		App.getInstance().refreshPush();

		if (!StringUtils.isBlank(redirectClass)) {
			try {
				Class<?> target = Class.forName(redirectClass);
				startActivity(new Intent(this, target));
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
			finish();
		} else {
			finish();
		}
	}

	/**
	 * Uses the same type mapping as onLoginSuccess for the LoginFailed event, then re-enables the
	 * login button and shows the reply's error_msg.
	 */
	private void handleLoginFailed(Bundle bundle) {
		Map<String, String> map = new HashMap<String, String>();

		switch (loginType) {
		case "email":
			map.put("type", "Email");
			break;
		case "phone":
			map.put("type", "Phone");
			break;
		case "qq":
			map.put("type", "QQ");
			break;
		case "weibo":
			map.put("type", "Weibo");
			break;
		case "weixin":
			map.put("type", "Weixin");
			break;
		}
		MobclickAgent.onEventValue(this, "LoginFailed", map, 1);

		loginButton.setClickable(true);
		String error = bundle.getString("error_msg");
		ToastUtils.show(context, error);
	}

	@Override
	protected void onDataReceived(int what, Bundle bundle) {
		switch (what) {
		case 14:
			onLoginSuccess();
			break;
		case 15:
			handleLoginFailed(bundle);
			break;
		}
	}

	@Override
	protected void initView() {
		// Only events 14 and 15 are registered, matching the two cases in onDataReceived.
		App.getInstance().registerActivityEvents(this, 14, 15);
	}

	@Override
	protected void release() {
		App.getInstance().unregisterActivity(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// SSO callback result, passed to SsoHandler.authorizeCallBack
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		// Called on every result, so the UMShareAPI flows for weixin and QQ also receive their
		// authorization replies.
		shareApi.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_send_login:
			submitLogin();
			break;
		case R.id.tv_register:
			// Finishing after each start replaces this screen with the register or reset screen,
			// so pressing back from there does not return here.
			startActivity(new Intent(this, RegisterActivity.class));
			finish();
			break;
		case R.id.tv_forget:
			startActivity(new Intent(this, ForgetActivity.class));
			finish();
			break;
		case R.id.iv_login_wexin:
			startThirdPartyAuth("weixin");
			break;
		case R.id.iv_login_weibo:
			startThirdPartyAuth("weibo");
			break;
		case R.id.iv_login_qq:
			startThirdPartyAuth("qq");
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.applyStatusBar(this);
		this.setContentView(R.layout.activity_login);
		initViews();
		bindClickListeners();
		// Runs after initViews and bindClickListeners. It builds the SDK objects that
		// startThirdPartyAuth and onActivityResult use and wires the three platform icons.
		initThirdParty();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent.hasExtra("intent_redirect")) {
			redirectClass = intent.getStringExtra("intent_redirect");
		} else {
			redirectClass = null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(LoginActivity.this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(LoginActivity.this);
	}

}
