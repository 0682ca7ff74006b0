/*
 * Shows one driving-club post as a list header (author, title, rich content, photos, users who
 * liked it) above a paged list of comments, and lets the user like, reply, report, share, delete,
 * pin or mark the post. Every server action is sent through dispatchIntent as an Intent carrying a
 * pair of numeric notice ids, and the result comes back to onDataReceived under one of those ids,
 * which initView registers and release unregisters. onCreate builds the views, header and adapters
 * first, then readPostId starts loading. Page 0 fetches the whole post and its first comments, and
 * later pages, requested by onScrollStateChange, fetch only comments. The fields post, pageIndex
 * and refreshState are shared by these paths.
 */
package com.pelmetro.app.ui.drivingclub;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmetro.app.R;
import com.pelmetro.app.adapter.PhotoAdapter;
import com.pelmetro.app.adapter.PostCommentAdapter;
import com.pelmetro.app.adapter.PostLikeUserAdapter;
import com.pelmetro.app.base.BaseActivity;
import com.pelmetro.app.core.App;
import com.pelmetro.app.entity.CommonPhoto;
import com.pelmetro.app.entity.Post;
import com.pelmetro.app.entity.PostComment;
import com.pelmetro.app.entity.PostDetailPhoto;
import com.pelmetro.app.entity.PostLikeUser;
import com.pelmetro.app.listener.IItemClickListener;
import com.pelmetro.app.listener.IPhotoClickListener;
import com.pelmetro.app.logic.DrivingClubLogic;
import com.pelmetro.app.logic.UserLogic;
import com.pelmetro.app.ui.common.PhotoDetailActivity;
import com.pelmetro.app.ui.user.UserSpaceActivity;
import com.pelmetro.app.utils.DateUtils;
import com.pelmetro.app.utils.DialogUtils;
import com.pelmetro.app.utils.HtmlUtils;
import com.pelmetro.app.utils.MiscUtils;
import com.pelmetro.app.utils.StringUtils;
import com.pelmetro.app.utils.ToastUtils;
import com.pelmetro.app.widget.HorizontalListView;
import com.pelmetro.app.widget.MyURLSpan;
import com.pelmetro.app.widget.SharePopupWindow;
import com.pelmetro.app.widget.WDImageView;
import com.pelmetro.app.widget.emoji.EmojiUtils.EmojiSpanner;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 帖子详情页
 */
public class PostDetailActivity extends BaseActivity implements IItemClickListener, IPhotoClickListener {

	/**
	 * ID of the post on screen, sent with every request; readPostId takes it from saved state or
	 * the launching Intent, and it is 0 when neither supplies one.
	 */
	private long postId;

	/**
	 * Stays null until a detail result is bound, so the user actions below return early or do
	 * nothing while it is null.
	 */
	private Post post;

	private WDImageView avatarView;

	private TextView usernameView;

	private TextView timeView;

	private TextView floorView;

	private HorizontalListView likesListView;

	private TextView contentView;

	private TextView likesCountView;

	private GridView photoGrid;


	private PhotoAdapter photoAdapter;

	private View imagesLayout;

	private TextView postTitleView;

	private ListView commentListView;

	private PostCommentAdapter commentAdapter;

	/**
	 * 操作区的布局
	 */
	private View operationView;

	/**
	 * “置顶”按钮文本
	 */
	private TextView topView;

	/**
	 * “加精”按钮文本
	 */
	private TextView digestView;


	private PostLikeUserAdapter likeUserAdapter;

	private View replyInputView;

	private ImageView likeIcon;

	private View headerView;

	private PopupWindow loadingPopup;

	private PopupWindow menuPopup;

	private View menuView;

	private View pageContentView;

	private List<PostLikeUser> likeUsers;

	private List<PostDetailPhoto> photos;

	/**
	 * Rebuilt by bindHeaderData from the photos that have a usable full URL; the grid adapter and
	 * the photo viewer both read it, so a grid position is an index into this list.
	 */
	private List<CommonPhoto> photoUrlList = new ArrayList<CommonPhoto>();

