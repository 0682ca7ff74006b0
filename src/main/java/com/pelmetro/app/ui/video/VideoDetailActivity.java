/*
 * Shows one video post: the video plays in a list header above a paged list of comments, and the
 * user can like, follow or unfollow the author, share, delete their own post or report someone
 * else's, and post comments or replies through a chat-box fragment. onCreate builds the views and
 * the adapter, then readFeedId sets feedId and calls reload. onRefreshStart fetches the post for
 * feedId and pageIndex. On page 0, onFeedLoaded starts playback, sets up the operation menu and
 * fills the header; on every page, refreshComments appends that page's comments. Scrolling to the
 * footer increments pageIndex and reloads, and a failed page request moves pageIndex back. The
 * reply target is set when a comment is tapped and reset after a comment is posted, and a screen
 * wake lock and the player follow the activity lifecycle.
 */
package com.pelmetro.app.ui.video;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.Spanned;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;
import com.pelmetro.app.R;
import com.pelmetro.app.adapter.FeedCommentAdapter;
import com.pelmetro.app.base.BaseActivity;
import com.pelmetro.app.core.App;
import com.pelmetro.app.entity.Feed;
import com.pelmetro.app.entity.FeedComment;
import com.pelmetro.app.entity.User;
import com.pelmetro.app.listener.IItemClickListener;
import com.pelmetro.app.logic.FeedRequests;
import com.pelmetro.app.net.ResultSubscriber;
import com.pelmetro.app.ui.feed.FeedCommunityActivity;
import com.pelmetro.app.utils.AudioFocusUtils;
import com.pelmetro.app.utils.DateUtils;
import com.pelmetro.app.utils.DialogUtils;
import com.pelmetro.app.utils.HtmlUtils;
import com.pelmetro.app.utils.LocationUtils;
import com.pelmetro.app.utils.MiscUtils;
import com.pelmetro.app.utils.StringUtils;
import com.pelmetro.app.utils.ToastUtils;
import com.pelmetro.app.widget.FeedAvatarView;
import com.pelmetro.app.widget.MyURLSpan;
import com.pelmetro.app.widget.SharePopupWindow;
import com.pelmetro.app.widget.emoji.listener.ChatBoxListener;
import com.pelmetro.app.widget.emoji.ChatBoxFragment;
import com.pelmetro.app.widget.emoji.EmojiUtils;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.orhanobut.logger.Logger;
import com.wdplayer.ThumbnailLoader;
import com.wdplayer.VideoSource;
import com.wdplayer.widget.VideoPlayer;

import java.util.ArrayList;
import java.util.List;

public class VideoDetailActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		IItemClickListener, ChatBoxListener {
	private View operationMenuView;// 操作菜单
	private PopupWindow operationPopup; // 操作弹窗
	private PopupWindow progressPopup; // 加载进度弹窗
	private RelativeLayout pageContentLayout;
	private ListView listView;
	private FeedCommentAdapter commentAdapter;
	/**
	 * Created with the activity so it is never null; initViews places it into chat_box_container.
	 */
	private ChatBoxFragment chatBox = new ChatBoxFragment();
	/**
	 * 0 when no id was supplied; read from the saved bundle or the "intent_id" extra by
	 * readFeedId.
	 */
	private long feedId;
	private PowerManager.WakeLock wakeLock;
	private View rootView;
	/**
	 * Built lazily by initPlayer on the first playVideo call, so it stays null until a post has
	 * loaded; every lifecycle method checks it for null.
	 */
	private VideoPlayer player;
	private Feed feed;
	private FeedAvatarView avatarView;
	private TextView desTextView;
	private TextView likeCountView;
	private View likeCountLayout;
	private TextView commentCountView;
	private ImageView followIcon;
	private View followLayout;
	/**
	 * Set only when the last known location has a positive latitude and longitude; otherwise it
	 * stays null.
	 */
	private LatLng latLng;
	private RelativeLayout userInfoLayout;
	private LinearLayout headerLayout;
	private RelativeLayout chatBoxContainer;
	private LinearLayout operationLayout;
	private RelativeLayout videoBoxLayout;
	private ViewGroup.LayoutParams videoBoxParams;
	/**
	 * Empty list swapped in while in landscape, so the comment rows disappear and only the header
	 * with the video remains.
	 */
	private ArrayAdapter emptyAdapter;

