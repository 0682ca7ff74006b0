/*
 * Shows one special column as a web page in a WebView and lets the user comment on it or reply to
 * others through a native input box. The page calls replyComment through the mobileInterface
 * bridge to set the reply target. onSendClick keeps the text, and submitComment dispatches an
 * ACTION_COMMENT intent. The result comes back to onDataReceived as notice 98 or 99. On success,
 * sendCommentToPage injects a window.addComment call into the page. The reply fields parentId,
 * replyToUserId and replyContent are shared by the bridge, the touch listeners, submitComment and
 * both result handlers.
 */
package com.pelmetro.app.ui.discover;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.pelmetro.app.R;
import com.pelmetro.app.api.ApiClient;
import com.pelmetro.app.base.BaseActivity;
import com.pelmetro.app.core.App;
import com.pelmetro.app.entity.SpecileColumn;
import com.pelmetro.app.logic.ApiActions;
import com.pelmetro.app.utils.LogUtils;
import com.pelmetro.app.utils.MiscUtils;
import com.pelmetro.app.utils.StringUtils;
import com.pelmetro.app.utils.ToastUtils;
import com.pelmetro.app.widget.EmptyLayout;
import com.pelmetro.app.widget.SharePopupWindow;
import com.pelmetro.app.widget.emoji.ChatBoxFragment;
import com.pelmetro.app.widget.emoji.listener.ChatBoxListener;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

/**
 * 专栏页面
 */