	/**
	 * Liking requires a login; the same action is sent with intent_type 0 to like and 1 to unlike,
	 * and the local count and flag change only when success id 304 or 306 arrives.
	 */
	private void toggleLike() {
		if (!checkLogin(true)) {
			ToastUtils.show(context, "登录后才能点赞！");
		} else {
			if (post == null) {
				return;
			}
			if (!post.isLike()) { // 未点赞
				//发送点赞
				Intent intent = new Intent(DrivingClubLogic.actionDrivingClubPostLikes);
				intent.putExtra("intent_id", postId);
				intent.putExtra("intent_type", 0);
				intent.putExtra("intent_notice_id_success", 304);
				intent.putExtra("intent_notice_id_failed", 305);
				dispatchIntent(intent);
			} else { // 已点赞
				// 取消点赞
				Intent intent = new Intent(DrivingClubLogic.actionDrivingClubPostLikes);
				intent.putExtra("intent_id", postId);
				intent.putExtra("intent_type", 1);
				intent.putExtra("intent_notice_id_success", 306);
				intent.putExtra("intent_notice_id_failed", 307);
				dispatchIntent(intent);
			}
		}
	}

	/**
	 * 设置点赞按钮显示
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void updateLikeView() {
		// Needs post to be non-null; it is called from bindHeaderData and from the like and unlike
		// success results.
		if (post.isLike()) {
			likeIcon.setBackground(getResources().getDrawable(R.mipmap.ic_header_heart_pressed));
		} else {
			likeIcon.setBackground(getResources().getDrawable(R.mipmap.ic_header_heart_pressed_gray_999));
		}
		// Concatenating with an empty string turns the count into text, since an int passed
		// straight to setText is taken as a string resource ID.
		likesCountView.setText(post.getLikeCount() + "");
	}

	/**
	 * 加精、取消加精
	 */
	private void toggleEssence() {
		if (post == null) {
			return;
		}

		// 已加精
		boolean selected = post.isEssence();
		// The type mapping is the reverse of liking: an already marked post sends type 0 (remove)
		// with ids 334/335, an unmarked one sends type 1 (add) with ids 332/333.
		Intent intent = new Intent(DrivingClubLogic.actionPostEssence);
		intent.putExtra("intent_id", postId);
		if (selected) {
			intent.putExtra("intent_type", 0);
			intent.putExtra("intent_notice_id_success", 334);
			intent.putExtra("intent_notice_id_failed", 335);

		} else { // 未加精
			intent.putExtra("intent_type", 1);
			intent.putExtra("intent_notice_id_success", 332);
			intent.putExtra("intent_notice_id_failed", 333);
		}
		dispatchIntent(intent);
	}

	/**
	 * 帖子置顶、取消置顶
	 */
	private void toggleStick() {
		if (post == null) {
			return;
		}

		// Same mapping for pinning: a pinned post sends type 0 with ids 338/339, an unpinned one
		// sends type 1 with ids 336/337; the matching success case flips post.isStick.
		boolean selected = post.isStick();
		Intent intent = new Intent(DrivingClubLogic.actionPostStick);
		intent.putExtra("intent_id", postId);
		if (selected) {
			intent.putExtra("intent_type", 0);
			intent.putExtra("intent_notice_id_success", 338);
			intent.putExtra("intent_notice_id_failed", 339);

		} else { // 未置顶
			intent.putExtra("intent_type", 1);
			intent.putExtra("intent_notice_id_success", 336);
			intent.putExtra("intent_notice_id_failed", 337);
		}
		dispatchIntent(intent);
	}

	/**
	 * 举报帖子
	 *
	 */
	private void reportPost() {
        // The report goes out with type 0, the post's own ID and empty content; results 314 and
        // 315 only show a toast.
        if(!checkLogin(false)){
            ToastUtils.show(context,"你尚未登录，不能发起举报！");
        }else{
            if(post != null){
                Intent intent=new Intent(UserLogic.actionAddReport);
                intent.putExtra("intent_type", 0);
                intent.putExtra("intent_item_id",post.getId());
                intent.putExtra("intent_content", "");
                intent.putExtra("intent_notice_id_success", 314);
                intent.putExtra("intent_notice_id_failed", 315);
                dispatchIntent(intent);
            }
        }

	}

