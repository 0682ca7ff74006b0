/*
 * Runs a one-to-one private chat with the user whose id arrives in the launching intent. Message
 * history is handled by MessageListHelper, which calls fetchMessages for older or newer pages. The
 * swipe refresh asks for messages with since type 1. Typed text comes from ChatBoxFragment through
 * onSendClick and is sent as a post request while a loading popup covers the screen.
 * onDataReceived passes load results (168/169) and send results (170/171) back to the helper and
 * closes the popup.
 */
package com.pelmetro.app.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.pelmetro.app.R;
import com.pelmetro.app.base.BaseActivity;
import com.pelmetro.app.component.MessageListHelper;
import com.pelmetro.app.core.App;
import com.pelmetro.app.entity.PrivateMessage;
import com.pelmetro.app.logic.UserLogic;
import com.pelmetro.app.utils.LogUtils;
import com.pelmetro.app.utils.MiscUtils;
import com.pelmetro.app.utils.StringUtils;
import com.pelmetro.app.utils.ToastUtils;
import com.pelmetro.app.widget.emoji.listener.ChatBoxListener;
import com.pelmetro.app.widget.emoji.ChatBoxFragment;
import com.umeng.analytics.MobclickAgent;

public class PrivateMessageActivity extends BaseActivity implements MessageListHelper.MessageListListener,
        ChatBoxListener {

    private ListView chatListView;

    private ChatBoxFragment chatBox;
    private LinearLayout rootLayout;
    private PopupWindow popup;
    private MessageListHelper messageList;
    private String targetUserName;
    private long targetUserId;
    private String targetUserAvatar;

    /**
     * The chat box is created in the constructor so that it already exists for the touch listener
     * and for onDataReceived, which call it.
     */
    public PrivateMessageActivity() {
        this.chatBox = new ChatBoxFragment();
    }

    /**
     * Checks run in order. A logged-out user is sent to the login screen. Blank text only shows a
     * toast. Only otherwise is the loading popup shown and the trimmed text posted, with type 0.
     */
    private void sendMessage(Editable text) {

        if (!App.getInstance().isLoggedIn()) {
            startActivity(new Intent(context, LoginActivity.class));
        } else if (StringUtils.isBlank(text)) {
            ToastUtils.showWithDuration(context,
                    "请输入内容",
                    0);
        } else {
            // The popup is kept in a field so that the send reply, success or failure, can dismiss
            // it.
            popup = MiscUtils.showLoadingPopup(context,
                    "正在提交",
                    rootLayout);
            Intent intent = new Intent(UserLogic.actionPostPrivateMessage);
            intent.putExtra("intent_target_user_id", targetUserId);
            intent.putExtra("intent_content", text.toString().trim());
            intent.putExtra("intent_type", 0);
            dispatchIntent(intent);
        }
    }

    /**
     * Any touch on the root layout hides the input. Returning false leaves the touch unconsumed,
     * so child views and scrolling still receive it.
     */
    private View.OnTouchListener createHideKeyboardListener() {
        return new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                chatBox.hideInput();
                return false;
            }

        };
    }

    /**
     * Called by the helper with its own since id and type. The page size is the helper's constant,
     * so requests and its paging agree.
     */
    @Override
    public void fetchMessages(long sinceId, int sinceType) {
        Intent intent = new Intent(UserLogic.actionGetUserPrivateMessage);
        intent.putExtra("intent_since_id", sinceId);
        intent.putExtra("intent_since_type", sinceType);
        intent.putExtra("intent_target_user_id", targetUserId);
        intent.putExtra("intent_page_size", MessageListHelper.PAGE_SIZE);
        dispatchIntent(intent);
    }

    /**
     * Only shows a toast with the message id. No delete request is sent.
     */
    @Override
    public void onDeleteMessage(long messageId, PrivateMessage message) {
        ToastUtils.showWithDuration(context,
                "删除--id=" + message.getId(),
                0);
    }

    @Override
    public void onSendClick(Editable text) {
        sendMessage(text);
    }

    /**
     * Refresh replies reset refreshState to 0 before the helper is called, on success and on
     * failure alike, so a new refresh can start.
     */
    @Override
    protected void onDataReceived(int what, Bundle bundle) {

        switch (what) {
            case 168:
                hideRefreshing();
                refreshState = 0;
                messageList.onMessagesLoaded(bundle);
                break;
            case 169:
                hideRefreshing();
                refreshState = 0;
                messageList.onMessagesLoadFailed();
                break;
            case 170:
                if (popup != null) {
                    popup.dismiss();
                }
                PrivateMessage message = bundle.getParcelable(UserLogic.keyUserMessage);
                messageList.onMessageSent(message);
                // The input is cleared only after a confirmed send, so the typed text stays in
                // place when sending fails.
                chatBox.clearInput();
                break;
            case 171:
                if (popup != null) {
                    popup.dismiss();
                }
                messageList.onMessageSendFailed();
                break;
            default:
                break;
        }
    }

    /**
     * The pull-to-refresh request always uses since type 1, with the since id the helper reports
     * for that type.
     */
    @Override
    protected void onRefreshStart() {
        Intent intent = new Intent(UserLogic.actionGetUserPrivateMessage);
        intent.putExtra("intent_since_id", messageList.getSinceId(1));
        intent.putExtra("intent_since_type", 1);
        intent.putExtra("intent_target_user_id", targetUserId);
        intent.putExtra("intent_page_size", MessageListHelper.PAGE_SIZE);
        dispatchIntent(intent);
    }

    @Override
    protected void initView() {

        App.getInstance().registerActivityEvents(this, 168, 169, 170, 171);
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
            default:
                break;
        }
    }

    /**
     * The target user id defaults to 0 when missing. Zero or the user's own id closes the screen
     * with a toast before any layout is set. The title falls back to the default text when the
     * name is blank.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!checkLogin(true)) {
            finish();
        } else {

            targetUserId = getIntent().getLongExtra("intent_target_user_id", 0L);
            targetUserName = getIntent().getStringExtra("intent_target_user_name");
            targetUserAvatar = getIntent().getStringExtra("intent_target_user_avatar");
            LogUtils.logDebug("app", "targetUserAvatar=" + targetUserAvatar);
            if (targetUserId == 0L) {
                ToastUtils.showWithDuration(this, "无效的用户ID", 0);
                finish();
            } else if (targetUserId == App.getInstance().getLoginUid()) {
                ToastUtils.showWithDuration(this, "不能给自己发私信！", 0);
                finish();
            } else {
                setContentView(R.layout.activity_private_message);
                chatListView = (ListView) findViewById(R.id.chat_listview);
                setTitleText(R.id.tv_title,
                        StringUtils.isBlank(targetUserName) ? "私信" : targetUserName,
                        R.color.text_header);
                initClickView(R.id.btn_back);
                rootLayout = (LinearLayout) findViewById(R.id.ll_main);
                initRefreshLayout(R.id.swiperefreshlayout);
                messageList = new MessageListHelper(this, targetUserId, targetUserAvatar, chatListView);
                // The chat box fragment goes into its container only on the valid path, after the
                // views it works with are created.
                getSupportFragmentManager().beginTransaction().replace(R.id.chat_box_container, chatBox).commit();

                rootLayout.setOnTouchListener(createHideKeyboardListener());
            }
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