@SuppressLint("SetJavaScriptEnabled")
public class SpecialColumnActivity extends BaseActivity implements
        ChatBoxListener {

    private WebView webView;
    /**
     * Column id read from the intent_id extra; it builds pageUrl and is sent as intent_id with
     * each comment.
     */
    private long specialId;
    private String title = "";
    /**
     * Starts as the URL built in handleIntent, then is overwritten by each navigation and each
     * finished page, so sharing uses the page currently shown.
     */
    private String pageUrl;
    private String imageUrl;
    private boolean showWebTitle = true;// 是否显示webview返回页面的标题(默认为显示)
    /**
     * Together with replyToUserId and replyContent this is the reply target; the bridge sets it,
     * and the touch listeners and resetReplyState clear it to 0, 0 and empty, so the next submit
     * then carries zeros.
     */
    private long parentId;// 回复评论ID
    private long replyToUserId;// 回复用户ID
    private String replyContent = "";// 被回复用户的昵称
    private EmptyLayout errorLayout;
    /**
     * Null until the first submit; each submitComment creates a new popup.
     */
    private PopupWindow submitPopup;// 提交中的等待框
    private ChatBoxFragment chatBoxFragment = new ChatBoxFragment();
    /**
     * Kept from onSendClick because the server result arrives later and sendCommentToPage needs
     * the text at that point.
     */
    private Editable commentText;
    private LinearLayout headerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special_detail);
        // initViews must run first, because initWebView and handleIntent both use the webView it
        // looks up.
        initViews();
        initWebView();
        handleIntent();

    }

    /**
     * 评论失败
     */
    private void onCommentFailed(Bundle args) {
        submitPopup.dismiss();// 消失等待框
        // The reply target is dropped on failure, so a retry sends parentId and replyToUserId of 0
        // unless the page sets a target again.
        resetReplyState();
        ToastUtils.showWithDuration(context, "评论失败", Toast.LENGTH_SHORT);
    }

    /**
     * 转义放入单引号脚本字符串中的内容
     */
    private static String escapeJs(String value) {
        // Backslashes are doubled first so the escapes added for quotes and line breaks are not
        // escaped again; for example O'Neil becomes O\'Neil. A null value gives the text null,
        // which lands inside the caller's quotes as the string 'null'.
        if (value == null) {
            return "null";
        }
        return value.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * 发送评论内容到页面
     */
    private void sendCommentToPage(Bundle args) {

        StringBuilder javaScript = new StringBuilder();
        // The local replyContent below is the trimmed comment text and shadows the field;
        // this.replyContent is the name of the user being replied to.
        long uId = App.getInstance().getLoginUid();
        String uName = App.getInstance().loadUser().getNickName();
        String uImage = App.getInstance().loadUser().getAvatarImg();
        // 使用提交时保存的评论内容
        String replyContent = StringUtils.isBlank(commentText) ? "" : commentText.toString().trim();
        SpecileColumn data = args.getParcelable("data_object");
        // parentId is taken from the object the server returned, not from the value that was sent.
        parentId = data.getParentId();
        // With parentId 12, uid 5, replyToUserId 0 and text hi, the script reads
        // javascript:window.addComment(12,5,'name','avatar',0,'','hi'); every string argument
        // passes through escapeJs so a quote cannot end its literal early.
        javaScript.append("javascript:window.addComment(").append(parentId)
                .append(",");
        javaScript.append(uId).append(",");
        javaScript.append("'" + escapeJs(uName) + "',");
        javaScript.append("'" + escapeJs(uImage) + "',");
        javaScript.append(replyToUserId).append(",");
        javaScript.append("'" + escapeJs(this.replyContent) + "',");
        javaScript.append("'" + escapeJs(replyContent) + "');");
        String javascript = javaScript.toString();
        LogUtils.logErrorText("TAG", javascript);
        // Loading a javascript: URL runs the script in the current page instead of navigating
        // away.
        webView.loadUrl(javascript);
        if (submitPopup != null) {
            submitPopup.dismiss();// 消失等待框
        }
        // The reply fields are cleared only after the script is built, because the script reads
        // them.
        resetReplyState();
    }

    /**
     * 提交评论
     */
    private void submitComment(Editable text) {

        // Nothing happens unless checkLogin(true) returns true; blank text only shows a toast and
        // sends nothing.
        if (checkLogin(true)) {
            if (StringUtils.isBlank(text)) {
                ToastUtils.showWithDuration(context, "请输入评论内容", Toast.LENGTH_SHORT);
            } else {
                // 等待框
                submitPopup = MiscUtils.showLoadingPopup(context, "正在提交", webView);
                // The request carries the current reply target; the result arrives later as notice
                // 98 or 99 in onDataReceived.
                Intent intent = new Intent(ApiActions.ACTION_COMMENT);
                intent.putExtra("intent_id", specialId);
                intent.putExtra("intent_parent_id", parentId);
                intent.putExtra("intent_reply_to_user_id", replyToUserId);
                intent.putExtra("intent_content", text.toString().trim());

                dispatchIntent(intent);
            }
        }
    }

    @SuppressLint("AddJavascriptInterface")
    private void initWebView() {
        WebSettings webViewSetting = webView.getSettings();
        webViewSetting.setDefaultTextEncodingName("utf-8");
        // JavaScript is required both for the page and for the bridge and the injected addComment
        // calls.
        webViewSetting.setJavaScriptEnabled(true);
        // With no HTTP cache, each load fetches the column again.
        webViewSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webViewSetting.setAllowFileAccess(true);
        // 关闭 DOM storage API 功能
        webView.getSettings().setDomStorageEnabled(false);
        // 关闭 database storage API 功能
        webView.getSettings().setDatabaseEnabled(false);
        // 关闭 Application Caches 功能
        webView.getSettings().setAppCacheEnabled(false);
        webViewSetting.setBuiltInZoomControls(true);

        // Plugin state and hiding the zoom buttons are set only from Honeycomb on; pinch zoom
        // stays on through setBuiltInZoomControls.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webViewSetting.setPluginState(WebSettings.PluginState.ON);
            webViewSetting.setDisplayZoomControls(false);
        }
        // The page reaches JsCommentBridge as window.mobileInterface.
        webView.addJavascriptInterface(new JsCommentBridge(this),
                "mobileInterface");
        webView.setWebViewClient(new PageViewClient());
        webView.setWebChromeClient(new PageChromeClient());
    }

    private void initViews() {

        errorLayout = (EmptyLayout) context
                .findViewById(R.id.error_layout);

        webView = (WebView) context.findViewById(R.id.webView_spe);
        headerLayout = (LinearLayout) findViewById(R.id.header_layout);
        headerLayout.getBackground().setAlpha(0xff);
        // 添加评论输入框
        getSupportFragmentManager().beginTransaction().replace(R.id.chat_box_container, chatBoxFragment).commit();

        setTitleText(R.id.tv_title, "专栏界面", R.color.text_header);
        initClickView(R.id.btn_back);
        initEmptyLayout(R.id.error_layout);
        // 触摸事件，点击隐藏输入窗口
        webView.setOnTouchListener(createTouchDismissListener());
        errorLayout.setOnTouchListener(createTouchDismissListener());
        setActionBackground(R.id.tv_tool, getResources().getDrawable(R.drawable.selector_btn_share_header));
    }

    /**
     * 处理启动参数
     */
    private void handleIntent() {

        Intent intent = getIntent();
        // Each extra is applied only when present, so onNewIntent keeps earlier values for missing
        // extras; on a first launch without intent_id, pageUrl stays null and nothing loads.
        if (intent.hasExtra("intent_id")) {
            specialId = intent.getLongExtra("intent_id", 0);
            pageUrl = "https://www.carclub.example/#!/special?id=" + specialId;
            LogUtils.logInfo("app", "loadUrl=" + pageUrl);
        }
        if (intent.hasExtra("intent_image")) {
            imageUrl = intent.getStringExtra("intent_image");
        }
        if (intent.hasExtra("intent_title")) {
            title = intent.getStringExtra("intent_title");
            titleView.setText(title);
        }
        if (intent.hasExtra("intent_is_web_title")) {
            showWebTitle = intent.getBooleanExtra("intent_is_web_title", true);
        }

        if (webView != null && !StringUtils.isBlank(pageUrl)) {
            // Cookies are written before loadUrl so the first request already carries them.
            syncCookies(pageUrl);// 同步cookie
            webView.loadUrl(pageUrl);
        }

    }

    /**
     * 输入框消失事件
     */
    private View.OnTouchListener createTouchDismissListener() {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                //点击输入框外隐藏
                chatBoxFragment.hideInput();
                parentId = 0;
                replyToUserId = 0;
                replyContent = "";
                // Returning false leaves the touch unconsumed, so the view still scrolls and
                // handles taps.
                return false;
            }
        };
    }

    /**
     * 重置回复信息
     */
    private void resetReplyState() {
        parentId = 0;
        replyToUserId = 0;
        replyContent = "";
    }

    /**
     * 发送评论
     */
    @Override
    public void onSendClick(final Editable text) {
        commentText = text;
        submitComment(text);
    }

    /**
     * 更新界面标题
     */
    protected void updateTitle(WebView webView, String title) {
        // Skipped when the intent set intent_is_web_title to false, which keeps the title taken
        // from intent_title.
        if (this != null && this.webView != null && showWebTitle) {
            titleView.setText(title);
        }
    }

    /**
     * 同步cookie
     */
    @SuppressWarnings("deprecation")
    public boolean syncCookies(String url) {
        // Each common API header is stored as a name=value cookie for url. The result only tells
        // whether any cookie exists for url afterwards, not whether these headers were stored.
        CookieManager cookieManager = CookieManager.getInstance();
        Map<String, String> commonHeaders = ApiClient.getCommonHeaders();
        for (Map.Entry<String, String> header : commonHeaders.entrySet()) {
            cookieManager.setCookie(url, header.getKey() + "="
                    + header.getValue());
        }

        String cookie = cookieManager.getCookie(url);
        // Below API 21 cookies are persisted through CookieSyncManager; from 21 on,
        // CookieManager.flush does this.
        if (Build.VERSION.SDK_INT < 21) {
            CookieSyncManager.createInstance(context).sync();
        } else {
            cookieManager.flush();
        }
        return !StringUtils.isBlank(cookie);
    }

    @Override
    protected void onDataReceived(int noticeId, Bundle args) {
        // 98 and 99 are the notice ids registered in initView.
        switch (noticeId) {
            case 98: // 提交评论成功
                sendCommentToPage(args);
                break;
            case 99: // 提交评论失败
                onCommentFailed(args);
                break;
            default:
                break;
        }
    }

    protected void showLoadingError(WebView webView, String url) {
        if (emptyLayout != null) {
            // Every navigation passes through here, so the layout holds type 2 until onPageLoaded
            // or progress above 90 sets type 4.
            emptyLayout.setErrorType(2);
        }
    }

    protected void onPageLoaded(WebView webView, String url) {
        pageUrl = url;
        if (emptyLayout != null) {
            emptyLayout.setErrorType(4);
        }
    }

    @Override
    protected void initView() {
        App.getInstance().registerActivityEvents(this, 98, 99);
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
            case R.id.tv_tool://顶部（分享）按钮
                showSharePopup();
                break;
            default:
                break;
        }

    }

    public class JsCommentBridge {

        @SuppressWarnings("unused")
        private Context curContext;

        public JsCommentBridge(Context context) {
            curContext = context;
        }

        @JavascriptInterface
        public void replyComment(final long parentId, final long replyToUserId,
                                 final String replyContent) {
            // JavascriptInterface methods run on a WebView background thread, so the view work and
            // field writes are posted to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    chatBoxFragment.showInput();
                    chatBoxFragment.getInputEditText().setHint("回复："
                            + replyContent);
                    SpecialColumnActivity.this.replyToUserId = replyToUserId;
                    SpecialColumnActivity.this.replyContent = replyContent;
                    SpecialColumnActivity.this.parentId = parentId;
                }
            });
        }

    }

    private class PageViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            showLoadingError(view, url);
            // The default returns false, so the WebView loads the URL itself.
            boolean ret = super.shouldOverrideUrlLoading(view, url);
            pageUrl = url;
            return ret;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            onPageLoaded(view, url);
        }

    }

    private class PageChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // This can set type 4 before onPageFinished, once progress passes 90.
            if (newProgress > 90 && emptyLayout != null) {
                emptyLayout.setErrorType(4);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Titles that contain html or a question mark are ignored, and the header keeps its
            // current text.
            if (title != null && !title.contains("html") && !title.contains("?")) {
                updateTitle(view, title);
            }
        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            super.onReceivedIcon(view, icon);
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

    public void showSharePopup() {

        // 隐藏输入框
        if (chatBoxFragment != null) {
            chatBoxFragment.hideInput();
        }

        // 显示分享窗口
        SharePopupWindow shareWindow = new SharePopupWindow(context);
        shareWindow.setChannels("1,2,3");
        // Shares the title from the intent together with the latest pageUrl.
        shareWindow.setShareContent("", title, imageUrl, pageUrl);
        shareWindow.showAtLocation(getWindow().getDecorView(),
                Gravity.BOTTOM, 0, 0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isExecutedSuper = true;
        // Back first closes an open input panel and consumes the key; the default back handling
        // runs only when the panel is closed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (chatBoxFragment.isPanelShown()) {
                chatBoxFragment.hideInput();
                isExecutedSuper = false;
            }
        }
        return isExecutedSuper ? super.onKeyDown(keyCode, event) : true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent inside handleIntent return the new intent; without it, the old
        // extras would be read again.
        setIntent(intent);
        handleIntent();
    }
}
