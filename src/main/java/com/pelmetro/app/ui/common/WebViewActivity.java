/*
 * Shows a web page whose URL, title and title mode come from intent extras. onCreate must run
 * initViews, initWebSettings and loadIntentData in that order, because loading needs the WebView
 * and its clients. onNewIntent reuses the same activity to load a new URL. The page client and
 * chrome client call back into the activity to switch the empty layout, copy the stored cookie for
 * API-host links, record the current URL and take the page's title.
 */
package com.pelmetro.app.ui.common;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelmetro.app.R;
import com.pelmetro.app.api.ApiUrls;
import com.pelmetro.app.base.BaseActivity;
import com.pelmetro.app.core.App;
import com.pelmetro.app.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

@SuppressLint("SetJavaScriptEnabled")
public class WebViewActivity extends BaseActivity {
	private final String logTag = WebViewActivity.class.getSimpleName();
	/**
	 * Holds the last requested or finished URL; the page client updates it.
	 */
	private String url;
	private WebView webView = null;
	private String title = "";
	private CookieManager cookieManager;
	/**
	 * When false, the title from the intent is kept and page titles are ignored.
	 */
	private boolean isWebTitle = true;

	@Override
	protected void onDataReceived(int what, Bundle data) {
	}

	private void loadIntentData() {
		Intent intent = getIntent();
		if (intent.hasExtra("intent_url")) {
			url = intent.getStringExtra("intent_url");
		}
		if (intent.hasExtra("intent_title")) {
			title = intent.getStringExtra("intent_title");
			// initViews ran with an empty title, so the title view is set here directly.
			titleView.setText(title);
		}
		if (intent.hasExtra("intent_is_web_title")) {
			isWebTitle = intent.getBooleanExtra("intent_is_web_title", true);
		}
		// A blank URL loads nothing and leaves the current page in place.
		if (webView != null && !StringUtils.isBlank(url)) {
			webView.loadUrl(url);
		}
	}

	private void initViews() {
		webView = (WebView) findViewById(R.id.webview);

		setTitleText(R.id.tv_title, title, R.color.text_header);
		initClickView(R.id.btn_back);
		initEmptyLayout(R.id.error_layout);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebSettings() {
		cookieManager = CookieManager.getInstance();
		WebSettings ws = webView.getSettings();
		ws.setJavaScriptEnabled(true);
		// LOAD_CACHE_ELSE_NETWORK serves any cached copy, even an expired one, and goes to the
		// network only when nothing is cached.
		ws.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		ws.setAllowFileAccess(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setAppCacheEnabled(true);
		ws.setBuiltInZoomControls(true);
		// API level 11 matches the TargetApi annotation on this method.
		if (Build.VERSION.SDK_INT >= 11) {
			ws.setPluginState(WebSettings.PluginState.ON);
			ws.setDisplayZoomControls(false);
		}
		webView.setWebViewClient(new PageClient());
		webView.setWebChromeClient(new ChromeClient());
	}

	protected void updateTitle(WebView webView, String title) {
		if (this != null && this.webView != null && isWebTitle) {
			titleView.setText(title);
		}
	}

	private class ChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// Progress above 90 sets the layout to type 4, the same value set when a page
			// finishes.
			if (newProgress > 90 && emptyLayout != null) {
				emptyLayout.setErrorType(4);
			}
		}

		@Override
		public void onReceivedTitle(WebView webView, String title) {
			super.onReceivedTitle(webView, title);
			// Titles containing "html" or "?", such as "index.html" or "page?id=3", leave the
			// current title in place.
			if (title != null && !title.contains("html") && !title.contains("?")) {
				updateTitle(webView, title);
			}
		}

		@Override
		public void onReceivedIcon(WebView webView, Bitmap icon) {
			super.onReceivedIcon(webView, icon);
		}
	}

	protected void onPageStarted(WebView webView, String url) {
		if (emptyLayout != null) {
			emptyLayout.setErrorType(2);
		}
		String cookie = App.getInstance().getPref("cache.cookies");
		if (url != null && Uri.parse(ApiUrls.getHost()).getHost().equalsIgnoreCase(Uri.parse(url).getHost())) {
			cookieManager.setCookie(url, cookie);
		}
	}

	protected void onPageLoaded(WebView view, String url) {
		// Records the URL the page finished on, which may differ from the one requested after
		// redirects.
		this.url = url;
		if (emptyLayout != null) {
			emptyLayout.setErrorType(4);
		}
	}

	private class PageClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			onPageLoaded(view, url);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			WebViewActivity.this.onPageStarted(view, url);
			// The default result lets the WebView load the link itself; the URL is recorded either
			// way.
			boolean isOpen = super.shouldOverrideUrlLoading(view, url);
			WebViewActivity.this.url = url;
			return isOpen;
		}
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

		case R.id.btn_back: {
			finish();
		}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);
		initViews();
		initWebSettings();
		loadIntentData();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent lets loadIntentData read the new extras; title and title mode keep their old
		// values when the new intent lacks them.
		setIntent(intent);
		loadIntentData();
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
