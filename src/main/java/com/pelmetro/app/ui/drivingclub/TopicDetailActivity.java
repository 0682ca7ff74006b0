/*
 * Shows one topic's header (title, post and visit counts, HTML description with emoji) above a
 * paged list of its posts. Loading runs in two steps: onRefreshStart asks for the topic by id or
 * title, its reply arrives as event 320, and only then does applyTopic request the first post
 * page, whose results come back as 328 or 329. pageIndex and refreshState, shared with the base
 * activity, gate paging so that one post request runs at a time and a failed page is rolled back.
 * Taps open a post, the reply composer, or a photo viewer.
 */
package com.pelmetro.app.ui.drivingclub;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmetro.app.R;
import com.pelmetro.app.adapter.PostTopicAdapter;
import com.pelmetro.app.base.BaseActivity;
import com.pelmetro.app.core.App;
import com.pelmetro.app.entity.Post;
import com.pelmetro.app.entity.Topic;
import com.pelmetro.app.listener.IPhotoClickListener;
import com.pelmetro.app.logic.DrivingClubLogic;
import com.pelmetro.app.ui.common.PhotoDetailActivity;
import com.pelmetro.app.utils.HtmlUtils;
import com.pelmetro.app.utils.StringUtils;
import com.pelmetro.app.widget.emoji.EmojiUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 话题详情页面，含帖子列表
 */
public class TopicDetailActivity extends BaseActivity implements AdapterView.OnItemClickListener, IPhotoClickListener {

    /**
     * UI
     */
    private View replyInputView;
    private ListView postListView;
    private TextView nameView;
    private TextView postCountView;
    private TextView visitCountView;
    private TextView descView;
    private ImageView coverImage;

    private View headerView;

    /**
     * 数据
     */
    private Topic topic;

    private long topicId;
    private String topicTitle;