	/**
	 * Copies each photo's URL in order, so indices still match the grid; a null or empty input
	 * gives an empty list.
	 */
	private List<String> getPhotoUrls(List<CommonPhoto> photos) {
		List<String> result = new ArrayList<String>();
		if(photos != null && photos.size() > 0) {
			for(int i = 0; i < photos.size(); i++) {
				result.add(photos.get(i).getUrl());
			}
		}
		return result;
	}

	/**
	 * 打开帖子回复界面
	 *
	 * @param postId  帖子 ID
	 * @param catalog
	 * @param userId
	 * @param nickName
	 */
	private void openReply(long postId, int catalog, long userId, String nickName, PostComment commentComment) {
		// catalog travels as intent_position: -1 when replying to the post from the input bar, the
		// comment's adapter position when replying to a comment, and only the latter attaches the
		// comment object.
		Intent intent = new Intent(context, PostReplyActivity.class);
		intent.putExtra("intent_id", postId);
		intent.putExtra("intent_position", catalog);
		intent.putExtra("intent_user_id", userId);
		intent.putExtra("intent_user_name", nickName);
		if (commentComment != null) {
			intent.putExtra("intent_object", commentComment);
		}
		startActivity(intent);
	}

	/**
	 * 解析传过来的帖子ID数据
	 * @param savedInstanceState
	 */
	private void readPostId(Bundle savedInstanceState) {
		// Saved state is used only when it holds a nonzero ID; a missing key or 0 falls back to
		// the launching Intent, which itself defaults to 0. reload(false) then loads for that ID.
		if (savedInstanceState != null && savedInstanceState.getLong("intent_id", 0L) != 0L) {
			this.postId = savedInstanceState.getLong("intent_id");
		} else {
			this.postId = getIntent().getLongExtra("intent_id", 0L);
		}
		reload(false);
	}

	/**
	 * 绑定帖子数据
	 * @param savedInstanceState
	 */
	private void bindPost(Bundle savedInstanceState) {
		// Sets the empty layout to type 4 before binding, the same type initReplyList sets when
		// the list is not refreshable.
		emptyLayout.setErrorType(4);
		// The post arrives as a Parcelable under "data_object"; when it is absent, nothing is
		// bound, including the comments in the same bundle.
		post = savedInstanceState.getParcelable("data_object");
		if(post != null) {
			/* 设置举报/删除按钮 */
			if(post != null && checkLogin(false) && App.getInstance().getLoginUid() == post.getCreatorId()){
				menuView.findViewById(R.id.tv_operation_del).setVisibility(View.VISIBLE);
				menuView.findViewById(R.id.tv_operation_del).setOnClickListener(this);
				menuView.findViewById(R.id.tv_operation_report).setVisibility(View.GONE);
			}else{
				menuView.findViewById(R.id.tv_operation_del).setVisibility(View.GONE);
				menuView.findViewById(R.id.tv_operation_report).setVisibility(View.VISIBLE);
				menuView.findViewById(R.id.tv_operation_report).setOnClickListener(this);
			}
			// The menu's delete entry ends up hidden whichever branch ran; deletion stays
			// reachable through the header's tv_operation_delete, which leads to confirmDelete.
			menuView.findViewById(R.id.tv_operation_del).setVisibility(View.GONE);
			updateOperationVisibility();

			// These fields must be set before bindHeaderData, which reads them to fill the photo
			// grid and the like-user strip.
			photos = savedInstanceState.getParcelableArrayList(DrivingClubLogic.keyPhotoList);
			likeUsers = savedInstanceState.getParcelableArrayList(DrivingClubLogic.keyLikeUserList);

			// The adapter receives the post author's ID, not the logged-in user's ID.
			commentAdapter.setCurrentUserId(post.getCreatorId());
			// 数据加载成功时绑定数据
			bindHeaderData();

			// The detail response also carries the first page of comments under "data_list", so
			// page 0 fills both the header and the list from one result.
			bindReplies(savedInstanceState);
		}
	}

