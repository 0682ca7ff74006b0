/*
 * Lists one event's comments page by page and lets the user post a comment or a reply through an
 * embedded chat box. Tapping a comment stores its id, author id and nickname as the reply target;
 * submitComment sends these with the text, and the target falls back to 0 and an empty name after
 * a post succeeds or when the page or list is touched. Comment pages arrive as events 154 or 155
 * and posting results as 156 or 157. pageIndex and refreshState, shared with the base activity,
 * keep scroll paging to one request at a time.
 */
package com.pelmetro.app.ui.event;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.pelmetro.app.R;
import com.pelmetro.app.adapter.EventCommentAdapter;
import com.pelmetro.app.base.BaseActivity;
import com.pelmetro.app.core.App;
import com.pelmetro.app.entity.EventComment;
import com.pelmetro.app.entity.User;
import com.pelmetro.app.logic.EventLogic;
import com.pelmetro.app.utils.MiscUtils;
import com.pelmetro.app.utils.StringUtils;
import com.pelmetro.app.utils.ToastUtils;
import com.pelmetro.app.widget.emoji.listener.ChatBoxListener;
import com.pelmetro.app.widget.emoji.ChatBoxFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 活动评论列表页面
 */
public class EventCommentActivity extends BaseActivity implements AdapterView.OnItemClickListener, ChatBoxListener {

    private long eventId;
    /**
     * 0 when no comment is being replied to.
     */
    private long parentId = 0L;
    private long replyToUserId = 0L;
    private String replyToNickName = "";

    private ListView commentListView;
    private LinearLayout mainLayout;

    private PopupWindow loadingPopup;
    private EventCommentAdapter commentAdapter;
    /**
     * Created with the activity and placed into its container in initViews.
     */
    private ChatBoxFragment chatBoxFragment = new ChatBoxFragment();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A saved id is used only when it is non-zero; otherwise the launch intent's id, default
        // 0, is taken.
        if (savedInstanceState != null && savedInstanceState.getLong("intent_id", 0L) != 0L) {
            eventId = savedInstanceState.getLong("intent_id");
        } else {
            eventId = getIntent().getLongExtra("intent_id", 0L);
        }

        setContentView(R.layout.activity_event_comment);

        initViews();

        // Runs after initViews, which registers listView with the base class through setListView.
        setupAdapter();

