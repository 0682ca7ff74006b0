/*
 * Shows one travel post with its comments and lets the user like the post, comment on it, or reply
 * to a comment. Requests go out as intents through dispatchIntent, and replies come back to
 * onDataReceived under numeric action codes: 232 carries the post with its first comment page, 236
 * carries later pages, 238 and 239 report a comment result, and 241 reports a failed like. Paging
 * state is split between pageIndex, refreshState and the adapter's state; onScrollStateChange
 * advances it and failures roll it back. The reply target set by replyTo is sent by submitComment
 * and cleared after a successful post or on any touch of the list or main layout.
 */
package com.pelmetro.app.ui.travels;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmetro.app.R;
import com.pelmetro.app.adapter.CommentListAdapter;
import com.pelmetro.app.base.BaseActivity;
import com.pelmetro.app.core.App;
import com.pelmetro.app.entity.TravelsComment;
import com.pelmetro.app.entity.TravelsContent;
import com.pelmetro.app.entity.User;
import com.pelmetro.app.listener.IAvatarImgClickListener;
import com.pelmetro.app.logic.TravelsLogic;
import com.pelmetro.app.ui.common.TravelsPhotoDetailActivity;
import com.pelmetro.app.ui.user.UserSpaceActivity;
import com.pelmetro.app.utils.LayoutUtils;
import com.pelmetro.app.utils.LogUtils;
import com.pelmetro.app.utils.MiscUtils;
import com.pelmetro.app.utils.StringUtils;
import com.pelmetro.app.utils.ToastUtils;
import com.pelmetro.app.widget.WDImageView;
import com.pelmetro.app.widget.emoji.ChatBoxFragment;
import com.pelmetro.app.widget.emoji.listener.ChatBoxListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class TravelsCommentActivity extends BaseActivity implements AdapterView.OnItemClickListener, IAvatarImgClickListener, ChatBoxListener {
	
	private ListView commentListView;
	private LinearLayout mainLayout;
	private CommentListAdapter commentAdapter;
	private long travelsContentId;
	private View headerView;
	private TravelsContent travelsContent;
	private TextView likesText;
	private TextView commentsText;
	private TextView descText;
	private WDImageView coverImage;
	private WDImageView avatarImage;
	private TextView locationText;
	/**
	 * A parentId and replyToUserId of 0 mean a top-level comment. replyTo fills them in, and
	 * resetReply and onCommentPosted clear them.
	 */
	private long parentId = 0;
	private long replyToUserId = 0;
	private String replyToNickName = "";
	private PopupWindow loadingPopup;

	/**
	 * The input fragment is placed into chat_box_container by initViews. Its send action arrives
	 * in onSendClick.
	 */
	private ChatBoxFragment chatBox = new ChatBoxFragment();
	
	/**
	 * Handles action 232. The post and its first comment page are read from the same bundle, so
	 * comments are bound only when the post is present.
	 */
	private void loadContent(Bundle b) {
		emptyLayout.setErrorType(4);
		travelsContent = (TravelsContent) b.getParcelable("TravelsLogic.KEY_TRAVELS_CONTENT");
		LogUtils.logInfo("travelsContent", String.valueOf(travelsContent));
		if (travelsContent != null) {
			bindHeader();
			bindComments(b);
		}
	}
	
	private void bindComments(Bundle b) {
		finishRefresh();
		List<TravelsComment> items = b.getParcelableArrayList("TravelsLogic.KEY_TRAVELS_COMMENT_LIST");
		// On page 0 the old rows are dropped, so a refresh replaces the list instead of appending
		// to it.
		if (pageIndex == 0) {
			commentAdapter.clearData();
		}
		// page status: 0 empty, 1 more pages, 2 no more pages
		int refresh_status = 2;
		if (commentAdapter.getCount() + items.size() == 0) {
			refresh_status = 0;
		} else if (items.size() == 0 || items.size() < getPageSize()) {
			refresh_status= 2;
			commentAdapter.notifyDataSetChanged();
		} else if (items.size() >= getPageSize()){
			refresh_status= 1;
		}
		commentAdapter.setState(refresh_status);
		commentAdapter.addData(items);
		// If the adapter counts exactly one entry after the add, the state is forced back to 0.
		if (commentAdapter.getCount() == 1) {
			commentAdapter.setState(0);
			commentAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * The user must be logged in and the text must not be blank. The trimmed text is sent together
	 * with the current reply target, and the loading popup stays up until action 238 or 239
	 * arrives.
	 */
	private void submitComment(Editable commentText) {
		if (checkLogin(true)) {
			if (StringUtils.isBlank(commentText)) {
				ToastUtils.showWithDuration(context, "请输入评论内容", Toast.LENGTH_SHORT);
			} else {
				loadingPopup = MiscUtils.showLoadingPopup(context, "正在提交", mainLayout);
				
				Intent intent = new Intent(TravelsLogic.ACTION_TRAVELS_COMMENT_CREATE);
				intent.putExtra("intent_travels_content_id", travelsContentId);
				intent.putExtra("intent_parent_id", parentId);
				intent.putExtra("intent_reply_to_user_id", replyToUserId);
				intent.putExtra("intent_content", commentText.toString().trim());
				dispatchIntent(intent);
			}
		}
	}
	
	/**
	 * Handles action 238. The returned comment gets the loaded user's id, avatar, gender and
	 * nickname, and is inserted at index 0 so the newest comment sits on top. The header count is
	 * raised locally rather than reloaded. The toast and the count update run even when the bundle
	 * has no comment or no user is loaded.
	 */
	private void onCommentPosted(Bundle b) {
		if(loadingPopup != null){
			loadingPopup.dismiss();
		}
		TravelsComment comment = b.getParcelable("TravelsLogic.KEY_TRAVELS_COMMENT");
		User user = App.getInstance().loadUser();
		if (comment != null && user != null) {
			// copy avatarImg, nickName etc. from the current user
			comment.setCreatorId(user.getId());
			comment.setAvatarImg(user.getAvatarImg());
			comment.setGender(user.getGender());
			comment.setNickName(user.getNickName());
			commentAdapter.addItem(0, comment);
			chatBox.clearInput();
			parentId = 0;
			replyToUserId = 0;
			replyToNickName = "";
		}
		if(loadingPopup != null){
			loadingPopup.dismiss();
		}
		ToastUtils.show(context, "评论发表成功");
		travelsContent.setCommentCount(travelsContent.getCommentCount() + 1);
		commentsText.setText(travelsContent.getCommentCount() + "");
	}
	
	private void onCommentFailed(Bundle b) {
		if(loadingPopup != null){
			loadingPopup.dismiss();
		}
		ToastUtils.show(context, "评论发表失败");
	}

	/**
	 * Updates the like count and icon before the server answers, and only when the post is loaded
	 * and not yet liked. The returned flag decides whether onLikeClicked sends the request, and
	 * any exception yields false. A failure reply (241) is undone in onDataReceived.
	 */
	private boolean likeContent(boolean success) {
		try {
			if (travelsContent != null && !travelsContent.isLiked()) {
				travelsContent.setIsLiked(success);
				travelsContent.setLikeCount(travelsContent.getLikeCount() + 1);
				likesText.setText(travelsContent.getLikeCount() + "");
				likesText.setTextColor(getResources().getColor(R.color.text_like_selected));
				likesText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.ic_like_pressed), null, null, null);
				return true;
			}
		} catch (Exception e) {}
		return false;
	}
	
	/**
	 * setListView must run here, before initHeader and initAdapter use listView. Both touch
	 * listeners return false, so touches still reach list scrolling and item clicks.
	 */
	private void initViews() {
		getSupportFragmentManager().beginTransaction()
		.replace(R.id.chat_box_container, chatBox)
		.commit();
		setTitleText(R.id.tv_title,"评论详情",R.color.text_header);
		initClickView(R.id.btn_back);
		//定义listview
		commentListView = (ListView) findViewById(R.id.listview);
		setListView(commentListView);
		
		initRefreshLayout(R.id.swiperefreshlayout);
		initEmptyLayout(R.id.error_layout);
		//找ll_main，并添加监听事件
		mainLayout = (LinearLayout) findViewById(R.id.ll_main);
		mainLayout.setOnTouchListener(createTouchListener());
		commentListView.setOnTouchListener(createTouchListener());
		commentListView.setOnItemClickListener(this);
	}
	
	/**
	 * The header is added here, before initAdapter sets the adapter on the same list.
	 */
	private void initHeader() {
		headerView = LayoutInflater.from(context).inflate(R.layout.inc_list_header_travels_content_detail, null);
		listView.addHeaderView(headerView);
		//计算图片高度
		int height = LayoutUtils.calcItemHeight(20, 1, 0.56);
		descText = (TextView) headerView.findViewById(R.id.tv_desc);
		coverImage = (WDImageView) headerView.findViewById(R.id.cover_img);
		ViewGroup.LayoutParams lp = coverImage.getLayoutParams();
		lp.height = height;
		coverImage.setLayoutParams(lp);
		avatarImage = (WDImageView) headerView.findViewById(R.id.civ_avatar);
		likesText = (TextView) headerView.findViewById(R.id.tv_likes);
		commentsText = (TextView) headerView.findViewById(R.id.tv_msg);
		locationText = (TextView) headerView.findViewById(R.id.tv_location);
		likesText.setOnClickListener(this);
	}
	
	/**
	 * An existing adapter is reattached without a reload. A new adapter starts the first load when
	 * the screen is refreshable, with refreshState reset to 0. Any lastErrorState other than -1
	 * then overrides the empty-layout type chosen above.
	 */
	private void initAdapter() {
		//初始化listview
		if (commentAdapter != null) {
			listView.setAdapter(commentAdapter);
			emptyLayout.setErrorType(4);
		} else {
			commentAdapter = new CommentListAdapter(context);
			listView.setAdapter(commentAdapter);
			commentAdapter.setAvatarImgClickListener(this);
			if (isRefreshable()) {
				emptyLayout.setErrorType(2);
				refreshState = 0;
				reload(false);
			} else {
				emptyLayout.setErrorType(4);
			}
		}
		
		listView.setOnItemClickListener(this);
		if (lastErrorState != -1) {
			emptyLayout.setErrorType(lastErrorState);
		}
	}
	
	/**
	 * Does nothing until initHeader has inflated the header. It is called again after a failed
	 * like to redraw the rolled-back count and icon. An exception is printed, and the fields not
	 * yet set keep their previous values.
	 */
	private void bindHeader() {
		if (headerView != null) {
			try {
				String desc = travelsContent.getContent();
				if (!StringUtils.isBlank(desc)) {
					descText.setText(desc);
					descText.setVisibility(View.VISIBLE);
				} else {
					descText.setVisibility(View.GONE);
				}
				likesText.setText(travelsContent.getLikeCount() + "");
				commentsText.setText(travelsContent.getCommentCount() + "");
				if (travelsContent.getLocation() != null && !StringUtils.isBlank(travelsContent.getLocation())) {
					locationText.setVisibility(View.VISIBLE);
					locationText.setText(travelsContent.getLocation());
				} else {
					locationText.setVisibility(View.GONE);
				}
				loadImage(avatarImage, travelsContent.getAvatarImg());
				loadImage(coverImage, travelsContent.getUrl());
				likesText.setText(travelsContent.getLikeCount() + "");
				if (!travelsContent.isLiked()) {
					likesText.setTextColor(getResources().getColor(R.color.text_header));
					likesText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.ic_like), null, null, null);
				} else {
					likesText.setTextColor(getResources().getColor(R.color.text_like_selected));
					likesText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.ic_like_pressed), null, null, null);
				}
				avatarImage.setOnClickListener(this);
				// Only a post with an image URL gets a cover click, which opens the photo viewer
				// with a one-item list at index 0.
				if (!StringUtils.isBlank(travelsContent.getUrl())) {
					coverImage.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context,TravelsPhotoDetailActivity.class);
							List<TravelsContent> list = new ArrayList<TravelsContent>();
							list.add(travelsContent);
							intent.putParcelableArrayListExtra("list",(ArrayList<? extends android.os.Parcelable>)list);
							intent.putExtra("currentIndex", 0);
							startActivity(intent);
						}
					});
				}
			} catch (Exception e) {
					e.printStackTrace();
				}
		}
	}
	/**
	 * Each call returns a new listener. On any touch it hides the input and drops the reply
	 * target.
	 */
	private View.OnTouchListener createTouchListener() {
		return new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				chatBox.hideInput();
				resetReply();
				return false;
			}
			
		};
	}

	/**
	 * Checks run in order: login, already liked, then the local update. The request carries notice
	 * ids 240 and 241, and 241 reverts the local update.
	 */
	private void onLikeClicked() {
		if (!checkLogin(true)) {
			ToastUtils.show(context, "登录后才能点赞！");
		} else if (travelsContent != null && travelsContent.isLiked()) {
			ToastUtils.show(context, "你已经点过赞了！");
		} else if ((likeContent(true))) {
			Intent intent = new Intent(TravelsLogic.ACTION_TRAVELS_CONTENT_LIKE);
			intent.putExtra("intent_travels_content_id", travelsContent.getId());
			intent.putExtra("intent_notice_id_success", 240);
			intent.putExtra("intent_notice_id_failed", 241);
			dispatchIntent(intent);
		}
	}

	/**
	 * Also clears the hint left by replyTo, so the next comment goes in as top-level.
	 */
	private void resetReply() {
		parentId = 0;
		replyToUserId = 0;
		replyToNickName = "";
		chatBox.getInputEditText().setHint("");
	}

	@Override
	public void onSendClick(Editable input) {
		submitComment(input);
	}
	@Override
	protected void onScrollStateChange(AbsListView view, int scrollState) {
		// Skipped when there are no rows or a load is already running (refreshState 1 or 2).
		if(commentAdapter==null||commentAdapter.getCount() == 0||refreshState==2||refreshState==1)
		return;
		boolean scrollEnd = false;
		try {
			// Finding the footer's position can throw, for example when the footer is not
			// attached; that case counts as not at the end.
			if(view.getPositionForView(commentAdapter.getFooterView())==view.getLastVisiblePosition())
			scrollEnd = true;
		} catch (Exception e) {
			scrollEnd = false;
		}
		// load the next page when idle and the footer is visible
		if(refreshState==0&&scrollEnd){
			// Only adapter states 1 or 5 allow the next page. refreshState is set to 2 first, so
			// further scroll events do not request the same page again.
			if(commentAdapter.getState()==1||commentAdapter.getState()==5){
				pageIndex++;
				refreshState=2;
				reload(false); 
				commentAdapter.setFooterViewLoading();
				
			}
		}
	}
	
	/**
	 * The comment is also stored as the edit text's tag, and its author's nickname is shown as the
	 * hint.
	 */
	public void replyTo(TravelsComment comment) {
		parentId = comment.getId();
		replyToUserId = comment.getCreatorId();
		replyToNickName = comment.getNickName();
		chatBox.getInputEditText().setTag(comment);
		chatBox.getInputEditText().setHint("回复："+replyToNickName);
		chatBox.showInput();
	}
	
	@Override
	protected void onDataReceived(int action, Bundle b) {
		switch (action) {
			case 232:
				loadContent(b);
				break;
			case 233:
				finishRefresh();
				break;
			case 236:
				bindComments(b);
				break;
			case 237:
				finishRefresh();
				// Steps back to the page that failed so the next scroll requests it again; page 0
				// stays at 0.
				if (pageIndex > 0) {
					pageIndex--;
				}
				break;
			case 238:
				onCommentPosted(b);
				break;
			case 239:
				onCommentFailed(b);
				break;
			// 241 is the failure notice passed with the like request. It undoes the count and flag
			// that likeContent set and redraws the header.
			case 241:
				travelsContent.setLikeCount(travelsContent.getLikeCount() - 1);
				travelsContent.setIsLiked(false);
				bindHeader();
				break;
			default:
				break;
		}
	}

	@Override
	protected void onRefreshStart() {
		// Page 0 asks for the post detail, which loadContent reads along with the first comments;
		// later pages ask only for the comment list.
		String actionName = pageIndex == 0 ? TravelsLogic.ACTION_TRAVELS_CONTENT_DETAIL : TravelsLogic.ACTION_TRAVELS_CONTENT_COMMENT_LIST;
		Intent intent = new Intent(actionName);
		intent.putExtra("intent_travels_content_id", travelsContentId);
		intent.putExtra("intent_page_index", pageIndex);
		intent.putExtra("intent_page_size", getPageSize());
		intent.putExtra("TAG", "TravelsCommentActivity");
		dispatchIntent(intent);
	}

	@Override
	protected void initView() {
		App.getInstance().registerActivityEvents(this,
				232,
				233,
				236,
				237,
				238,
				239,
				240,
				241);
	}

	@Override
	protected void release() {
		App.getInstance().unregisterActivity(this);
	}

	@Override
	public void onAvatarImgClick(View view, int position) {
		// The position is passed straight to the comment adapter. A profile opens only for a
		// positive creator id.
		TravelsComment comment = commentAdapter.getItemAt(position);
		if (comment != null && comment.getCreatorId() > 0) {
			Intent intent = new Intent(context, UserSpaceActivity.class);
			intent.putExtra("intent_target_user_id", comment.getCreatorId());
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.civ_avatar:
				if (travelsContent != null && travelsContent.getCreatorId() > 0) {
					Intent intent = new Intent(context, UserSpaceActivity.class);
					intent.putExtra("intent_target_user_id", travelsContent.getCreatorId());
					startActivity(intent);
				}
				break;
			case R.id.tv_likes:
				onLikeClicked();
				break;
			default:
				break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The saved id is used only when the saved bundle holds a nonzero "intent_event_id";
		// otherwise the id comes from the launching intent, defaulting to 0.
		if (savedInstanceState != null && savedInstanceState.getLong("intent_event_id", 0) != 0) {
			travelsContentId = savedInstanceState.getLong("intent_travels_content_id");
		} else {
			travelsContentId = getIntent().getLongExtra("intent_travels_content_id", 0);
		}
		setContentView(R.layout.activity_travels_comment);
		initViews();
		initHeader();
		initAdapter();
		listView.setOnScrollListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The item is read through the list's own adapter, which wraps the header row; the header
		// gives a null item, so tapping it starts no reply.
		TravelsComment comment = (TravelsComment) parent.getAdapter().getItem(position);
		if (comment != null) {
			replyTo(comment);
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