	/**
	 * 绑定评论数据
	 * @param savedInstanceState
	 */
	private void bindReplies(Bundle savedInstanceState) {
		// Ends the refresh first so the indicator stops even when no comments come back.
		finishRefresh();
		List<PostComment> replyLis = savedInstanceState.getParcelableArrayList("data_list");
		int state;
		// On page 0 old comments are dropped, so a refresh replaces the list instead of appending
		// to it.
		if (pageIndex == 0)
			commentAdapter.clearData();
		// State 0 means nothing at all, 2 means a short last page, 1 means a full page with more
		// to fetch; with a page size of 20, receiving 20 gives 1 and lets scrolling ask for the
		// next page, receiving 7 gives 2 and stops.
		if (commentAdapter.getCount() + replyLis.size() == 0) {
			state = 0;
		} else if (replyLis.size() == 0 || replyLis.size() < getPageSize()) {
			state = 2;
			commentAdapter.notifyDataSetChanged();
		} else {
			state = 1;
		}
		commentAdapter.setState(state);
		commentAdapter.addData(replyLis);
		// A count of exactly one after adding resets the state to 0, the same state used for the
		// empty case.
		if (commentAdapter.getCount() == 1) {
			commentAdapter.setState(0);
			commentAdapter.notifyDataSetChanged();
		}
	}



	private void initMenu(int actionType) {
		// The popup is 80dp wide and focusable, with a transparent background drawable set so that
		// touches outside it can dismiss it.
		menuView = LayoutInflater.from(context).inflate(R.layout.menu_post_operation, null);
		menuPopup = new PopupWindow(menuView, MiscUtils.dpToPx(context, 80.0F), LinearLayout.LayoutParams.WRAP_CONTENT);
		menuPopup.setFocusable(true);
		menuPopup.setOutsideTouchable(true);
		menuPopup.setBackgroundDrawable(getResources().getDrawable(R.color.transparent));
		menuPopup.update();


		/** 设置分享 */
		menuView.findViewById(R.id.tv_operation_share).setOnClickListener(this);

		/* 设置举报/删除按钮 */
		if (post != null && checkLogin(false) && App.getInstance().getLoginUid() == post.getCreatorId()) {
			menuView.findViewById(R.id.tv_operation_del).setVisibility(View.VISIBLE);
			menuView.findViewById(R.id.tv_operation_del).setOnClickListener(this);
			menuView.findViewById(R.id.tv_operation_report).setVisibility(View.GONE);
		} else {
			menuView.findViewById(R.id.tv_operation_del).setVisibility(View.GONE);
			if(post != null) {
				menuView.findViewById(R.id.tv_operation_report).setVisibility(View.VISIBLE);
				menuView.findViewById(R.id.tv_operation_report).setOnClickListener(this);
			}
		}
		menuView.findViewById(R.id.tv_operation_del).setVisibility(View.GONE);  // 隐藏删除按钮
	}

