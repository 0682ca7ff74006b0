/*
 * Shows one feed post with its comment list: the post is bound into a list header view and
 * comments fill a paged adapter below it. Feed detail, comment creation, delete and report go out
 * as dispatched intents, and their results come back to onDataReceived as the numeric notice codes
 * those intents carry. Follow, unfollow and like use subscribed requests whose callbacks update
 * the feed object and header directly. Picking a comment stores a reply target in parentCommentId,
 * replyToUserId and replyToNickName; submitComment sends that target and onCommentPosted resets
 * it. onCreate builds the views, header and adapter before readIntentArguments sets feedId and
 * calls reload, because showFeed and showComments write into all of them.
 */
package com.pelmetro.app.ui.feed;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.pelmetro.app.R;
import com.pelmetro.app.adapter.FeedCommentAdapter;
import com.pelmetro.app.base.BaseActivity;
import com.pelmetro.app.core.App;
import com.pelmetro.app.entity.Feed;
import com.pelmetro.app.entity.FeedComment;
import com.pelmetro.app.entity.User;
import com.pelmetro.app.listener.IItemClickListener;
import com.pelmetro.app.listener.IPhotoClickListener;
import com.pelmetro.app.logic.FeedLogic;
import com.pelmetro.app.logic.FeedRequests;
import com.pelmetro.app.logic.UserLogic;
import com.pelmetro.app.net.ResultSubscriber;
import com.pelmetro.app.ui.common.PhotoDetailActivity;
import com.pelmetro.app.ui.video.PreviewPlayerActivity;
import com.pelmetro.app.utils.DialogUtils;
import com.pelmetro.app.utils.DateUtils;
import com.pelmetro.app.utils.HtmlUtils;
import com.pelmetro.app.utils.LayoutUtils;
import com.pelmetro.app.utils.LocationUtils;
import com.pelmetro.app.utils.LogUtils;
import com.pelmetro.app.utils.MiscUtils;
import com.pelmetro.app.utils.RoundedCornersTransformation;
import com.pelmetro.app.utils.StringUtils;
import com.pelmetro.app.utils.ToastUtils;
import com.pelmetro.app.widget.FeedAvatarView;
import com.pelmetro.app.widget.MyURLSpan;
import com.pelmetro.app.widget.NineGridImageView.NineGridImageView;
import com.pelmetro.app.widget.NineGridImageView.NineGridImageViewAdapter;
import com.pelmetro.app.widget.SharePopupWindow;
import com.pelmetro.app.widget.emoji.ChatBoxFragment;
import com.pelmetro.app.widget.emoji.listener.ChatBoxListener;
import com.pelmetro.app.widget.emoji.EmojiUtils.EmojiSpanner;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * List row taps, adapter item callbacks, grid photo taps and the chat box send button all arrive
 * through the implemented listener interfaces. View clicks registered with
 * setOnClickListener(this) all go through the single onClick switch.
 */