    private PostTopicAdapter postAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_topic_detail);

        // Runs first because it hands postListView to the base class as listView, which initHeader
        // and setupAdapter then use.
        initViews();

        // The header is added before setupAdapter sets the adapter; on older Android versions
        // addHeaderView fails once an adapter is set.
        initHeader();

        setupAdapter();

        // Restored state wins over the launch intent; with no saved state the intent extras are
        // read instead.
        readIntentExtras(savedInstanceState);

        postListView.setOnScrollListener(this);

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

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // 让 getIntent() 返回新的 Intent
        setIntent(intent);
        // Passing null forces the new intent's extras to be read; a missing title keeps the
        // previous one, while a missing id resets topicId to 0.
        readIntentExtras(null);
    }

    @Override
    protected void onScrollStateChange(AbsListView view, int scrollState) {
        // Nothing to page until at least one post page is in the adapter.
        if (postAdapter == null || postAdapter.getCount() == 0) return;
        // A refreshState of 1 or 2 means a load is in progress, so no second page request is
        // started.
        if (refreshState == 2 || refreshState == 1) return;


        boolean scrollEnd = false;
        try {
            // The footer's position equals the last visible position only when the list is
            // scrolled to the bottom; any exception from the lookup counts as not at the end.
            if (view.getPositionForView(postAdapter.getFooterView()) == view
                    .getLastVisiblePosition())
                scrollEnd = true;
        } catch (Exception e) {
            scrollEnd = false;
        }

        if (refreshState == 0 && scrollEnd) {
            // States 1 and 5 allow another page; onPostsLoaded sets 2 when a short page signals
            // the end. For example, with a page size of 20, a page of 20 posts leaves state 1 and
            // reaching the footer asks for page index 1, while 7 posts set state 2 and paging
            // stops.
            if (postAdapter.getState() == 1 ||
                    postAdapter.getState() == 5) {
                pageIndex++;
                // Set before the request so further scroll events are ignored until refreshState
                // is back to 0.
                refreshState = 2;
                // Calls requestPosts directly rather than reload, because onRefreshStart here
                // fetches the topic detail, not a post page.
                requestPosts();
                postAdapter.setFooterViewLoading();
            }
        }
    }

    @Override
    protected void onDataReceived(int what, Bundle data) {
        switch (what) {

            case 320:
                // Topic detail arrived; applyTopic then starts the first post request.
                applyTopic(data);
                break;

            case 328:
                onPostsLoaded(data);
                break;

            case 329:
                // Post page failed: the index goes back to the last page that loaded, so the next
                // scroll retries the same page; posts already shown stay.
                finishRefresh();
                if (pageIndex > 0) {
                    pageIndex--;
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onRefreshStart() {
        // Asks for the topic by both id and title; the result comes back as event 320.
        Intent intent = new Intent(DrivingClubLogic.actionGetTopicDetail);
        intent.putExtra("intent_id", topicId);
        intent.putExtra("intent_title", topicTitle);
        dispatchIntent(intent);
    }

    @Override
    protected void initView() {
        // Of these codes, onDataReceived acts on 320, 328 and 329.
        App.getInstance().registerActivityEvents(this, 320, 321, 328, 329);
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

            case R.id.tv_reply_input:

                // checkLogin(true) gates posting; when it returns false nothing is opened.
                if (!checkLogin(true)) return;
                Intent intent = new Intent(context, PostCreateActivity.class);
                intent.putExtra("intent_topic_name", topicTitle);
                // Sends the topic's club id, or 0 while the topic has not loaded yet.
                intent.putExtra("intent_id", topic == null ? 0L : topic.getClubId());
                startActivity(intent);
                break;

            default:
                break;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // parent.getAdapter() is the ListView's wrapping adapter, whose positions count the
        // header, so the position maps to the right post; the header row yields its null data and
        // is skipped.
        Post post = (Post) parent.getAdapter().getItem(position);
        if (post == null) return;
        Intent intent = new Intent(context, PostDetailActivity.class);
        intent.putExtra("intent_id", post.getId());
        startActivity(intent);
    }

    private void readIntentExtras(Bundle savedInstanceState) {
        if (savedInstanceState != null) {

            if (savedInstanceState.containsKey("intent_id"))
                topicId = savedInstanceState.getLong("intent_id");
            if (savedInstanceState.containsKey("intent_title"))
                topicTitle = savedInstanceState.getString("intent_title");

        } else {

            // A missing id extra leaves topicId at 0; the title is only replaced when the extra is
            // present.
            topicId = getIntent().getLongExtra("intent_id", 0L);
            if (getIntent().hasExtra("intent_title"))
                topicTitle = getIntent().getStringExtra("intent_title");
        }

        // 只有ID或Title的时候需要加载话题信息
        if (topicId != 0 || !StringUtils.isBlank(topicTitle))
            reload(false);
    }

    /**
     * 使用话题数据
     *
     * @param data 话题数据
     */
    private void applyTopic(Bundle data) {
        emptyLayout.setErrorType(4);

        topic = data.getParcelable("data_object");
        if (topic != null) {
            // The server's id and title replace those from the intent, so a topic opened by title
            // alone pages its posts by the resolved id.
            topicId = topic.getId();
            topicTitle = topic.getTitle();
            bindTopicInfo();
            // Posts are requested only once a topic is present; a null topic leaves the list as it
            // was.
            requestPosts();
        }
    }

    /**
     * 帖子加载完毕的处理
     */
    private void onPostsLoaded(Bundle data) {
        finishRefresh();
        List<Post> posts = data.getParcelableArrayList("data_list");

        // Page 0 replaces the list; later pages append.
        if (pageIndex == 0)
            postAdapter.clearData();

        int state;
        // The state tells onScrollStateChange whether more pages exist: 0 when adapter and page
        // are both empty, 2 when the page is short or empty, 1 for a full page.
        if (postAdapter.getCount() + posts.size() == 0) {
            state = 0;
        } else if (posts.size() == 0 || posts.size() < getPageSize()) {
            state = 2;
            postAdapter.notifyDataSetChanged();
        } else {
            state = 1;
        }

        postAdapter.setState(state);

        postAdapter.addData(posts);

        // A count of exactly one after adding is handled like the empty case, state 0 with a
        // redraw.
        if (postAdapter.getCount() == 1) {
            postAdapter.setState(0);
            postAdapter.notifyDataSetChanged();
        }
    }

    private void initViews() {
        postListView = (ListView) findViewById(R.id.listView);
        replyInputView = findViewById(R.id.tv_reply_input);

        coverImage = (ImageView) findViewById(R.id.iv_cover);
        nameView = (TextView) findViewById(R.id.tv_name);
        postCountView = (TextView) findViewById(R.id.tv_post_count);
        visitCountView = (TextView) findViewById(R.id.tv_visit_count);

        setTitleText(R.id.tv_title, "话题详情", R.color.text_header);
        initClickView(R.id.btn_back);

        // Hands the list to the base class; listView and emptyLayout used later come from these
        // base calls.
        setListView(postListView);
        initEmptyLayout(R.id.error_layout);

        replyInputView.setOnClickListener(this);
    }

    private void initHeader() {
        headerView = LayoutInflater.from(context).inflate(R.layout.inc_list_header_topic_detail, null);
        // Added as not selectable with null data, so tapping the header produces no item click.
        listView.addHeaderView(headerView, null, false);
        descView = (TextView) findViewById(R.id.tv_desc);
    }

    private void setupAdapter() {
        if (postAdapter != null) {     // 仅刷新适配器
            listView.setAdapter(postAdapter);
            emptyLayout.setErrorType(4);
        } else {                     // 初始化适配器
            postAdapter = new PostTopicAdapter(context);
            postAdapter.setPhotoClickListener(this);
            listView.setAdapter(postAdapter);
            listView.setOnItemClickListener(this);

            // Unlike the topic list, no reload is started here; readIntentExtras triggers the
            // first load once an id or title is known.
            if (isRefreshable()) {
                emptyLayout.setErrorType(2);
                refreshState = 0;
            } else {
                emptyLayout.setErrorType(4);
            }
        }

        // A recorded error state overrides whatever was set above.
        if (lastErrorState != -1) emptyLayout.setErrorType(lastErrorState);
    }

    private void bindTopicInfo() {
        // Uses topicTitle, which applyTopic has just set from the topic.
        nameView.setText("#" + topicTitle + "#");

        postCountView.setText("帖子" + topic.getPostCount());
        visitCountView.setText("浏览" + topic.getVisitCount());

        descView.setMovementMethod(LinkMovementMethod.getInstance());
        // setMovementMethod makes the view focusable, so focus is turned off again after it.
        descView.setFocusable(false);
        Spanned htmlSpan = HtmlUtils.fromHtml(topic.getContent());
        // Emoji spans are applied on top of the HTML-converted text, so both kinds of span end up
        // in the description.
        Spannable emojiSpan = EmojiUtils.EmojiSpanner.toEmojiSpannable(getResources(), htmlSpan);
        descView.setText(emojiSpan);
    }

    /**
     * 请求帖子列表
     */
    private void requestPosts() {
        Intent intent = new Intent(DrivingClubLogic.actionGetDrivingClubPostList);
        intent.putExtra("intent_topic_id", topicId);
        intent.putExtra("intent_page_index", pageIndex);
        intent.putExtra("intent_page_size", getPageSize());
        // These notice ids are the event codes onDataReceived handles for success and failure.
        intent.putExtra("intent_notice_id_success", 328);
        intent.putExtra("intent_notice_id_failed", 329);
        dispatchIntent(intent);
    }

    @Override
    public void onPhotoItemClick(ArrayList<String> imgList, View preview, int startPosition) {
        // Opens the photo viewer at the tapped image's index within the post's image list.
        Intent intent = new Intent(context, PhotoDetailActivity.class);
        intent.putStringArrayListExtra("list", imgList);
        intent.putExtra("currentIndex", startPosition);
        intent.putExtra("isRemote", true);
        startActivity(intent);
    }
}