	/**
	 * 确定删除
	 */
	private void confirmDelete() {
		// Closes the menu first so it does not stay over the dialog; only the confirm button
		// starts deletePost.
		if (menuPopup != null) {
			menuPopup.dismiss();
		}

		DialogUtils.showConfirmDialog(context, "确定要删除该帖子吗？", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				deletePost();
				dialog.dismiss();
			}
		}).create().show();
	}




	private void initViews(){
		commentListView=(ListView)findViewById(R.id.listview);
		pageContentView = findViewById(R.id.rl_page_content);
		replyInputView = findViewById(R.id.tv_reply_input);
		likeIcon=(ImageView) findViewById(R.id.iv_like);
		setTitleText(R.id.tv_title, "帖子详情", R.color.text_header);
		initClickView(R.id.btn_back);
		// Registers the comment list with the base class; initHeader and initReplyList then work
		// with the inherited listView, so this must run before them.
		setListView(commentListView);

		initRefreshLayout(R.id.swiperefreshlayout);
		initEmptyLayout(R.id.error_layout);

		replyInputView.setOnClickListener(this);
		likeIcon.setOnClickListener(this);
		// Runs last because it builds the menu popup that toggleMenu later shows under actionView.
		initToolButton();
	}

	/**
	 * 刷新操作区域的显示状态
	 */
	private void updateOperationVisibility() {
		// The pin and mark controls show only for a logged-in user with post level of 1 or more;
		// the labels follow the current flags, so calling this after a success result flips "置顶"
		// to "取消置顶" and back.
		if(post != null && checkLogin(false) && post.getLevel() >= 1) {
			operationView.setVisibility(View.VISIBLE);

			topView.setText(post.isStick() ? "取消置顶" : "置顶");
			digestView.setText(post.isEssence() ? "取消加精" : "加精");
		} else {
			operationView.setVisibility(View.GONE);
		}
	}

	private void initToolButton() {
		this.initMenu(0);
		setActionBackground(R.id.tv_tool, getResources().getDrawable(R.mipmap.ic_header_more));
	}

	/**
	 * 展示/隐藏操作菜单
	 */
	private void toggleMenu() {
		// Drops the menu under the toolbar action, shifted 41dp left (converted to pixels) and 2
		// pixels down; a second tap closes it.
		if (!menuPopup.isShowing()) {
			int x = MiscUtils.dpToPx(context, 41.0F);
			menuPopup.showAsDropDown(actionView, -x, 2);
		} else {
			menuPopup.dismiss();
		}
	}


	private void initHeader() {
		headerView = LayoutInflater.from(context).inflate(R.layout.inc_list_header_post_detail, null);
		// The header is added to the list before any adapter is set on it, since initReplyList
		// sets the adapter afterwards.
		listView.addHeaderView(headerView);

		avatarView = (WDImageView) findViewById(R.id.civ_avatar);
		usernameView = (TextView) findViewById(R.id.tv_username);
		timeView = (TextView) findViewById(R.id.tv_time);
		floorView = (TextView) findViewById(R.id.tv_floor);
		likesListView = (HorizontalListView) findViewById(R.id.hl_listview);
		likesCountView = (TextView) findViewById(R.id.tv_likes_count);
		contentView = (TextView) findViewById(R.id.tv_content);
		photoGrid = (GridView) findViewById(R.id.gv_photos);
		imagesLayout = findViewById(R.id.rl_images);

		photoAdapter=new PhotoAdapter(context);
		photoGrid.setAdapter(photoAdapter);

		operationView = headerView.findViewById(R.id.ll_operation);
		postTitleView=(TextView) headerView.findViewById(R.id.tv_post_title);
		topView = (TextView) headerView.findViewById(R.id.tv_operation_top);
		digestView = (TextView) headerView.findViewById(R.id.tv_operation_digest);
		headerView.findViewById(R.id.tv_operation_delete).setOnClickListener(this);
		// Called while post is still null, so the operation area starts hidden until bindPost
		// runs.
		updateOperationVisibility();

		topView.setOnClickListener(this);
		digestView.setOnClickListener(this);
		findViewById(R.id.ll_like_count).setOnClickListener(this);

		photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Taps beyond the collected URL list are ignored, so the viewer never opens at an
				// index it does not have.
				if(photoUrlList == null || position >= photoUrlList.size())
					return;
				Intent intent = new Intent(context, PhotoDetailActivity.class);
				// The cast holds because getPhotoUrls always returns an ArrayList.
				intent.putStringArrayListExtra("list", (ArrayList<String>)getPhotoUrls(photoUrlList));
				intent.putExtra("currentIndex", position);
				intent.putExtra("isRemote", true);
				startActivity(intent);
			}
		});
	}


	private void initReplyList(){
		// An existing adapter is only reattached; a new one is wired to this activity for comment
		// and photo taps, and a refreshable list starts in type 2 with refreshState 0.
		if(commentAdapter!=null){
			listView.setAdapter(commentAdapter);
			emptyLayout.setErrorType(4);
		}else{
			commentAdapter=new PostCommentAdapter(context);
			listView.setAdapter(commentAdapter);
			commentAdapter.setNoDataText(R.string.error_view_no_reply_data);
			commentAdapter.setItemClickListener(this);
			commentAdapter.setPhotoClickListener(this);
			if (isRefreshable()) {
				emptyLayout.setErrorType(2);
				refreshState = 0;
			}else{
				 emptyLayout.setErrorType(4);
			}
		}

		// A saved error state other than -1 wins over the type chosen above.
		if (lastErrorState != -1) {
			emptyLayout.setErrorType(lastErrorState);
		}
	}

	private void initLikeList(){
		// Reuses the adapter if one exists, so bindHeaderData always has one to clear and fill.
		if(likeUserAdapter!=null){
			likesListView.setAdapter(likeUserAdapter);
		}else{
			likeUserAdapter=new PostLikeUserAdapter(context);
			likesListView.setAdapter(likeUserAdapter);
		}
	}




	/**
	 * 绑定帖子数据
	 */
	private void bindHeaderData() {
		postTitleView.setText(post.getTitle());
		usernameView.setText(post.getNickName());
		// A time that cannot be formatted is only printed, leaving timeView unchanged while the
		// rest of the header still binds.
		try {
			timeView.setText(DateUtils.formatRelativeTime(post.getCreateTime()));
		}catch(Exception ex){
            ex.printStackTrace();
        }
		floorView.setText(post.getCommentCount() + "条回复");
		// Makes links tappable; focus is then turned off again because setting a movement method
		// makes the text view focusable.
		contentView.setMovementMethod(LinkMovementMethod.getInstance());
		contentView.setFocusable(false);
		// Content goes HTML to Spanned, then through the emoji spanner, and after it is set
		// MyURLSpan swaps the URL spans on the view.
		Spanned html = HtmlUtils.fromHtml(post.getContent());
		Spannable span = EmojiSpanner.toEmojiSpannable(contentView.getResources(), html);
		contentView.setText(span);
		MyURLSpan.replaceUrlSpans(contentView, span);

		likesCountView.setText(post.getLikeCount() + "");

		loadImage(avatarView, post.getAvatarImg());
		avatarView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only a positive creator ID opens the user's space; taps for 0 or negative IDs do
				// nothing.
				if(post.getCreatorId() > 0) {
					Intent intent = new Intent(context, UserSpaceActivity.class);
					intent.putExtra("intent_target_user_id", post.getCreatorId());
					startActivity(intent);
				}

			}
		});

        // Cleared first so rebinding does not duplicate photos; null entries and blank URLs are
        // skipped, so this list can be shorter than photos.
        photoUrlList.clear();
        if (photos != null && photos.size() > 0){
            for (int i = 0; i < photos.size(); i++){
                PostDetailPhoto photo = photos.get(i);
                if (photo != null && !StringUtils.isBlank(photo.getFullUrl())){
                    CommonPhoto commonPhoto = new CommonPhoto();
                    commonPhoto.setUrl(photo.getFullUrl());
                    photoUrlList.add(commonPhoto);
                }
            }
        }
		photoAdapter.clearData();
		// The whole image area is hidden when no usable photo remains.
		if(photoUrlList != null && photoUrlList.size() > 0){
			imagesLayout.setVisibility(View.VISIBLE);
			photoAdapter.addData(photoUrlList);
		} else {
			imagesLayout.setVisibility(View.GONE);
		}

		// The like-user strip is replaced rather than appended to, and left empty when there are
		// no users.
		likeUserAdapter.clearData();
		if(likeUsers != null && likeUsers.size() > 0) {
			likeUserAdapter.addData(likeUsers);
		}
		this.updateLikeView();
	}



	/**
	 * 删除帖子
	 */
	private void deletePost() {
		// The loading popup is kept in a field so results 298 and 299 can dismiss it.
		loadingPopup = MiscUtils.showLoadingPopup(context, "正在提交...", pageContentView);

		// No notice ids are put here; the delete results come back as 298 and 299, which initView
		// registers.
		Intent intent = new Intent(DrivingClubLogic.actionDrivingClubPostDel);
		intent.putExtra("intent_id", postId);
		dispatchIntent(intent);
	}

	@Override
	protected void onScrollStateChange(AbsListView view, int scrollState) {
		// Nothing to page when the list is empty, and refreshState 1 or 2 means a load is already
		// running.
		if (commentAdapter == null || commentAdapter.getCount() == 0) {
			return;
		}
		if(refreshState == 1 || refreshState == 2)
			return;

		boolean scrollEnd = false;
		// The end is reached when the adapter's footer is the last visible row; any exception
		// while locating it counts as not at the end.
		try {
			if (view.getPositionForView(commentAdapter.getFooterView()) == view.getLastVisiblePosition())
				scrollEnd = true;
		} catch (Exception e) {
			scrollEnd = false;
		}

		if (refreshState == 0 && scrollEnd) {
			// Only states 1 and 5 allow another page; pageIndex moves first so the reload asks for
			// comments, and refreshState 2 blocks repeats until the result arrives.
			if (commentAdapter.getState() == 1||commentAdapter.getState() == 5) {
				pageIndex++;
				refreshState = 2;
				reload(false);
				commentAdapter.setFooterViewLoading();
			}
		}
	}

	@Override
	protected void onDataReceived(int notificationTypeId, Bundle savedInstanceState) {
		switch (notificationTypeId) {
			case 302: //获取帖子详情成功
				bindPost(savedInstanceState);
				break;
			case 312:
				bindReplies(savedInstanceState);
				break;
			case 303:
			// On either load failure the refresh stops and pageIndex rolls back, so the next
			// scroll retries the same page; at 0 it stays 0.
			case 313:
				finishRefresh();
				if (pageIndex > 0) {
					pageIndex--;
				}
				break;
			case 298: {
				if (loadingPopup != null) {
					loadingPopup.dismiss();
				}
				// After a deletion the club's detail screen opens with intent_value 1, and this
				// screen closes.
				Intent intent = new Intent(context, DrivingClubDetailActivity.class);
				intent.putExtra("intent_id", post.getClubId());
				intent.putExtra("intent_value", 1);
				startActivity(intent);
				this.finish();
				break;
			}
			case 299:
				if (loadingPopup != null) {
					loadingPopup.dismiss();
				}
				ToastUtils.showWithDuration(context, "删除失败", Toast.LENGTH_SHORT);
				break;
			case 304:
				// The like count is updated locally instead of refetching the post.
				post.setLikeCount(post.getLikeCount() + 1);
				post.setIsLike(true);
				updateLikeView();
				ToastUtils.showWithDuration(context, "点赞成功！", Toast.LENGTH_SHORT);
				break;
			case 305:
				ToastUtils.showWithDuration(context, "点赞失败，请检查网络！", Toast.LENGTH_SHORT);
				break;
			case 306:
				ToastUtils.showWithDuration(context, "已取消点赞！", Toast.LENGTH_SHORT);
				// The count is clamped at zero: 5 becomes 4, while 0 stays 0.
				int likeCount = post.getLikeCount() - 1 < 0 ? 0 : post.getLikeCount() - 1;
				post.setLikeCount(likeCount);
				post.setIsLike(false);
				updateLikeView();
				break;
			case 307:
				ToastUtils.showWithDuration(context, "点赞取消失败，请检查网络！", Toast.LENGTH_SHORT);
				break;
			case 332:
				// Success cases 332 to 338 set the flag and then refresh the labels through
				// updateOperationVisibility.
				this.post.setIsEssence(true);
				updateOperationVisibility();
				break;
			case 333:
				ToastUtils.show(context, "帖子添加精华失败");
				break;
			case 334:
				this.post.setIsEssence(false);
				updateOperationVisibility();
				break;
			case 335:
				ToastUtils.show(context, "帖子取消精华失败");
				break;
			case 336:
				this.post.setIsStick(true);
				updateOperationVisibility();
				break;
			case 337:
				ToastUtils.show(context, "帖子置顶失败");
				break;
			case 338:
				this.post.setIsStick(false);
				updateOperationVisibility();
				break;
			case 339:
				ToastUtils.show(context, "帖子取消置顶失败");
				break;
			case 314:     // 举报成功
				ToastUtils.show(context, "您举报的内容已转交相关部门处理 感谢您的参与！");
				break;
			case 315:             //举报失败
				ToastUtils.show(context, "举报失败");
				break;
		}
	}

	@Override
	protected void onRefreshStart() {
		// Page 0 asks for the full post detail (bound by bindPost), any later page asks only for
		// comments (bound by bindReplies); both send the page index and size.
		if (pageIndex == 0) {
			String action = DrivingClubLogic.actionGetDrivingClubPostDetail;
			Intent intent = new Intent(action);
			intent.putExtra("intent_id", postId);
			intent.putExtra("intent_page_index", pageIndex);
			intent.putExtra("intent_page_size", getPageSize());
			intent.putExtra("intent_notice_id_success", 302);
			intent.putExtra("intent_notice_id_failed", 303);
			dispatchIntent(intent);

		} else {
			String action = DrivingClubLogic.actionGetDrivingClubPostCommentList;
			Intent intent = new Intent(action);
			intent.putExtra("intent_id", postId);
			intent.putExtra("intent_page_index", pageIndex);
			intent.putExtra("intent_page_size", getPageSize());
			intent.putExtra("intent_notice_id_success", 312);
			intent.putExtra("intent_notice_id_failed", 313);
			dispatchIntent(intent);
		}

	}

	@Override
	protected void initView() {
		// The registered ids are the success and failure ids used by the requests in this
		// activity.
		App.getInstance().registerActivityEvents(this,
				302, 303,
				312, 313,
				298, 299,
				304, 305,
				306, 307,
				332, 333,
				334, 335,
				336, 337,
				338, 339,
				314, 315);
	}

	@Override
	protected void release() {
		App.getInstance().unregisterActivity(this);
	}




	@Override
	public void onAdapterItemClick(View view, int position) {
		// The adapter position doubles as the catalog value passed to the reply screen.
		PostComment replye = commentAdapter.getItemAt(position);
		if (replye != null) {
			openReply(postId, position, replye.getCreatorId(), replye.getNickName(), replye);
		}
	}


	@Override
	public void onAdapterItemClickTwo(View view, int position) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back: {
				finish();
				break;
			}
			case R.id.tv_tool: {
				toggleMenu();
				break;
			}
			case R.id.tv_operation_share: {
				share();
				break;
			}
			case R.id.tv_reply_input:
				// Replying to the post needs a login and a loaded post; -1 marks a reply to the
				// post itself, addressed to its author.
				if (checkLogin(true) && post != null)
					openReply(postId, -1, post.getCreatorId(), post.getNickName(), null);
				break;
			case R.id.iv_like:
				toggleLike();
				break;
			case R.id.tv_operation_top:
				toggleStick();
				break;
			case R.id.tv_operation_digest:
				toggleEssence();
				break;
			case R.id.tv_operation_delete:
				// Deleting needs a login before the confirm dialog shows.
				if (checkLogin(true)) {
					confirmDelete();
				}
				break;
			case R.id.ll_like_count: {
				// The liked-by screen receives only the post ID.
				Intent intent = new Intent(context, PostLikeUserActivity.class);
				intent.putExtra("intent_id", postId);
				startActivity(intent);
				break;
			}
			case R.id.tv_operation_report:
				reportPost();
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_post_detail);

		// The order matters: views and header first, then the adapters, then readPostId, because
		// the results bind into those adapters.
		initViews();
		initHeader();
		initLikeList();
		initReplyList();

		readPostId(savedInstanceState);
		//ListView滚动监听事件
		listView.setOnScrollListener(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes readPostId read the new Intent, and resetting pageIndex makes the load
		// fetch the full detail; a null bundle forces the Intent path.
		setIntent(intent);
		pageIndex = 0;
		readPostId(null);
	}


	@Override
	protected void onPause() {
		super.onPause();

		// Paired with MobclickAgent.onResume in onResume so the analytics session covers the time
		// on screen.
		MobclickAgent.onPause(this);
	}

	@Override
	public void onPhotoItemClick(ArrayList<String> photos, View v, int position) {
		// Opens the viewer on a comment's photos at the tapped position, marked as remote images.
		Intent intent = new Intent(context, PhotoDetailActivity.class);
		intent.putStringArrayListExtra("list", photos);
		intent.putExtra("currentIndex", position);
		intent.putExtra("isRemote", true);
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();

		MobclickAgent.onResume(this);
	}


	/**
	 * 分享
	 */
	public void share(){
		// Sharing needs a loaded post; the first photo's full URL is the share image when there is
		// one, otherwise null, and the link is built from the post ID.
		if(post!=null){
			SharePopupWindow sharePopupWindow = new SharePopupWindow(context);
			sharePopupWindow.setChannels("1,2,3");
			String photo = null;
			if(post.getPostPhotos() != null && post.getPostPhotos().size() > 0) {
				photo = ((PostDetailPhoto) post.getPostPhotos().get(0)).getFullUrl();
			}

			sharePopupWindow.setShareContent("",  "『帖子』 " + post.getTitle(), photo, "http://www.forum.example/#!/thread?id=" + post.getId());
			sharePopupWindow.showAtLocation(getWindow().getDecorView(),
					Gravity.BOTTOM, 0, 0);
		}
	}
}