public class FeedDetailActivity extends BaseActivity implements AdapterView.OnItemClickListener,
    IItemClickListener, IPhotoClickListener, ChatBoxListener {
    /**
     * 动态ID
     */
    private long           feedId;
    /**
     * 动态对象
     */
    private Feed           feed;
    /**
     * 页面内容
     */
    private View           pageContentView;
    /**
     * 列表
     */
    private ListView       feedListView;
    /**
     * 评论列表
     */
    private FeedCommentAdapter commentAdapter;
    /**
     * 列表头部
     */
    private View           headerView;
    /**
     * 当前位置
     */
    private LatLng         latLng;
    /**
     * 进度
     */
    private PopupWindow    progressPopup;
    //头像
    FeedAvatarView         avatarView;
    //关注
    ImageView              followButton;
    //内容
    TextView               contentText;
    View                   imagesLayout;

    /**
     * Shown only for non-video posts with more than one image URL. Its adapter,
     * imageClickListener, loads each cell and opens the photo viewer.
     */
    NineGridImageView<String> imagesGrid;

    /**
     * Shows either a video cover or the only image of a post. setImageSize gives it its size, and
     * its click target depends on which of those two cases bindFeed picked.
     */
    ImageView              singleImage;
    //播放按钮
    ImageView              playButton;
    /**
     * Holds the post address and the distance from the current location, and is hidden when both
     * are blank.
     */
    TextView               locationText;

    View                   likeCommentLayout;
    //点赞数量
    View                   likeCountLayout;
    //点赞数量内容
    TextView               likeCountText;
    View                   commentCountLayout;
    /**
     * Set from the feed in bindFeed and raised by one in onCommentPosted without a reload, so it
     * can differ from the server count until the feed is loaded again.
     */
    TextView               commentCountText;
    //底部评论
    private ChatBoxFragment chatBoxFragment   = new ChatBoxFragment();
    //更多菜单
    private View           menuView;
    //更多菜单
    private PopupWindow          menuPopup;
    /**
     * Zero means a top-level comment. selectComment sets this together with the two fields below,
     * and onCommentPosted clears all three.
     */
    private long           parentCommentId    = 0;
    private long           replyToUserId      = 0;
    /**
     * Used only to build the "回复：" hint in the input box.
     */
    private String         replyToNickName    = "";
    private LinearLayout   headerLayout;

    /**
     * 举报选项
     */
    private String         reportReasons[]    = new String[]{"侵权", "广告", "政治有害",
                                                        "淫秽、暴力、恐吓、赌博、诈骗", "其他"};

    /**
     * Refreshes the like count and swaps the left drawable between the pressed and normal like
     * icons based on feed.isLiked. It is called from bindFeed and after a successful like, and
     * does nothing while feed is still null.
     */
    @TargetApi(16)
    private void updateLikeView() {
        if (feed != null) {
            likeCountText.setText(feed.getLikeCount() + "");
            if (feed.isLiked()) {
                likeCountText.setCompoundDrawablesWithIntrinsicBounds
                        (getResources().getDrawable(R.mipmap
                                .ic_selection_feed_like_pressed), null, null, null);

            } else {
                likeCountText.setCompoundDrawablesWithIntrinsicBounds
                        (getResources().getDrawable(R.mipmap
                                .ic_selection_feed_like), null, null, null);
            }
        }
    }

    /**
     * Each call returns a new listener that closes the chat input whenever the content area or the
     * list is touched.
     */
    private View.OnTouchListener createHideInputListener() {
        return new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                chatBoxFragment.hideInput();

                // Returning false leaves the touch unconsumed, so scrolling and clicks still reach
                // the touched view after the input is hidden.
                return false;
            }
        };
    }

    /**
     * @param userId 用户id
     */
    private void followUser(long userId) {
        // The subscription joins the others in subscriptions. On success, feed is marked followed
        // and the icon swaps. Both callbacks read feed and followButton when they run, not when
        // the request starts.
        subscriptions.add(FeedRequests.applyFriend(userId).subscribe(new ResultSubscriber() {

            @Override
            public void onSuccess(Object result) {
                // The result is cast to String and passed on, but the handler only shows a toast
                // and updates local state.
                handleFollowResult((String) result);
            }

            public void handleFollowResult(String result) {
                ToastUtils.show(context, "关注成功");
                feed.setFollowed(true);
                setFollowIcon(true, followButton);
            }

            @Override
            public void onFailed(Throwable e) {
                ToastUtils.show(context, "关注失败");
            }
        }));
    }

    /**
     * @param bundle bundle初始化
     */
    private void readIntentArguments(Bundle bundle) {
        // Saved state is used only when it holds a nonzero "intent_id"; otherwise the id comes
        // from the current intent, defaulting to 0. For example, a restored bundle with id 42
        // gives 42, while a null bundle (first launch or onNewIntent) reads the intent extra.
        if (bundle == null || bundle.getLong("intent_id", 0) == 0) {
            feedId = getIntent().getLongExtra("intent_id", 0);
        } else {
            feedId = bundle.getLong("intent_id");
        }

        // Runs after feedId is assigned, so the reload works from the id just read.
        reload(false);
    }

    /**
     * Fits an image into a square box two thirds of the width from calcItemWidth(90, 1), using the
     * width and height-to-width rate parsed from the URL.
     */
    private void setImageSize(ImageView view, String url) {
        int itemWidth = LayoutUtils.calcItemWidth(90, 1);
        int maxImageWidth = itemWidth * 2 / 3;
        int maxImageHeight = itemWidth * 2 / 3;

        Map<String, Double> imageSize = StringUtils.parseSizeRate(url);
        double w = imageSize.get("w");
        double h = imageSize.get("h");
        double rate = imageSize.get("rate");

        int width = maxImageWidth;
        int height = maxImageHeight;

        // The natural width is used unless it exceeds the box. Height then follows from width
        // times rate.
        if (w > maxImageWidth) {
            width = maxImageWidth;
        } else {
            width = (int) w;
        }

        height = (int) (width * rate);
        // A tall image is limited by height instead. With a 600 box, width 800 and rate 1.5, width
        // becomes 600 and height 900. Since 900 is over 600, width drops to 600 / 1.5 = 400 and
        // height to 600. With width 300 and rate 0.5, the result is 300 by 150.
        if (height > maxImageHeight) {
            width = (int) (maxImageHeight / rate);
            height = maxImageHeight;
        }

        LayoutUtils.setLayoutSize(view, width, height);
    }

    /**
     * A followed user shows the remove icon, and anyone else shows the add icon. The tap in
     * onClick toggles between the two requests.
     */
    private void setFollowIcon(boolean isFollowed, ImageView followIcon) {
        if (isFollowed) {
            followIcon.setImageResource(R.mipmap.ic_friend_less);
        } else {
            followIcon.setImageResource(R.mipmap.ic_friend_add);
        }
    }

    /**
     * @param userId 用户id
     */
    private void unfollowUser(long userId) {
        // This mirrors followUser: it runs cancelFriend, then marks feed as not followed and swaps
        // the icon back on success.
        subscriptions.add(FeedRequests.cancelFriend(userId).subscribe(new ResultSubscriber() {

            @Override
            public void onSuccess(Object result) {
                handleUnfollowResult((String) result);
            }

            public void handleUnfollowResult(String result) {
                ToastUtils.show(context, "取消关注成功");
                feed.setFollowed(false);
                setFollowIcon(false, followButton);
            }

            @Override
            public void onFailed(Throwable e) {
                ToastUtils.show(context, "取消关注失败");
            }
        }));
    }

    /**
     * Handles notice 182. The same bundle carries the post under "data_object" and a comment page
     * under "data_list", so each successful detail load, including later pages, rebinds the header
     * and then passes the comments to showComments.
     */
    private void showFeed(Bundle data) {
        emptyLayout.setErrorType(4);
        feed = (Feed) data.getParcelable("data_object");

        if (feed != null) {
            LogUtils.logInfo("app", "getUserId=" + feed.getUserId() + ",loginId" +
                "=" + App.getInstance().getLoginUid());
            // Ownership is decided by comparing the login uid with the post's user id. An owner
            // gets only the delete entry, and everyone else gets only report. initMenu hides both,
            // so the click listener is attached here for whichever entry becomes visible.
            if (checkLogin(false) && App.getInstance().getLoginUid() ==
                feed.getUserId()) {
                // 显示删除按钮
                menuView.findViewById(R.id.tv_operation_delete).setVisibility(View.VISIBLE);
                menuView.findViewById(R.id.tv_operation_report).setVisibility(View.GONE);
                menuView.findViewById(R.id.tv_operation_delete).setOnClickListener(this);
            } else {
                menuView.findViewById(R.id.tv_operation_delete).setVisibility(View.GONE);
                menuView.findViewById(R.id.tv_operation_report).setVisibility(View.VISIBLE);
                menuView.findViewById(R.id.tv_operation_report).setOnClickListener(this);
            }

            bindFeed();
            showComments(data);
        }
    }

    /**
     * @param content 评论内容
     */
    private void submitComment(Editable content) {
        // Login is required and blank input is rejected with a toast. The loading popup is kept in
        // progressPopup so the handlers for 186 and 187 can dismiss it. The current reply target
        // goes out with the trimmed text, with zeros for a top-level comment.
        if (checkLogin(true)) {
            if (StringUtils.isBlank(content)) {
                ToastUtils.showWithDuration(context, "请输入评论内容", Toast.LENGTH_SHORT);
                return;
            }

            progressPopup = MiscUtils.showLoadingPopup(context, "正在提交", pageContentView);

            Intent intent = new Intent(FeedLogic.actionCreateFeedComment);
            intent.putExtra("intent_id", feedId);
            intent.putExtra("intent_parent_id", parentCommentId);
            intent.putExtra("intent_reply_to_user_id", replyToUserId);
            intent.putExtra("intent_content", content.toString().trim());
            dispatchIntent(intent);
        }
    }

    /**
     * Merges one page of comments into the adapter and sets its footer state. A missing list is
     * treated as empty.
     */
    private void showComments(Bundle data) {
        finishRefresh();
        List<FeedComment> comments = data.getParcelableArrayList("data_list");
        if (comments == null) {
            comments = new ArrayList<>();
        }

        // Page 0 replaces whatever the adapter held. Later pages append to it.
        if (pageIndex == 0) {
            commentAdapter.clearData();
        }

        // 去掉已在列表中的评论
        if (comments != null && comments.size() > 0) {
            // Drops comments the adapter already holds. After a removal, i steps back so the item
            // that shifted into the same index is checked. For example, with [a, b, c] and b
            // already shown, b is removed at i = 1, i returns to 0, and the loop then checks c at
            // index 1.
            for (int i = 0; i < comments.size(); ++i) {
                boolean inList = commentAdapter.containsComment(commentAdapter.getItems(), comments
                    .get(i));

                if (inList) {
                    comments.remove(i);
                    --i;
                }
            }
        }

        // This local variable is only the state passed to the adapter; it is separate from the
        // refreshState field that onScrollStateChange checks. State 0 means nothing at all to
        // show, 2 means a page shorter than getPageSize, and 1 means anything else. For example,
        // with a page size of 10, 4 new comments give state 2, while 10 give state 1.
        int refreshState = 1;

        if (commentAdapter.getCount() + comments.size() == 0) {
            refreshState = 0;
        } else if (comments.size() == 0 || comments.size() < getPageSize()) {
            refreshState = 2;
            commentAdapter.notifyDataSetChanged();
        }

        commentAdapter.setState(refreshState);

        commentAdapter.addData(comments);

        // When the adapter reports exactly one item after adding, the state is forced back to 0.
        if (commentAdapter.getCount() == 1) {
            commentAdapter.setState(0);
            commentAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Handles notice 186. The returned comment is filled with the logged-in user's id, avatar,
     * gender and nickname so the new row shows its author immediately. It is inserted at the top
     * and the comment count is raised locally.
     */
    private void onCommentPosted(Bundle data) {
        if (progressPopup != null) {
            progressPopup.dismiss();
        }

        FeedComment comment = (FeedComment) data.getParcelable("data_object");
        User loginUser = App.getInstance().loadUser();

        // If the comment or the login user is missing, nothing is added, but the success toast
        // below still shows and the reply target is still reset.
        if (comment != null && loginUser != null) {
            comment.setCreatorId(loginUser.getId());
            comment.setAvatarImg(loginUser.getAvatarImg());
            comment.setGender(loginUser.getGender());
            comment.setNickName(loginUser.getNickName());

            commentAdapter.addItem(0, comment);
            chatBoxFragment.clearInput();

            feed.setCommentCount(feed.getCommentCount() + 1);
            commentCountText.setText("" + feed.getCommentCount());
        }

        ToastUtils.show(context, "评论发表成功");

        // The reply target and the box's "回复：" hint are cleared only after success. After a
        // failure, the same reply target stays set, so the user can send again.
        parentCommentId = 0;
        replyToUserId = 0;
        replyToNickName = "";
        chatBoxFragment.getInputEditText().setHint(null);
    }

    /**
     * Handles notice 187 by closing the popup and showing a toast. clearInput runs only on
     * success, so the typed text stays in the box for another send.
     */
    private void onCommentFailed(Bundle data) {
        if (progressPopup != null) {
            progressPopup.dismiss();
        }

        ToastUtils.show(context, "评论发表失败");
    }

    /**
     * The popup is 80 dp wide and wraps its content height. It is focusable and touchable outside
     * with a transparent background, so a tap elsewhere closes it. The popupHeight argument is not
     * used.
     */
    private void initMenu(int popupHeight) {
        menuView = LayoutInflater.from(context).inflate(R.layout.menu_feed_operation, null);
        menuPopup = new PopupWindow
                (menuView, MiscUtils.dpToPx(context, 80.0F), ViewGroup
                        .LayoutParams.WRAP_CONTENT);

        menuPopup.setFocusable(true);
        menuPopup.setOutsideTouchable(true);
        menuPopup.setBackgroundDrawable(getResources().getDrawable(R.color
                .transparent));

        menuPopup.update();

        // Delete and report start hidden until showFeed knows who owns the post, while share is
        // wired up here and always available.
        menuView.findViewById(R.id.tv_operation_delete).setVisibility(View.GONE);
        menuView.findViewById(R.id.tv_operation_report).setVisibility(View.GONE);
        menuView.findViewById(R.id.tv_operation_share).setOnClickListener(this);
    }

    /**
     * @param reasonIndex 举报原因
     */
    private void sendReport(int reasonIndex) {
        // reasonIndex is the choice position from showReportDialog and indexes reportReasons, so
        // the reason text itself is sent, along with type 1 and the feed id. Notices 450 and 451
        // report the result in onDataReceived.
        if (feed != null) {
            Intent intent = new Intent(UserLogic.actionAddReport);
            intent.putExtra("intent_type", 1);
            intent.putExtra("intent_item_id", feed.getId());
            intent.putExtra("intent_content", reportReasons[reasonIndex]);
            intent.putExtra("intent_notice_id_success", 450);
            intent.putExtra("intent_notice_id_failed", 451);
            dispatchIntent(intent);
        }
    }

    /**
     * Sets up the title, back button, refresh and empty layouts, adds the chat box fragment to its
     * container, and attaches input-hiding touch listeners to the content and list. initToolbar
     * creates menuView here, which showFeed relies on later.
     */
    private void initViews() {
        feedListView = (ListView) findViewById(R.id.listview);
        pageContentView = findViewById(R.id.rl_page_content);

        setTitleText(R.id.tv_title, "动态详情", R.color.text_header);
        initClickView(R.id.btn_back);

        setListView(feedListView);
        initRefreshLayout(R.id.swiperefreshlayout);
        initEmptyLayout(R.id.error_layout);

        getSupportFragmentManager().beginTransaction().replace(R.id.chat_box_container, chatBoxFragment)
            .commit();

        pageContentView.setOnTouchListener(createHideInputListener());
        listView.setOnTouchListener(createHideInputListener());

        initToolbar();

        headerLayout = (LinearLayout) findViewById(R.id.header_layout);
    }

    private void initToolbar() {
        initMenu(0);
        setActionBackground(R.id.tv_tool, getResources().getDrawable(R.mipmap
                .ic_header_more));
    }

    /**
     * Toggles the menu. It drops below the toolbar action view, shifted 41 dp left and 2 px down,
     * and a second tap closes it.
     */
    private void toggleMenu() {
        if (!menuPopup.isShowing()) {
            int offsetX = MiscUtils.dpToPx(context, 41.0F);
            menuPopup.showAsDropDown(actionView, -offsetX, 2);
        } else {
            menuPopup.dismiss();
        }
    }

    /**
     * Inflates the post layout and adds it as a list header before initCommentAdapter sets the
     * adapter; older Android versions require header views to be added before setAdapter. The
     * widget fields are then looked up for bindFeed.
     */
    private void initFeedHeader() {
        headerView = LayoutInflater.from(context).inflate(R.layout.item_feed, null);
        listView.addHeaderView(headerView);

        avatarView = (FeedAvatarView) findViewById(R.id.avatar_view);
        followButton = (ImageView) findViewById(R.id.iv_follow);
        contentText = (TextView) findViewById(R.id.tv_content);
        imagesLayout = findViewById(R.id.rl_images);
        imagesGrid = (NineGridImageView<String>) findViewById(R.id.ngl_images);
        imagesGrid.setAdapter(imageClickListener);
        singleImage = (ImageView) findViewById(R.id.iv_image);
        playButton = (ImageView) findViewById(R.id.iv_play);
        locationText = (TextView) findViewById(R.id.tv_location);

        likeCommentLayout = findViewById(R.id.ll_like_comment);
        likeCountLayout = findViewById(R.id.rl_like_count);
        likeCountText = (TextView) findViewById(R.id.tv_like_count);
        commentCountLayout = findViewById(R.id.rl_comment_count);
        commentCountText = (TextView) findViewById(R.id.tv_comment_count);

        // Like and follow taps both go to onClick; the image and play listeners are set later in
        // bindFeed, depending on the post type.
        likeCountLayout.setOnClickListener(this);
        followButton.setOnClickListener(this);
    }

    /**
     * Closes the menu first so it does not stay above the dialog. Confirming starts deleteFeed and
     * then dismisses the dialog.
     */
    private void confirmDelete() {
        if (menuPopup != null) {
            menuPopup.dismiss();
        }

        DialogUtils.showConfirmDialog(context, "确定要删除该动态吗？", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteFeed();
                dialog.dismiss();
            }
        }).create()
            .show();
    }

    /**
     * The dialog's chosen index goes to sendReport.
     */
    private void showReportDialog() {
        if (menuPopup != null) {
            menuPopup.dismiss();
        }

        DialogUtils.showChoiceDialog(context, "请选择举报类型:", reportReasons, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendReport(which);
            }
        }).create()
            .show();
    }

    /**
     * Sends the delete request for feedId and shows a loading popup. Notices 192 and 193 close the
     * popup and report the result.
     */
    private void deleteFeed() {

        progressPopup = MiscUtils.showLoadingPopup(context, "正在提交...", pageContentView);

        Intent intent = new Intent(FeedLogic.actionFeedDelete);
        intent.putExtra("intent_id", feedId);
        intent.putExtra("intent_notice_id_success", 192);
        intent.putExtra("intent_notice_id_failed", 193);
        dispatchIntent(intent);
    }

    /**
     * A second call reuses the existing adapter. The first call creates it and registers this
     * activity as the item click listener. If isRefreshable is true, it also sets the empty layout
     * and resets refreshState to 0, which lets onScrollStateChange load more. A saved
     * lastErrorState other than -1 overrides the empty layout type.
     */
    private void initCommentAdapter() {
        if (commentAdapter != null) {
            listView.setAdapter(commentAdapter);
            emptyLayout.setErrorType(4);
        } else {
            commentAdapter = new FeedCommentAdapter(context);
            listView.setAdapter(commentAdapter);
            commentAdapter.setItemClickListener(this);
            commentAdapter.setNoDataText(R.string.error_view_no_reply_data);

            if (isRefreshable()) {
                emptyLayout.setErrorType(2);
                refreshState = 0;
            } else {
                emptyLayout.setErrorType(4);
            }
        }

        this.listView.setOnItemClickListener(this);

        if (lastErrorState != -1) {
            emptyLayout.setErrorType(lastErrorState);
        }
    }

    /**
     * Drives the multi-image grid: each cell is loaded with Glide, and a tap opens
     * PhotoDetailActivity at the tapped index with the full URL list.
     */
    private NineGridImageViewAdapter<String> imageClickListener = new NineGridImageViewAdapter<String>() {

        @Override
        protected ImageView generateImageView(Context context) {
            return super.generateImageView(context);
        }

        @Override
        protected void onItemImageClick(Context context, ImageView imageView, int index, List<String> list) {
            Intent intent = new Intent(context, PhotoDetailActivity.class);
            // The cast expects the grid to hand over an ArrayList, since putStringArrayListExtra
            // accepts only that type.
            intent.putStringArrayListExtra("list", (ArrayList<String>) list);
            intent.putExtra("isRemote", true);
            intent.putExtra("currentIndex", index);
            context.startActivity(intent);
        }

        @Override
        protected void onDisplayImage(Context context, ImageView imageView, String url) {
            // CenterCrop fills the cell first, and rounding by 2 is applied to the cropped bitmap,
            // so the order of the two transformations matters.
            Glide.with(context)
                .load(url)
                .transform(new BitmapTransformation[]{
                                new CenterCrop(context),
                                new RoundedCornersTransformation(context, 2)
                        }
                ).crossFade().placeholder(R.mipmap.bg_no_pic_1_1).into(imageView);
        }
    };

    /**
     * Writes every header widget from feed. It runs on each 182 notice, so it resets visibility
     * itself instead of relying on what earlier calls left behind.
     */
    private void bindFeed() {
        // 头像
        avatarView.setUserName(feed.getNickName());
        avatarView.setGender(feed.getGender());
        avatarView.setAvatarUrl(feed.getAvatarImg());
        avatarView.setTargetUserId(feed.getUserId());
        String timeString = DateUtils.formatRelativeTime(feed.getCreateTime());
        avatarView.setTime(timeString);

        // 关注
        if (App.getInstance().isLoggedIn() && feed.getUserId() == App.getInstance()
            .getLoginUid()) {
            // The follow button is hidden on the user's own post; setFollowIcon still runs so the
            // icon matches isFollowed.
            followButton.setVisibility(View.GONE);
        } else {
            followButton.setVisibility(View.VISIBLE);
        }

        setFollowIcon(feed.isFollowed(), followButton);

        // 内容
        if (StringUtils.isBlank(feed.getContent())) {
            contentText.setVisibility(View.GONE);
        } else {
            contentText.setVisibility(View.VISIBLE);

            // Content is parsed as HTML, emoji spans are added, and URL spans are then replaced in
            // the shown text, in that order.
            Spanned span = HtmlUtils.fromHtml(feed.getContent());
            Spannable spannable = EmojiSpanner.toEmojiSpannable(contentText.getResources(), span);

            contentText.setText(spannable);
            MyURLSpan.replaceUrlSpans(contentText, spannable);
        }

        // All media views start hidden; the branches below show only what the post type needs.
        singleImage.setVisibility(View.GONE);
        playButton.setVisibility(View.GONE);

        imagesGrid.setVisibility(View.GONE);

        // 图片/视频封面
        final List<String> imageUrls = feed.getImgUrls();

        // Content type 2 is treated as video. The first image URL becomes the cover with a play
        // button, and taps on either reach onClick, which opens the player with the video URL.
        // Without an image URL, a video post shows no media.
        if (feed.getContentType() == 2) {   // 视频
            if (imageUrls != null && imageUrls.size() > 0) {
                singleImage.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.VISIBLE);

                setImageSize(singleImage, imageUrls.get(0));
                Glide.with(context)
                    .load(imageUrls.get(0))
                    .transform(new BitmapTransformation[]{
                                    new CenterCrop(context),
                                    new RoundedCornersTransformation(context, 2)
                            }
                    )
                    .centerCrop().crossFade().placeholder(R.mipmap.bg_no_pic_1_1).into(singleImage);
                singleImage.setOnClickListener(this);
                playButton.setOnClickListener(this);
            }
        } else {
            if (imageUrls != null) {

                // Posts of other types with several URLs use the grid, and those with exactly one
                // use singleImage. An empty or null list shows nothing.
                if (imageUrls.size() > 1) {
                    imagesGrid.setVisibility(View.VISIBLE);
                    imagesGrid.setImagesData(imageUrls);
                } else if (imageUrls.size() == 1) {
                    singleImage.setVisibility(View.VISIBLE);

                    setImageSize(singleImage, imageUrls.get(0));

                    Glide.with(context)
                        .load(imageUrls.get(0))
                        .transform(new BitmapTransformation[]{
                                        new CenterCrop(context),
                                        new RoundedCornersTransformation(context, 2)
                                }
                        ).crossFade().placeholder(R.mipmap.bg_no_pic_1_1).into(singleImage);

                    // This listener replaces any this-listener from a previous bind, so a
                    // single-image tap opens the photo viewer, not the player. It captures the
                    // final imageUrls list.
                    singleImage.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            ArrayList<String> urls = new ArrayList<>();
                            urls.add(imageUrls.get(0));
                            Intent intent = new Intent(context, PhotoDetailActivity.class);
                            intent.putStringArrayListExtra("list", urls);
                            intent.putExtra("isRemote", true);
                            context.startActivity(intent);
                        }
                    });
                }
            }
        }

        // 地址
        String distanceString = LocationUtils.formatDistance(latLng, feed.getLocationBaiduLat()
            , feed.getLocationBaiduLng());
        // The distance is measured from latLng, which stays null when onCreate had no usable fix.
        // An address "A" and distance "1.2km" give "A  1.2km", and either part alone is shown
        // without the separator.
        String locationString = "";

        if (!StringUtils.isBlank(feed.getAddress())) {
            locationString = feed.getAddress() + "  ";
        }

        if (!StringUtils.isBlank(distanceString)) {
            locationString += distanceString;
        }

        if (!StringUtils.isBlank(locationString)) {
            locationText.setText(locationString);
            locationText.setVisibility(View.VISIBLE);
        } else {
            locationText.setVisibility(View.GONE);
        }

        // 点赞评论
        commentCountText.setText("" + feed.getCommentCount());
        updateLikeView();
    }

    @Override
    public void onSendClick(Editable text) {
        submitComment(text);
    }

    /**
     * Starts loading the next comment page when the list's footer is the last visible row.
     */
    @Override
    protected void onScrollStateChange(AbsListView view, int scrollState) {
        // 正在刷新或加载更多时不处理
        if (commentAdapter == null || commentAdapter.getCount() == 0 || refreshState == 2
            || refreshState == 1) {
            // Nothing happens while the list is empty or a load is running, meaning refreshState
            // is 1 or 2.
            return;
        }

        boolean needLoadMore = false;

        // getPositionForView can fail when the footer is not attached. The exception is swallowed,
        // so needLoadMore stays false and no page loads.
        try {
            int pos = view.getPositionForView(commentAdapter.getFooterView());
            if (pos == view.getLastVisiblePosition()) {
                needLoadMore = true;
            }
        } catch (Exception e) {

        }

        // A load also needs adapter state 1 or 5. Setting refreshState to 2 makes the guard above
        // ignore further scroll events until it changes.
        if (refreshState == 0 && needLoadMore && (commentAdapter.getState() == 1
            || commentAdapter.getState() == 5)) {
            ++pageIndex;
            refreshState = 2;

            // reload works with the incremented pageIndex; if notice 183 comes back, pageIndex
            // steps back so the same page is requested next time.
            reload(false);
            commentAdapter.setFooterViewLoading();
        }
    }

    /**
     * Stores the comment as the reply target, tags the input box with it, shows a "回复：nickname"
     * hint and opens the input. The next submitComment sends this target.
     */
    public void selectComment(FeedComment comment) {
        parentCommentId = comment.getId();
        replyToUserId = comment.getCreatorId();
        replyToNickName = comment.getNickName();

        chatBoxFragment.getInputEditText()
            .setTag(comment);
        chatBoxFragment.getInputEditText()
            .setHint("回复：" + replyToNickName);
        chatBoxFragment.showInput();
    }

    @Override
    protected void onDataReceived(int action, Bundle data) {
        switch (action) {
            case 182:
                showFeed(data);
                break;

            // A failed load undoes the page step made in onScrollStateChange, but never goes below
            // 0.
            case 183:
                finishRefresh();
                if (pageIndex > 0) {
                    --pageIndex;
                }
                break;

            case 184:
                showComments(data);
                break;

            case 185:
                finishRefresh();
                break;

            case 186:
                onCommentPosted(data);
                break;

            case 187:
                onCommentFailed(data);
                break;

            case 192:
                ToastUtils.show(context, "删除成功");
                if (progressPopup != null) {
                    progressPopup.dismiss();
                }
                // After a delete, opens FeedCommunityActivity with intent_value 1 and closes this
                // screen, since the post no longer exists.
                Intent intent = new Intent(context, FeedCommunityActivity.class);
                intent.putExtra("intent_value", 1);
                startActivity(intent);
                finish();
                break;

            case 193:
                ToastUtils.show(context, "删除失败");
                if (progressPopup != null) {
                    progressPopup.dismiss();
                }
                break;

            case 450:
                ToastUtils.show(context, "您举报的内容已转交相关部门处理 感谢您的参与！");
                break;

            case 451:
                ToastUtils.show(context, "举报失败");
                break;

            default:
                break;
        }
    }

    @Override
    protected void onRefreshStart() {
        String action = FeedLogic.actionFeedDetail;
        Intent intent = new Intent(action);
        intent.putExtra("intent_id", feedId);
        intent.putExtra("intent_page_index", pageIndex);
        intent.putExtra("intent_page_size", getPageSize());
        intent.putExtra("intent_notice_id_success", 182);
        intent.putExtra("intent_notice_id_failed", 183);
        dispatchIntent(intent);
    }

    @Override
    protected void initView() {
        // Registers for the notice codes this screen listens to. release unregisters them, so the
        // two calls come as a pair.
        App.getInstance().registerActivityEvents(this, 182, 183, 184, 185, 186, 187, 188,
            189, 192, 193, 142, 143, 144, 145, 450, 451);
    }

    @Override
    protected void release() {
        App.getInstance().unregisterActivity(this);
    }

    @Override
    public void onAdapterItemClick(View view, int position) {
        FeedComment comment = null;

        if (commentAdapter.getCount() > position - 1) {
            comment = commentAdapter.getItemAt(position);
        }

        if (comment != null) {
            selectComment(comment);
        }
    }

    @Override
    public void onAdapterItemClickTwo(View view, int position) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;

            case R.id.tv_tool:
                toggleMenu();
                break;

            case R.id.iv_follow:
                // Follow, delete and report all require a login and a loaded feed.
                if (checkLogin(true) && feed != null) {
                    if (feed.isFollowed()) {
                        unfollowUser(feed.getUserId());
                    } else {
                        followUser(feed.getUserId());
                    }
                }

                break;

            case R.id.rl_like_count:
                likeFeed();
                break;

            case R.id.iv_image:
            case R.id.iv_play:
                // Only the video branch of bindFeed sets these two listeners to this, so feed is
                // already bound when this runs.
                startActivity(new Intent(context, PreviewPlayerActivity.class).putExtra("VideoPath", feed.getVideoUrl()));
                break;

            case R.id.tv_operation_delete:
                if (checkLogin(true) && feed != null) {
                    confirmDelete();
                }
                break;

            case R.id.tv_operation_share: // 分享
                shareFeed();
                break;

            case R.id.tv_operation_report:
                if (checkLogin(true) && feed != null) {
                    showReportDialog();
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_detail);

        // The last known location is kept only when both latitude and longitude are positive;
        // otherwise latLng stays null and no distance is shown.
        AMapLocation aMapLocation = App.getInstance().getLastLocation();

        if (aMapLocation != null) {
            double lat = aMapLocation.getLatitude();
            double lng = aMapLocation.getLongitude();

            if (lat > 0 && lng > 0) {
                try {
                    latLng = new LatLng(lat, lng);
                } catch (Exception e) {

                }
            }
        }

        initViews();
        initFeedHeader();
        initCommentAdapter();
        readIntentArguments(savedInstanceState);

        // Image loading pauses while the list scrolls or flings, and scroll events are forwarded
        // to this activity so onScrollStateChange still runs.
        listView.setOnScrollListener(new PauseOnScrollListener(App.getInstance().getImageLoader(), true, true, this));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list's adapter wraps the header, and addHeaderView without data gives the header a
        // null item, so a tap on the post header is ignored.
        FeedComment comment = (FeedComment) parent.getAdapter().getItem(position);
        if (comment != null) {
            selectComment(comment);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;

        // Back first closes an open chat panel, and only a second press goes on to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && chatBoxFragment.isPanelShown()) {
            chatBoxFragment.hideInput();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come first, so readIntentArguments reads the new extras. The null bundle
        // forces the intent path.
        setIntent(intent);
        readIntentArguments((Bundle) null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Each onPause call has a matching onResume call below for the analytics session.
        MobclickAgent.onPause(this);
    }

    @Override
    public void onPhotoItemClick(ArrayList<String> photos, View view, int position) {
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
     * 点赞
     */
    public void likeFeed() {
        // checkLogin(true) runs before the null check, so a login prompt may appear even before
        // the post loads.
        boolean checkLogin = checkLogin(true);

        if (feed != null) {
            if (!checkLogin) {
                ToastUtils.show(context, "登录后才能点赞！");
            } else if (feed.isLiked()) {
                ToastUtils.show(context, "你已经点过赞了！");
            } else {
                subscriptions.add(FeedRequests.likeFeed(feed.getId()).subscribe(new ResultSubscriber() {

                    @Override
                    public void onSuccess(Object result) {
                        handleLikeResult((String) result);
                    }

                    public void handleLikeResult(String result) {
                        feed.setIsLiked(true);
                        feed.setLikeCount(feed.getLikeCount() + 1);
                        updateLikeView();

                    }

                    @Override
                    public void onFailed(Throwable e) {
                        ToastUtils.show(App.getContext(), "点赞失败,请稍后重试");
                    }
                }));
            }
        }
    }

    public void shareFeed() {
        // The chat input closes first so it does not cover the share popup.
        if (chatBoxFragment != null) {
            chatBoxFragment.hideInput();
        }
        if (feed != null) {
            SharePopupWindow menuWindow = new SharePopupWindow(context);
            menuWindow.setChannels("1,2,3");

            // The first image URL, if any, is the share image, and an empty string is used
            // otherwise. The title is empty and the post content becomes the share text.
            String shareImgUrl = "";
            if (feed.getImgUrls() != null && feed.getImgUrls().size() > 0) {
                shareImgUrl = (String) feed.getImgUrls().get(0);
            }
            menuWindow.setShareContent("", feed.getContent(), shareImgUrl, "http://www.share"
                + ".example/#!/feed?id=" + feed.getId());
            // The popup is anchored to the bottom of the window's decor view.
            menuWindow.showAtLocation(FeedDetailActivity.this.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }
    }
}
