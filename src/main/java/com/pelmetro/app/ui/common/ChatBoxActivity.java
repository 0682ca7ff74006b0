/*
 * Hosts a comment box for a feed item and posts the typed comment. onCreate reads the feed id,
 * list position and reply targets from the launching intent, attaches ChatBoxFragment, and asks it
 * to show the input after 150 ms. The fragment's send callback goes through submitComment to
 * FeedRequests.createComment. Success returns the text and position as the result; success,
 * failure or a touch on the content area each finish the activity with a fade.
 */
package com.pelmetro.app.ui.common;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.pelmetro.app.R;
import com.pelmetro.app.base.BaseActivity;
import com.pelmetro.app.core.App;
import com.pelmetro.app.entity.FeedComment;
import com.pelmetro.app.logic.FeedRequests;
import com.pelmetro.app.net.ResultSubscriber;
import com.pelmetro.app.utils.StringUtils;
import com.pelmetro.app.utils.ToastUtils;
import com.pelmetro.app.widget.emoji.listener.ChatBoxListener;
import com.pelmetro.app.widget.emoji.ChatBoxFragment;
import com.orhanobut.logger.Logger;

public class ChatBoxActivity extends BaseActivity implements View.OnTouchListener, ChatBoxListener {

	private ChatBoxFragment chatBoxFragment = new ChatBoxFragment();
	private long feedId;
	private long replyCommentId;
	private long replyUserId;
	private int position;

	/**
	 * The 150 ms delayed message gives the asynchronously committed fragment transaction time to
	 * run before showInput is called.
	 */
	private Handler focusHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			chatBoxFragment.showInput();
		}
	};

	private void onCommentPosted(FeedComment comment) {
		ToastUtils.show(App.getContext(), "评论成功");
		// A null comment still finishes the activity, but with no result set.
		if (comment != null) {
			Intent intent = new Intent();
			intent.putExtra("intent_content", comment.getContent());
			intent.putExtra("intent_position", position);
			setResult(RESULT_OK, intent);
		}
		finish();
	}

	private void submitComment(Editable editable) {
		// Stops when checkLogin fails; blank input only shows a toast and keeps the box open.
		if (!checkLogin(true)) {
			return;
		}
		if (StringUtils.isBlank(editable)) {
			ToastUtils.showWithDuration(context, "请输入评论内容", Toast.LENGTH_SHORT);
			return;
		}
		// Text is trimmed before sending; the subscription is kept in subscriptions with the
		// activity's others.
		subscriptions.add(FeedRequests.createComment(feedId, replyUserId, replyCommentId, editable.toString().trim()).subscribe(new ResultSubscriber() {
			@Override
			public void onSuccess(Object data) {
				onCommentPosted((FeedComment) data);
			}

			@Override
			public void onFailed(Throwable e) {
				Logger.d(e.getMessage());
				ToastUtils.show(App.getContext(), "评论发表失败");
				ChatBoxActivity.this.finish();
			}

			public void onCommentPosted(FeedComment comment) {
				ChatBoxActivity.this.onCommentPosted(comment);
			}
		}));
	}

	@Override
	protected void onDataReceived(int tag, Bundle data) {

	}

	@Override
	public void onSendClick(Editable content) {
		submitComment(content);
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
	}

	@Override
	protected void initView() {

	}

	@Override
	protected void release() {

	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_box);
		feedId = getIntent().getLongExtra("intent_id", 0);
		// Defaults to -1 when absent and is passed back unchanged in the result; the reply ids
		// default to 0.
		position = getIntent().getIntExtra("intent_position", -1);
		replyCommentId = getIntent().getLongExtra("intent_parent_id", 0);
		replyUserId = getIntent().getLongExtra("intent_reply_to_user_id", 0);
		getSupportFragmentManager().beginTransaction().replace(R.id.chat_box_container, chatBoxFragment).commit();
		findViewById(R.id.fl_content).setOnTouchListener(this);
		focusHandler.sendEmptyMessageDelayed(0, 150);
	}


	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		chatBoxFragment.hideInput();
		finish();
		// Returns false, so the touch is not consumed even though the activity is already
		// finishing.
		return false;
	}
}