	/**
	 * Shows the like count and picks the liked or unliked icon from feed.isLiked(); does nothing
	 * when no post has loaded.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void updateLikeView() {
		if (feed != null) {
			likeCountView.setText(feed.getLikeCount() + "");
			if (feed.isLiked()) {
				likeCountView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.icon_liked), null, null, null);
			} else {
				likeCountView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.icon_like), null, null, null);
			}
		}
	}

	/**
	 * After the server confirms, it sets the liked flag and adds one to the local count instead of
	 * fetching the post again.
	 */
	private void likeFeed() {
		subscriptions.add(FeedRequests.likeFeed(feedId).subscribe(new ResultSubscriber() {
			// Called from onSuccess, which casts the result to String, so a result of another type
			// throws ClassCastException there.
			public void onLikeSuccess(String result) {
				feed.setIsLiked(true);
				feed.setLikeCount(feed.getLikeCount() + 1);
				updateLikeView();
			}

			@Override
			public void onFailed(Throwable error) {
				ToastUtils.show(App.getContext(), "收藏失败");
			}

			@Override
			public void onSuccess(Object result) {
				onLikeSuccess((String) result);
			}
		}));
	}

	/**
	 * Dismisses the operation menu first so the dialog does not open on top of it; the post is
	 * deleted only when the confirm button is pressed.
	 */
	private void confirmDeleteFeed() {
		if (operationPopup != null) {
			operationPopup.dismiss();
		}
		DialogUtils.showConfirmDialog(context, "确定要删除该动态吗？", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				deleteFeed();
				dialog.dismiss();
			}
		}).create().show();
	}

	/**
	 * The report dialog's choice index is used directly as an index into this array, and
	 * reportFeed sends the chosen text, so order and wording go to the server.
	 */
	private String[] reportTypes = {"侵权", "广告", "政治有害", "淫秽、暴力、恐吓、赌博、诈骗", "其他"};

	private void showReportDialog() {
		if (operationPopup != null) {
			operationPopup.dismiss();
		}
		// which is the position of the chosen entry in reportTypes.
		DialogUtils.showChoiceDialog(context, "请选择举报类型:", reportTypes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				reportFeed(which);
			}
		}).create().show();
	}

	/**
	 * The loading popup is dismissed by either callback. On success it opens FeedCommunityActivity
	 * with intent_value 1 and finishes this page.
	 */
	private void deleteFeed() {
		progressPopup = MiscUtils.showLoadingPopup(context, "正在提交...", pageContentLayout);
		if (feed != null) {
			subscriptions.add(FeedRequests.deleteFeed(feed.getId()).subscribe(new ResultSubscriber() {
				public void onDeleteSuccess(String result) {
					ToastUtils.show(context, "删除成功");
					if (progressPopup != null) {
						progressPopup.dismiss();
					}
					Intent intent = new Intent(context, FeedCommunityActivity.class);
					intent.putExtra("intent_value", 1);
					startActivity(intent);
					finish();
				}

				@Override
				public void onFailed(Throwable error) {
					ToastUtils.show(context, "删除失败");
					if (progressPopup != null) {
						progressPopup.dismiss();
					}
				}

				@Override
				public void onSuccess(Object result) {
					onDeleteSuccess((String) result);
				}
			}));
		}
	}

	/**
	 * Uses cancelFriend. On success it clears the local followed flag and switches the icon, so
	 * the next tap on rl_follow follows again.
	 */
	private void unfollowUser(long userId) {
		subscriptions.add(FeedRequests.cancelFriend(userId).subscribe(new ResultSubscriber() {
			public void onUnfollowSuccess(String result) {
				ToastUtils.show(context, "取消关注成功");
				feed.setFollowed(false);
				updateFollowIcon(false, followIcon);
			}

			@Override
			public void onFailed(Throwable error) {
				ToastUtils.show(context, "取消关注失败");
			}

			@Override
			public void onSuccess(Object result) {
				onUnfollowSuccess((String) result);
			}
		}));
	}

	/**
	 * Entry point for other screens; the id travels under the same "intent_id" key that readFeedId
	 * reads.
	 */
	public static void start(Context context, long feedId) {
		Intent intent = new Intent(context, VideoDetailActivity.class);
		intent.putExtra("intent_id", feedId);
		context.startActivity(intent);
	}

	/**
	 * A non-zero id in the bundle wins; otherwise the intent extra is used, defaulting to 0.
	 * Example: a bundle holding 42 and an intent holding 7 give feedId 42. onNewIntent passes null
	 * to force the intent path.
	 */
	private void readFeedId(Bundle bundle) {
		if (bundle != null && bundle.getLong("intent_id", 0) != 0) {
			feedId = bundle.getLong("intent_id");
		} else {
			feedId = getIntent().getLongExtra("intent_id", 0);
		}
		// feedId must be set before this call, because onRefreshStart reads it to build the
		// request.
		reload(false);
	}

	/**
	 * The thumbnail loader shows the post's first image URL when there is one and leaves the
	 * ImageView untouched otherwise; the title is a fixed string.
	 */
	private void playVideo(final Feed feed) {
		if (player == null) {
			initPlayer();
		}
		VideoSource video = new VideoSource();
		video.setUrl(feed.getVideoUrl());
		player
			.setTitle("视频标题")
			.setSource(video)
			.setThumbnailLoader(new ThumbnailLoader() {
				@Override
				public void loadThumbnail(ImageView imageView) {
					if (feed.getImgUrls() != null && feed.getImgUrls().size() > 0)
						App.getInstance().getImageLoader().displayImage(feed.getImgUrls().get(0), imageView, App.getInstance().getDisplayOptions());
				}
			})
			.start();
	}

	/**
	 * Copies the logged-in user's id, avatar, gender and nickname onto the returned comment,
	 * inserts it at position 0 so it appears at the top, and increases the local comment count by
	 * one.
	 */
	private void onCommentPosted(FeedComment comment) {
		User user = App.getInstance().loadUser();
		if (comment != null && user != null) {
			comment.setCreatorId(user.getId());
			comment.setAvatarImg(user.getAvatarImg());
			comment.setGender(user.getGender());
			comment.setNickName(user.getNickName());
			commentAdapter.addItem(0, comment);
			chatBox.clearInput();
			feed.setCommentCount(feed.getCommentCount() + 1);
			commentCountView.setText(feed.getCommentCount() + "");
		}
		// This step and the steps after it run even when the comment or the user is null, so the
		// loading popup started in submitComment is closed either way.
		if (progressPopup != null) {
			progressPopup.dismiss();
		}
		ToastUtils.show(context, "评论发表成功");
		// Resets the reply target so the next comment is top-level unless another comment is
		// tapped.
		replyToId = 0;
		replyToUserId = 0;
		replyToNickName = "";
	}

	private void updateFollowIcon(boolean isFollowed, ImageView followIcon) {
		if (isFollowed) {
			followIcon.setImageResource(R.mipmap.icon_follow_pressed);
		} else {
			followIcon.setImageResource(R.mipmap.icon_follow);
		}
	}

	/**
	 * Uses applyFriend. On success it sets the local followed flag and the pressed icon, so the
	 * next tap unfollows.
	 */
	private void followUser(long userId) {
		subscriptions.add(FeedRequests.applyFriend(userId).subscribe(new ResultSubscriber() {
			public void onFollowSuccess(String result) {
				ToastUtils.show(context, "关注成功");
				feed.setFollowed(true);
				updateFollowIcon(true, followIcon);
			}

			@Override
			public void onFailed(Throwable error) {
				ToastUtils.show(context, "关注失败");
			}

			@Override
			public void onSuccess(Object result) {
				onFollowSuccess((String) result);
			}
		}));
	}

	/**
	 * 0 means the comment is not a reply; replyToComment sets these values, sendComment sends
	 * them, and onCommentPosted resets them.
	 */
	private long replyToId = 0, replyToUserId = 0;
	private String replyToNickName = "";

	/**
	 * checkLogin(true) gates the post. Blank input only shows a toast. Otherwise a loading popup
	 * opens, and onCommentPosted or the failure callback of sendComment closes it.
	 */
	private void submitComment(Editable editable) {
		if (checkLogin(true)) {
			if (StringUtils.isBlank(editable)) {
				ToastUtils.showWithDuration(context, "请输入评论内容", 0);
			} else {
				progressPopup = MiscUtils.showLoadingPopup(context, "正在提交", pageContentLayout);
				sendComment(editable);
			}
		}
	}

	/**
	 * this.feed is replaced by every page's result. The header, playback and menu setup run only
	 * for page 0; later pages only append comments. A null result leaves the page as it is.
	 */
	private void onFeedLoaded(Feed feed) {
		emptyLayout.setErrorType(4);
		this.feed = feed;
		if (this.feed != null) {
			if (pageIndex == 0) {
				playVideo(this.feed);
				// The owner of the post gets Delete and the others get Report; the visible item
				// routes its clicks to onClick.
				if (checkLogin(false) && App.getInstance().getLoginUid() == this.feed.getUserId()) {
					operationMenuView.findViewById(R.id.tv_operation_delete).setVisibility(View.VISIBLE);
					operationMenuView.findViewById(R.id.tv_operation_report).setVisibility(View.GONE);
					operationMenuView.findViewById(R.id.tv_operation_delete).setOnClickListener(this);
				} else {
					operationMenuView.findViewById(R.id.tv_operation_delete).setVisibility(View.GONE);
					operationMenuView.findViewById(R.id.tv_operation_report).setVisibility(View.VISIBLE);
					operationMenuView.findViewById(R.id.tv_operation_report).setOnClickListener(this);
				}
				bindFeedInfo();
			}
			refreshComments();
		}
	}

	/**
	 * Stores the tapped comment as the reply target, tags the input with it, shows "回复：" plus the
	 * nickname as the hint and opens the input.
	 */
	private void replyToComment(FeedComment comment) {
		replyToId = comment.getId();
		replyToUserId = comment.getCreatorId();
		replyToNickName = comment.getNickName();
		chatBox.getInputEditText().setTag(comment);
		chatBox.getInputEditText().setHint("回复：" + replyToNickName);
		chatBox.showInput();
	}

	/**
	 * The text is trimmed before sending; replyToUserId and replyToId are 0 for a top-level
	 * comment.
	 */
	private void sendComment(Editable editable) {
		subscriptions.add(FeedRequests.createComment(feedId, replyToUserId, replyToId, editable.toString().trim()).subscribe(new ResultSubscriber() {
			public void onCommentSent(FeedComment comment) {
				onCommentPosted(comment);
			}

			@Override
			public void onFailed(Throwable error) {
				Logger.d(error.getMessage());
				if (progressPopup != null) {
					progressPopup.dismiss();
				}
				ToastUtils.show(App.getContext(), "评论发表失败");
			}

			@Override
			public void onSuccess(Object result) {
				onCommentSent((FeedComment) result);
			}
		}));
	}

	/**
	 * The menu is 80dp wide, and it is focusable and outside-touchable so a tap elsewhere closes
	 * it. A background drawable is set because older Android versions close a popup on an outside
	 * touch only when it has a background. All three items start hidden; onFeedLoaded later shows
	 * either Delete or Report, and Share stays hidden.
	 */
	private void initOperationMenu(int feedType) {
		operationMenuView = LayoutInflater.from(context).inflate(R.layout.menu_feed_operation, null);
		//创建一个PopuWidow对象
		operationPopup = new PopupWindow(operationMenuView, MiscUtils.dpToPx(context, 80), LinearLayout.LayoutParams.WRAP_CONTENT);
		operationPopup.setFocusable(true);
		operationPopup.setOutsideTouchable(true);
		//设置背景颜色
		operationPopup.setBackgroundDrawable(getResources().getDrawable(R.color.transparent));
		operationPopup.update();
		operationMenuView.findViewById(R.id.tv_operation_share).setVisibility(View.GONE);
		operationMenuView.findViewById(R.id.tv_operation_delete).setVisibility(View.GONE);
		operationMenuView.findViewById(R.id.tv_operation_report).setVisibility(View.GONE);
	}

	/**
	 * reportReason must be a valid index into reportTypes (0 to 4). The chosen text is sent along
	 * with the post id.
	 */
	private void reportFeed(int reportReason) {
		if (feed != null) {
			subscriptions.add(FeedRequests.createReport(1, feed.getId(), reportTypes[reportReason]).subscribe(new ResultSubscriber() {
				public void onReportSuccess(String result) {
					ToastUtils.show(context, "您举报的内容已转交相关部门处理 感谢您的参与！");
				}

				@Override
				public void onFailed(Throwable error) {
					ToastUtils.show(context, "举报失败！");
				}

				@Override
				public void onSuccess(Object result) {
					onReportSuccess((String) result);
				}
			}));
		}
	}

	/**
	 * Touches on the page or the list hide the chat input. The listener returns false, so
	 * scrolling and item clicks still work.
	 */
	private void initViews() {
		setTitleText(R.id.tv_title, "视频详情", R.color.topic_white);
		initClickView(R.id.btn_back);
		initEmptyLayout(R.id.error_layout);
		// commit() is asynchronous, so the fragment's views are not created by the time this line
		// returns.
		getSupportFragmentManager().beginTransaction().replace(R.id.chat_box_container, chatBox).commit();
		pageContentLayout = (RelativeLayout) findViewById(R.id.rl_page_content);
		pageContentLayout.setFocusable(true);
		pageContentLayout.setFocusableInTouchMode(true);
		listView = (ListView) findViewById(R.id.listview);
		pageContentLayout.setOnTouchListener(createTouchListener());
		listView.setOnTouchListener(createTouchListener());
		initHeaderViews();
		initTitleBar();
		emptyAdapter = new ArrayAdapter<String>(context, R.layout.item_feed_topic, new ArrayList<String>());
	}

	/**
	 * The header is added here, before initListAdapter sets an adapter, which older Android
	 * versions require for addHeaderView. followIcon, followLayout, headerLayout and
	 * chatBoxContainer come from the activity layout, not from the header.
	 */
	private void initHeaderViews() {
		View vHeader = View.inflate(context, R.layout.inc_header_video_comment, null);
		listView.addHeaderView(vHeader);
		avatarView = (FeedAvatarView) vHeader.findViewById(R.id.avatar_view);
		desTextView = (TextView) vHeader.findViewById(R.id.tv_des);
		likeCountView = (TextView) vHeader.findViewById(R.id.tv_like_count);
		likeCountLayout = vHeader.findViewById(R.id.rl_like_count);
		commentCountView = (TextView) vHeader.findViewById(R.id.tv_comment_count);
		followIcon = (ImageView) findViewById(R.id.iv_follow);
		vHeader.findViewById(R.id.rl_feed_share).setOnClickListener(this);
		likeCountLayout.setOnClickListener(this);
		followLayout = findViewById(R.id.rl_follow);
		followLayout.setOnClickListener(this);
		userInfoLayout = (RelativeLayout) vHeader.findViewById(R.id.ll_user_info);
		headerLayout = (LinearLayout) findViewById(R.id.header_layout);
		chatBoxContainer = (RelativeLayout) findViewById(R.id.chat_box_container);
		videoBoxLayout = (RelativeLayout) vHeader.findViewById(R.id.app_video_box);
		videoBoxParams = videoBoxLayout.getLayoutParams();
		// The video box is square, with the screen's short side as its size; for example, a short
		// side of 1080px gives 1080x1080.
		videoBoxParams.width = App.getInstance().getShortSide();
		videoBoxParams.height = App.getInstance().getShortSide();
		videoBoxLayout.setLayoutParams(videoBoxParams);
		operationLayout = (LinearLayout) vHeader.findViewById(R.id.ll_operation);
	}

	private void initTitleBar() {
		initOperationMenu(0);
		setActionBackground(R.id.tv_tool, getResources().getDrawable(R.mipmap.ic_header_more));
	}

	/**
	 * Opens the menu under the action view, shifted 41dp left and 2px down; if it is already
	 * showing, this call closes it.
	 */
	private void toggleOperationMenu() {
		if (!operationPopup.isShowing()) {
			int margin = MiscUtils.dpToPx(context, 41);
			operationPopup.showAsDropDown(actionView, -margin, 2);
		} else {
			operationPopup.dismiss();
		}
	}

	/**
	 * Returns false so the touch is not consumed and the view under the finger still receives it.
	 */
	private View.OnTouchListener createTouchListener() {
		return new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				chatBox.hideInput();
				return false;
			}
		};
	}

	/**
	 * The overridden applyOrientation hides the title and uses bar layout 0 when
	 * getScreenOrientation() returns 1; for any other value it shows the title and uses bar layout
	 * 1.
	 */
	private void initPlayer() {
		player = new VideoPlayer(this, rootView) {
			@Override
			public VideoPlayer applyOrientation() {
				hideTitle(getScreenOrientation() == 1);
				return setBarLayout(getScreenOrientation() != 1 ? 1 : 0);
			}
		}
			.setBarLayout(0)
			.setScaleType(2)
			.setTouchLocked(false)
			.hideTitle(true)
			.hideCenterPlay(true)
			.setPlayLimit(true, 60)
			.start();
	}

	/**
	 * On the first call it creates the adapter and registers this activity for comment item
	 * clicks. A refreshable page starts with refreshState 0. Any earlier error state other than -1
	 * overrides the layout state set above.
	 */
	private void initListAdapter() {
		if (commentAdapter != null) {
			listView.setAdapter(commentAdapter);
			emptyLayout.setErrorType(4);
		} else {
			commentAdapter = new FeedCommentAdapter(context);
			listView.setAdapter(commentAdapter);
			commentAdapter.setItemClickListener(this);
			commentAdapter.setNoDataText(com.pelmetro.app.R.string.error_view_no_reply_data);
			if (isRefreshable()) {
				emptyLayout.setErrorType(2);
				refreshState = 0;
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
	 * Needs a non-null feed; it is called only from onFeedLoaded after that check. The follow
	 * button is hidden on the user's own post.
	 */
	private void bindFeedInfo() {
		if (feed.getUserId() == App.getInstance().getLoginUid()) {
			followLayout.setVisibility(View.GONE);
		} else {
			followLayout.setVisibility(View.VISIBLE);
			updateFollowIcon(feed.isFollowed(), followIcon);
		}
		avatarView.setUserName(feed.getNickName());
		avatarView.setGender(feed.getGender());
		avatarView.setAvatarUrl(feed.getAvatarImg());
		avatarView.setTargetUserId(feed.getUserId());
		LocationUtils.formatDistance(latLng, feed.getLocationBaiduLat(), feed.getLocationBaiduLng());
		String time = DateUtils.formatRelativeTime(feed.getCreateTime());
		avatarView.setTime(time);
		likeCountView.setText(feed.getLikeCount() + "");
		commentCountView.setText(feed.getCommentCount() + "");
		// Post content is parsed as HTML, emoji spans are applied on top, and then URL spans are
		// replaced through MyURLSpan. Blank content hides the description.
		if (!StringUtils.isBlank(feed.getContent())) {
			Spanned topicHtml = HtmlUtils.fromHtml(feed.getContent());
			Spannable withEmotions = EmojiUtils.EmojiSpanner.toEmojiSpannable(desTextView.getResources(), topicHtml);//显示表情
			desTextView.setText(withEmotions);
			MyURLSpan.replaceUrlSpans(desTextView, withEmotions);
		} else {
			desTextView.setVisibility(View.GONE);
		}
		updateLikeView();
	}

	/**
	 * Called by the chat box's send button with the current input.
	 */
	@Override
	public void onSendClick(Editable editable) {
		submitComment(editable);
	}

	/**
	 * Does nothing while the list is empty or refreshState is 1 or 2. The footer counts as visible
	 * when its position equals the last visible position; getPositionForView can throw when the
	 * footer is not attached, and that case counts as not visible.
	 */
	@Override
	protected void onScrollStateChange(AbsListView view, int scrollState) {
		if (commentAdapter != null && commentAdapter.getCount() != 0
			&& refreshState != 2
			&& refreshState != 1) {
			boolean isLoading = false;
			try {
				if (view.getPositionForView(commentAdapter.getFooterView()) == view.getLastVisiblePosition()) {
					isLoading = true;
				}
			} catch (Exception e) {
			}
			// load the next page once the footer becomes visible
			if (refreshState == 0 && isLoading && (commentAdapter.getState() == 1 || commentAdapter.getState() == 5)) {
				// Example: page 0 returned a full page (adapter state 1) and the footer comes into
				// view, so pageIndex becomes 1. refreshState 2 blocks further loads until the
				// request finishes.
				pageIndex++;
				refreshState = 2;
				reload(false);
				commentAdapter.setFooterViewLoading();
				Logger.d("滚动");
			}
		}
	}

	@Override
	protected void onDataReceived(int requestID, Bundle result) {
	}

	/**
	 * A failed request while loading more moves pageIndex back. Example: a failure with pageIndex
	 * 3 and refreshState 2 leaves pageIndex at 2, so the next scroll asks for page 3 again.
	 */
	@Override
	protected void onRefreshStart() {
		subscriptions.add(FeedRequests.getFeed(feedId, pageIndex, getPageSize()).subscribe(new ResultSubscriber() {
			public void onFeedReceived(Feed feed) {
				onFeedLoaded(feed);
			}

			@Override
			public void onFailed(Throwable error) {
				if (refreshState == 2 && pageIndex > 0) {
					pageIndex--;
				}
				finishRefresh();
				handleError(error);
			}

			@Override
			public void onSuccess(Object result) {
				onFeedReceived((Feed) result);
			}
		}));
	}

	@Override
	protected void initView() {
	}

	@Override
	protected void release() {
	}

	/**
	 * Looks up the comment at the clicked position and, when one is found, makes it the reply
	 * target.
	 */
	@Override
	public void onAdapterItemClick(View parent, int position) {
		FeedComment comment = null;
		if (commentAdapter.getCount() > position - 1) {
			comment = commentAdapter.getItemAt(position);
		}
		if (comment != null) replyToComment(comment);
	}

	@Override
	public void onAdapterItemClickTwo(View parent, int position) {
	}

	@Override
	public void onBackPressed() {
		// Back leaves the page only when there is no player or player.onBackPressed() returns false.
		if (player == null || !player.onBackPressed()) {
			super.onBackPressed();
			// isHeld() is checked because releasing a reference-counted wake lock that is not held
			// throws a RuntimeException.
			if (wakeLock != null && wakeLock.isHeld())
				wakeLock.release();
		}
	}

	/**
	 * Follow, delete and report need a logged-in user (checkLogin(true)) and a loaded post;
	 * without one of these a tap does nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.tv_tool:
				toggleOperationMenu();
				break;
			case R.id.rl_follow:
				if (checkLogin(true) && feed != null) {
					if (feed.isFollowed()) {
						unfollowUser(feed.getUserId());
					} else {
						followUser(feed.getUserId());
					}
				}
				break;
			case R.id.rl_like_count:
				onLikeClicked();
				break;
			case R.id.rl_feed_share:
				shareFeed();
				break;
			case R.id.tv_operation_delete:
				if (checkLogin(true) && feed != null) {
					confirmDeleteFeed();
				}
				break;
			case R.id.tv_operation_report:
				if (checkLogin(true) && feed != null) {
					showReportDialog();
				}
				break;
		}
	}

	/**
	 * Landscape hides the surrounding UI and swaps in emptyAdapter, so only the header with the
	 * video remains; portrait restores the UI and commentAdapter. The player is told about the
	 * change after the layout is updated.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			userInfoLayout.setVisibility(View.GONE);
			headerLayout.setVisibility(View.GONE);
			chatBoxContainer.setVisibility(View.GONE);
			operationLayout.setVisibility(View.GONE);
			listView.setAdapter(emptyAdapter);
		} else {
			userInfoLayout.setVisibility(View.VISIBLE);
			headerLayout.setVisibility(View.VISIBLE);
			chatBoxContainer.setVisibility(View.VISIBLE);
			operationLayout.setVisibility(View.VISIBLE);
			listView.setAdapter(commentAdapter);
		}
		if (player != null)
			player.onConfigurationChanged(newConfig);
	}

	/**
	 * The order matters. rootView is kept because initPlayer hands it to the player, latLng is
	 * read before bindFeedInfo uses it, and the views and adapter exist before readFeedId starts
	 * loading.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getLayoutInflater();
		rootView = LayoutInflater.from(this).inflate(R.layout.activity_video_detail, null);
		setContentView(rootView);
		AMapLocation aMapLoc = App.getInstance().getLastLocation();
		if (aMapLoc != null) {
			double lat = aMapLoc.getLatitude(), lng = aMapLoc.getLongitude();
			// A latitude or longitude of zero or below leaves latLng null, so a position south of
			// the equator or west of Greenwich is also skipped.
			if (lat > 0 && lng > 0) {
				try {
					latLng = new LatLng(lat, lng);
				} catch (Exception e) {
				}
			}
		}
		// Held while the page is in the foreground. It is released in onPause and when the page
		// goes, and onResume takes it again if it is not held.
		wakeLock = ((PowerManager) getSystemService(POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "liveTAG");
		wakeLock.acquire();
		initViews();
		initListAdapter();
		readFeedId(savedInstanceState);
		listView.setOnScrollListener(new PauseOnScrollListener(App.getInstance().getImageLoader(), true, true, this));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (player != null)
			player.release();
		if (wakeLock != null && wakeLock.isHeld())
			wakeLock.release();
	}

	/**
	 * The list's adapter wraps the header, so position counts the header row. The header's item is
	 * null, so tapping the header does nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View convertView, int position, long id) {
		Object item = parent.getAdapter().getItem(position);
		FeedComment comment = (FeedComment) item;
		if (comment != null)
			replyToComment(comment);
	}

	/**
	 * While the chat panel is open, Back only closes it and consumes the key, so onBackPressed is
	 * not reached.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && chatBox.isPanelShown()) {
			chatBox.hideInput();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * setIntent makes getIntent() return the new intent, so readFeedId(null) reads the new id from
	 * it.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		readFeedId(null);
	}

	/**
	 * Pauses the player, calls AudioFocusUtils with true (onResume passes false), and releases the
	 * wake lock if it is held.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (player != null)
			player.pause();
		AudioFocusUtils.setAudioFocus(context, true);
		if (wakeLock != null && wakeLock.isHeld())
			wakeLock.release();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (player != null)
			player.resume();
		AudioFocusUtils.setAudioFocus(context, false);
		if (wakeLock != null && !wakeLock.isHeld())
			wakeLock.acquire();
	}

	/**
	 * Page 0 clears the list first. Comments already in the adapter are removed from this page's
	 * list, and i-- keeps the index on the next element after each removal; this changes the list
	 * held by feed.
	 */
	public void refreshComments() {
		finishRefresh();
		List<FeedComment> comments = feed.getComments() != null ? feed.getComments() : new ArrayList<FeedComment>();
		if (pageIndex == 0)
			commentAdapter.clearData();
		// drop comments that are already in the list
		if (comments != null && comments.size() > 0) {
			for (int i = 0; i < comments.size(); i++) {
				if (commentAdapter.containsComment(commentAdapter.getItems(), comments.get(i))) {
					comments.remove(i);
					i--;
				}
			}
		}
		// The state comes from this page's count of new comments. With a page size of 10, 10 new
		// comments give state 1 (more to load) and 4 give state 2; no comments in total give state
		// 0. If the count after adding is 1, the state is set back to 0.
		int state = 0;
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
		if (commentAdapter.getCount() == 1) {
			commentAdapter.setState(0);
			commentAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * checkLogin(true) runs before the feed check. A post can be liked only once, and no unlike
	 * path exists here.
	 */
	public void onLikeClicked() {
		boolean isLogged = checkLogin(true);
		if (feed != null) {
			if (!isLogged) {
				ToastUtils.show(context, "登录后才能点赞！");
			} else if (!feed.isLiked()) {
				likeFeed();
			} else {
				ToastUtils.show(context, "你已经点过赞了！");
			}
		}
	}

	/**
	 * Hides the chat input first. The share passes an empty title, the post content, the first
	 * image URL or an empty string, and a link made of the fixed base address plus the post id.
	 */
	public void shareFeed() {
		if (chatBox != null)
			chatBox.hideInput();
		if (feed != null) {
			SharePopupWindow popup = new SharePopupWindow(context);
			popup.setChannels("1,2,3");
			String imgUrl = "";
			if (feed.getImgUrls() != null && feed.getImgUrls().size() > 0) {
				imgUrl = (String) feed.getImgUrls().get(0);
			}
			String baseUrl = "http://www.app.example/#!/feed?id=";
			popup.setShareContent("", feed.getContent(), imgUrl, baseUrl + feed.getId());
			popup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		}
	}
}