        listView.setOnScrollListener(this);
    }

    @Override
    public void onSendClick(Editable text) {
        // The chat box's send button routes its text here.
        submitComment(text);
    }

    @Override
    protected void onScrollStateChange(AbsListView view, int scrollState) {
        if (commentAdapter == null || commentAdapter.getCount() == 0) return;
        // A refreshState of 1 or 2 means a request is running, so no new page is started.
        if (refreshState == 2 || refreshState == 1) return;

        boolean scrollEnd = false;
        try {
            // True only when the footer is the last visible row; any exception counts as not at
            // the end.
            if (view.getPositionForView(commentAdapter.getFooterView()) == view
                    .getLastVisiblePosition())
                scrollEnd = true;
        } catch (Exception e) {
            scrollEnd = false;
        }

        if (refreshState == 0 && scrollEnd) {
            // States 1 and 5 allow another page; renderComments sets 2 after a short page.
            if (commentAdapter.getState() == 1 ||
                    commentAdapter.getState() == 5) {
                pageIndex++;
                refreshState = 2;
                // onRefreshStart sends the incremented pageIndex for this event.
                reload(false);
                commentAdapter.setFooterViewLoading();
            }
        }
    }

    public void replyTo(EventComment comment) {
        // These fields are what submitComment sends; they are cleared on touch or after posting.
        parentId = comment.getId();
        replyToUserId = comment.getCreatorId();
        replyToNickName = comment.getNickName();
        // The input keeps the comment as its tag and shows the reply name as its hint.
        chatBoxFragment.getInputEditText().setTag(comment);
        chatBoxFragment.getInputEditText().setHint("回复：" + replyToNickName);

        chatBoxFragment.showInput();
    }

    @Override
    protected void onDataReceived(int what, Bundle data) {
        switch (what) {
            case 154:
                renderComments(data);
                break;

            case 155:
                // Failed page: the index returns to the last loaded page, so the next scroll
                // retries it; comments already shown stay.
                finishRefresh();
                emptyLayout.setErrorType(4);
                if (pageIndex > 0) {
                    pageIndex--;
                }
                break;

            case 156:
                onCommentPosted(data);
                break;

            case 157:
                onCommentFailed(data);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onRefreshStart() {
        Intent intent = new Intent(EventLogic.actionEventCommentList);
        intent.putExtra("intent_event_id", eventId);
        intent.putExtra("intent_page_index", pageIndex);
        intent.putExtra("intent_page_size", getPageSize());
        dispatchIntent(intent);
    }

    @Override
    protected void initView() {
        // 154 and 155 answer list requests, 156 and 157 comment posts.
        App.getInstance().registerActivityEvents(this, 154, 155, 156, 157);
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

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list's touch listener runs for the same touch before this and resets the reply
        // target, so this sets it again for the tapped comment.
        EventComment comment = (EventComment) parent.getAdapter().getItem(position);
        if (comment != null) {
            replyTo(comment);
        }
    }

    private void renderComments(Bundle data) {
        List<EventComment> comments = data.getParcelableArrayList(EventLogic.keyEventComments);

        emptyLayout.setErrorType(4);
        finishRefresh();

        // Page 0 replaces the list; later pages append.
        if (pageIndex == 0) commentAdapter.clearData();

        int state;
        // With page size 10, 10 comments give state 1, 3 give state 2 and stop paging, and none on
        // an empty list give 0.
        if (commentAdapter.getCount() + comments.size() == 0) {
            state = 0;
        } else if (comments.size() == 0 || comments.size() < getPageSize()) {
            state = 2;
            commentAdapter.notifyDataSetChanged();
        } else {
            state = 1;
        }

        commentAdapter.setState(state);

        commentAdapter.addData(comments);

        // A count of exactly one after adding is handled like the empty case, state 0 with a
        // redraw.
        if (commentAdapter.getCount() == 1) {
            commentAdapter.setState(0);
            commentAdapter.notifyDataSetChanged();
        }
    }

    private void onCommentPosted(Bundle data) {
        if (loadingPopup != null) loadingPopup.dismiss();
        EventComment comment = data.getParcelable("data_object");

        // The new comment gets the local user's id, avatar, gender and nickname before it is shown
        // at the top.
        User user = App.getInstance().loadUser();
        // If the comment or user is missing, nothing is inserted and the reply target stays, but
        // the success toast still shows.
        if (comment != null && user != null) {
            comment.setCreatorId(user.getId());
            comment.setAvatarImg(user.getAvatarImg());
            comment.setGender(user.getGender());
            comment.setNickName(user.getNickName());
            commentAdapter.addItem(0, comment);
            chatBoxFragment.clearInput();
            // Clears the reply target so the next send carries parentId 0; the input hint is left
            // as it was.
            parentId = 0L;
            replyToUserId = 0L;
            replyToNickName = "";
        }

        if (loadingPopup != null) loadingPopup.dismiss();
        ToastUtils.show(context, "评论发表成功");
    }

    private void onCommentFailed(Bundle data) {
        if (loadingPopup != null) loadingPopup.dismiss();
        ToastUtils.show(context, "评论发表失败");
    }

    private void initViews() {
        // Puts the chat box into its container; replyTo and resetReplyTarget reach its input
        // field.
        getSupportFragmentManager().beginTransaction().replace(R.id.chat_box_container, chatBoxFragment).commit();

        setTitleText(R.id.tv_title, "活动评论", R.color.text_header);
        initClickView(R.id.btn_back);
        commentListView = (ListView) findViewById(R.id.listview);

        setListView(commentListView);
        initRefreshLayout(R.id.swiperefreshlayout);
        initEmptyLayout(R.id.error_layout);

        mainLayout = (LinearLayout) findViewById(R.id.ll_main);

        // Touching the page or the list hides the input and drops the reply target.
        mainLayout.setOnTouchListener(createTouchListener());
        commentListView.setOnTouchListener(createTouchListener());
        commentListView.setOnItemClickListener(this);
    }

    private void setupAdapter() {
        if (commentAdapter != null) { // 仅刷新适配器
            listView.setAdapter(commentAdapter);
            emptyLayout.setErrorType(4);
        } else {                     // 初始化适配器
            commentAdapter = new EventCommentAdapter(context);
            listView.setAdapter(commentAdapter);

            if (isRefreshable()) {
                emptyLayout.setErrorType(2);
                refreshState = 0;

                reload(false);
            } else {
                emptyLayout.setErrorType(4);
            }
        }

        listView.setOnItemClickListener(this);

        if (lastErrorState != -1) emptyLayout.setErrorType(lastErrorState);
    }

    private void submitComment(Editable text) {
        // When not logged in, nothing is sent and the input is left untouched.
        if (!checkLogin(true)) return;

        if (StringUtils.isBlank(text)) {
            ToastUtils.showWithDuration(context, "请输入评论内容", Toast.LENGTH_SHORT);
        } else {
            // Kept so onCommentPosted or onCommentFailed can dismiss it.
            loadingPopup = MiscUtils.showLoadingPopup(context, "正在提交", mainLayout);

            Intent intent = new Intent(EventLogic.actionEventCommentCreate);
            intent.putExtra("intent_event_id", eventId);
            // parentId and replyToUserId are 0 unless replyTo set them and no touch has reset them
            // since.
            intent.putExtra("intent_parent_id", parentId);
            intent.putExtra("intent_reply_to_user_id", replyToUserId);
            intent.putExtra("intent_content", text.toString().trim());
            dispatchIntent(intent);
        }
    }

    private View.OnTouchListener createTouchListener() {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                chatBoxFragment.hideInput();
                resetReplyTarget();
                // Returning false leaves the touch unconsumed, so the list still scrolls and item
                // clicks still fire.
                return false;
            }
        };
    }

    private void resetReplyTarget() {
        parentId = 0L;
        replyToUserId = 0L;
        replyToNickName = "";
        // Clears the "回复：" hint that replyTo set.
        chatBoxFragment.getInputEditText().setHint("");
    }
}
