/*
 * Shows one travel journal: a paged list of its content entries under a header with cover image,
 * author, intro and itinerary, plus the itinerary drawn as a route on an AMap map. Requests go out
 * as intents carrying an action, the travels id and a pair of success/failure notice ids, and
 * results come back through onDataReceived keyed by those ids. A request at pageIndex 0 fetches
 * the travels, its itineraries, the liked content ids and the first content page together, while
 * later pages fetch only content. pageIndex, refreshState and collectionId are shared between the
 * scroll, request and result handlers, and onCreate must build views, then the header, then the
 * list.
 */
package com.pelmetro.app.ui.travels;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.PolylineOptions;
import com.pelmetro.app.R;
import com.pelmetro.app.adapter.ItineraryAdapter;
import com.pelmetro.app.adapter.TravelsContentAdapter;
import com.pelmetro.app.base.BaseActivity;
import com.pelmetro.app.core.App;
import com.pelmetro.app.entity.Travels;
import com.pelmetro.app.entity.TravelsContent;
import com.pelmetro.app.entity.TravelsItineray;
import com.pelmetro.app.listener.IAvatarImgClickListener;
import com.pelmetro.app.listener.ITravelsItemClickListener;
import com.pelmetro.app.logic.TravelsLogic;
import com.pelmetro.app.logic.UserLogic;
import com.pelmetro.app.ui.common.TravelsPhotoDetailActivity;
import com.pelmetro.app.ui.user.UserSpaceActivity;
import com.pelmetro.app.utils.HtmlUtils;
import com.pelmetro.app.utils.LayoutUtils;
import com.pelmetro.app.utils.LogUtils;
import com.pelmetro.app.utils.MiscUtils;
import com.pelmetro.app.utils.StringUtils;
import com.pelmetro.app.utils.ToastUtils;
import com.pelmetro.app.widget.SharePopupWindow;
import com.pelmetro.app.widget.WDAvatarView;
import com.pelmetro.app.widget.WDImageView;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the list, avatar, content-item and touch listener interfaces so that all of these
 * events are handled here, next to the adapter and state they change.
 */
public class TravelsDetailActivity extends BaseActivity implements
        AdapterView.OnItemClickListener, IAvatarImgClickListener, ITravelsItemClickListener,
        View.OnTouchListener {
    /**
     * Its height is set in initHeader, and that height also fixes scrollThreshold.
     */
    private WDImageView coverImage;

    private MapView mapView;

    /**
     * Taken from mapView once it has been created; drawItineraryRoute draws on it.
     */
    private AMap map;

    /**
     * Its background alpha is switched between 0 and 255 by onScrollChange, so the bar shows only
     * once the cover has scrolled away.
     */
    private LinearLayout titleBar;

    private ImageView shareButton;

    private ImageView likeButton;

    private ListView travelsListView;

    private View headerView;

    private WDAvatarView avatarView;

    private TextView introView;

    private TextView itineraryTextView;

    /**
     * Read in onCreate from saved state or the launch intent, and sent with every request.
     */
    private long travelsId;

    /**
     * Null until the pageIndex 0 result arrives in bindTravels, which is why the click handlers
     * that use it check for null.
     */
    private Travels travels;

    /**
     * Filled from the same result as travels; used for the map route, the itinerary list and the
     * itinerary screen.
     */
    private List<TravelsItineray> itineraries;

    /**
     * Above 0 means the user has collected this travels, and the value is the id needed to cancel
     * that; 0 means not collected.
     */
    private long collectionId = 0;

    private TravelsContentAdapter contentAdapter;

    /**
     * Scroll distance in pixels at which the title bar turns opaque: the cover height minus the
     * header bar height, so a 600 px cover with a 150 px bar gives 450.
     */
    private int scrollThreshold;

    /**
     * Panel holding the itinerary list; onTouch hides it.
     */
    private LinearLayout itineraryContainer;

    private ListView itineraryListView;

    private Animation slideInAnimation;

    private Animation slideOutAnimation;

    /**
     * Bottom button bar, shown only when travels.getUserEdit() returns 1.
     */
    private LinearLayout buttonLayout;

    private LinearLayout listLayout;

    private String title;

    /**
     * Must run before initHeader, because the list found here is the one the header is added to.
     */
    private void initViews(Bundle savedInstanceState) {
        mapView = (MapView) findViewById(R.id.map);
        // The map view gets the saved state before getMap is called; its other lifecycle calls are
        // forwarded in onResume, onPause, onDestroy and onSaveInstanceState.
        mapView.onCreate(savedInstanceState);
        map = mapView.getMap();

        shareButton = (ImageView) findViewById(R.id.iv_share);
        shareButton.setVisibility(View.VISIBLE);
        likeButton = (ImageView) findViewById(R.id.iv_like);
        likeButton.setVisibility(View.VISIBLE);
        titleBar = (LinearLayout) findViewById(R.id.ll_title_bar);
        travelsListView = (ListView) findViewById(R.id.lv_travels);
        itineraryContainer = (LinearLayout) findViewById(R.id.ll_itineray_container);
        itineraryListView = (ListView) findViewById(R.id.lv_itineray);
        // 标题栏背景初始完全透明
        titleBar.getBackground().mutate().setAlpha(0);

        // Hands the travels list to the base class; the code below works with the inherited
        // listView field.
        setListView(travelsListView);
        initRefreshLayout(R.id.swiperefreshlayout);
        // 初始化空布局
        initEmptyLayout(R.id.error_layout);
        // 设置listview触摸监听事件。
        listView.setOnTouchListener(this);
        // 设置点击事件
        initClickView(R.id.btn_back);

        slideInAnimation = AnimationUtils.loadAnimation(context,
                R.anim.slide_left_in);
        slideOutAnimation = AnimationUtils.loadAnimation(context,
                R.anim.slide_right_out);

        // All these buttons route to onClick, which dispatches on the view id.
        shareButton.setOnClickListener(this);
        likeButton.setOnClickListener(this);
        findViewById(R.id.btn_add_content).setOnClickListener(this);
        findViewById(R.id.btn_travels_setting).setOnClickListener(this);
        findViewById(R.id.btn_edit).setOnClickListener(this);
    }

    /**
     * Adds the header before initList sets the adapter, and the header takes list position 0, so
     * content rows start at position 1, as onItemClick assumes.
     */
    private void initHeader() {
        headerView = LayoutInflater.from(context).inflate(
                R.layout.inc_list_header_travels_detail, null);
        listView.addHeaderView(headerView);

        int coverHeight = LayoutUtils.calcItemHeight(0, 1, 0.56);

        coverImage = (WDImageView) headerView.findViewById(R.id.cover_img);
        avatarView = (WDAvatarView) headerView
                .findViewById(R.id.avatar_view);
        itineraryTextView = (TextView) headerView
                .findViewById(R.id.tv_itineray);
        // These two layouts are looked up in the activity, not in the header.
        buttonLayout = (LinearLayout) findViewById(R.id.ll_btn);
        listLayout = (LinearLayout) findViewById(R.id.ll_listview);

        ViewGroup.LayoutParams coverLayoutParams = coverImage
                .getLayoutParams();
        coverLayoutParams.height = coverHeight;
        // Computed here so onScrollChange can compare the header's scroll offset against the
        // bottom of the cover, less the header bar height.
        scrollThreshold = coverHeight
                - getResources().getDimensionPixelSize(R.dimen.header_height);
        coverImage.setLayoutParams(coverLayoutParams);

        introView = (TextView) headerView.findViewById(R.id.tv_travels_intro);
    }

    /**
     * Reuses an existing adapter without reloading; only a newly created adapter gets the click
     * listeners and, when refreshing is allowed, starts the first load with refreshState reset to
     * 0.
     */
    private void initList() {
        if (contentAdapter != null) {
            listView.setAdapter(contentAdapter);
            emptyLayout.setErrorType(4);
        } else {
            contentAdapter = new TravelsContentAdapter(context, this);
            listView.setAdapter(contentAdapter);
            listView.setOnItemClickListener(this);
            contentAdapter.setAvatarClickListener(this);
            if (isRefreshable()) {
                emptyLayout.setErrorType(2);
                refreshState = 0;
                reload(false);
            } else {
                emptyLayout.setErrorType(4);
            }
        }
        // 恢复之前保存的空布局状态
        if (lastErrorState != -1) {
            emptyLayout.setErrorType(lastErrorState);
        }
    }

    /**
     * Needs travels and itineraries to be set first, which bindTravels does before calling it. The
     * whole body is in one try, so any exception, for example from a null field, stops binding at
     * that point and only prints the stack trace.
     */
    private void bindHeader() {
        if (headerView != null) {
            try {
                // The collected state comes from the server data, so the like icon matches it from
                // the first bind.
                collectionId = travels.getUserCollected();
                if (collectionId > 0) {
                    likeButton.setBackgroundResource(R.mipmap.ic_collection_pressed);
                } else {
                    likeButton.setBackgroundResource(R.mipmap.ic_collection);
                }
                LogUtils.logInfo("app","travels="+travels.toString());
                title = travels.getTitle();
                setTitleText(R.id.tv_title, title, R.color.text_header);
                Spanned content = HtmlUtils.fromHtml(travels.getContent());
                // An intro that is blank after the HTML conversion hides the view instead of
                // showing an empty line.
                if (!StringUtils.isBlank(content)) {
                    introView.setText(content);
                } else {
                    introView.setVisibility(View.GONE);
                }
                List<TravelsItineray> list = MiscUtils
                        .insertDayTitles(itineraries);
                LogUtils.logInfo("test", "test==" + itineraries.toString());

                ItineraryAdapter adapter = new ItineraryAdapter(context);
                itineraryListView.setAdapter(adapter);
                adapter.addData(list);
                // The itinerary label is wired only once data exists, and onClick then opens the
                // itinerary screen with these itineraries.
                itineraryTextView.setOnClickListener(this);
                avatarView.setUserName(travels.getNickName());
                avatarView.setAvatarUrl(travels.getAvatarImg());
                avatarView.bindUserSpaceClick(travels.getCreatorId());
                avatarView.setGender(travels.getGender());
                loadImage(coverImage, travels.getLogo());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks for the travels to be collected; the result comes back as notice 204 or 205 in
     * onCollectResult, which stores the new collection id.
     */
    private void sendCollect() {
        Intent intent = new Intent(UserLogic.actionAddCollection);
        int type = 1;
        intent.putExtra("intent_type", type);
        intent.putExtra("intent_item_id", travelsId);
        intent.putExtra("intent_notice_id_success", 204);
        intent.putExtra("intent_notice_id_failed", 205);
        dispatchIntent(intent);
    }

    /**
     * Uses the stored collectionId, so it is only sent when that id is above 0; results arrive as
     * notice 206 or 207 in onCancelCollectResult.
     */
    private void sendCancelCollect() {
        Intent intent = new Intent(UserLogic.actionCancelCollection);
        intent.putExtra("intent_collection_id", collectionId);
        intent.putExtra("intent_notice_id_success", 206);
        intent.putExtra("intent_notice_id_failed", 207);
        dispatchIntent(intent);
    }

    /**
     * Loads the next content page once the footer is the last visible row. It returns early with
     * no adapter, an empty list, or refreshState 1 or 2; this method sets 2 when it starts a page,
     * so a second page is not requested while one is loading.
     */
    @Override
    protected void onScrollStateChange(AbsListView view, int scrollState) {
        // 获取最后显示的条目position
        if (contentAdapter == null
                || contentAdapter.getCount() == 0
                || refreshState == 2
                || refreshState == 1)
            return;
        boolean scrollEnd = false;
        // A footer that is not in the list gives no match, and any exception is taken as not at
        // the end.
        try {
            if (view.getPositionForView(contentAdapter.getFooterView()) == view
                    .getLastVisiblePosition())
                scrollEnd = true;
        } catch (Exception e) {
            scrollEnd = false;
        }
        // Needs an idle list (refreshState 0) and adapter state 1 or 5; onContentLoaded sets 1
        // after a full page. For example, with page size 10, a first page of 10 rows gives state
        // 1, and reaching the footer moves pageIndex from 0 to 1, so onRefreshStart picks the
        // content-list request.
        if (refreshState == 0 && scrollEnd
                && (contentAdapter.getState() == 1|| contentAdapter.getState() == 5)) {
            pageIndex++;
            refreshState = 2;
            reload(false);
            contentAdapter.setFooterViewLoading();
        }
    }

    /**
     * With the header on top, the bar stays transparent until the header has scrolled past
     * scrollThreshold. With a threshold of 450, a header top of -300 gives 300, so the bar stays
     * clear, and -500 gives 500, so it turns opaque. Once any later row is first, the bar is
     * always opaque.
     */
    @Override
    protected void onScrollChange(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        if (firstVisibleItem == 0) {
            final View firstView = view.getChildAt(0);
            if (firstView != null) {
                int top = -firstView.getTop();
                if (top <= scrollThreshold) {
                    titleBar.getBackground().mutate().setAlpha(0);
                } else {
                    titleBar.getBackground().mutate().setAlpha(255);
                }
            }
        } else if (firstVisibleItem > 0) {
            titleBar.getBackground().mutate().setAlpha(255);
        } else {
            titleBar.getBackground().mutate().setAlpha(0);
        }
    }

    /**
     * Routes each result by the notice id given in the request: 198/199 for the travels detail,
     * 36/37 for content pages, 204/205 for collect, 206/207 for cancel collect, and 227 for a
     * failed like. 226, the like success, falls to default because onTravelsContentLike already
     * applied the like locally.
     */
    @Override
    protected void onDataReceived(int noticeId, Bundle bundle) {
        switch (noticeId) {
            case 198:
                bindTravels(bundle);
                break;
            case 36:
                onContentLoaded(bundle);
                break;
            case 37:
                onContentFailed(bundle);
                break;
            case 199:
                onTravelsFailed(bundle);
                break;
            case 205:
            case 204:
                onCollectResult(noticeId, bundle);
                break;
            case 206:
            case 207:
                onCancelCollectResult(noticeId, bundle);
                break;
            case 227:
                // The position defaults to -1 when it is missing, and in that case nothing is
                // reverted.
                int position = (int) bundle.getLong("intent_position", -1);
                long id = bundle.getLong("intent_travels_content_id", 0);
                if (position > -1) {
                    // Undoes the local like: the id leaves the liked set and likeContent lowers
                    // the count by one.
                    contentAdapter.removeLikedId("" + id);
                    likeContent(position, false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns true only when this call changed the item's liked state. The like count goes up by
     * one, or down by one when the like is taken back. Any exception, such as a bad position,
     * gives false.
     */
    private boolean likeContent(int position, boolean isLiked) {
        boolean canLike = false;
        try {
            TravelsContent tc = contentAdapter.getItemAt(position);
            // Comparing with the wanted state turns repeat calls into no-ops: liking an item that
            // is already liked returns false, so no second request is sent.
            if (tc != null && tc.isLiked() != isLiked) {
                tc.setIsLiked(isLiked);
                tc.setLikeCount(tc.getLikeCount() + (isLiked ? 1 : -1));
                String likeId = "" + tc.getId();
                // Ids are only added here; on a revert the caller removes the id itself before
                // calling with false.
                if (isLiked) contentAdapter.addLikedId(likeId);
                contentAdapter.notifyDataSetChanged();
                canLike = true;
            } else {
                canLike = false;
            }
        } catch (Exception e) {
            canLike = false;
        }
        return canLike;
    }

    /**
     * On success collectionId returns to 0, so the next tap on the like button sends a collect
     * again.
     */
    private void onCancelCollectResult(int noticeId, Bundle bundle) {
        if (noticeId == 206) {
            collectionId = 0;
            likeButton.setBackgroundResource(R.mipmap.ic_collection);
            ToastUtils.showWithDuration(context,
                    "取消收藏成功",
                    Toast.LENGTH_SHORT);
        } else {
            ToastUtils.showWithDuration(context,
                    "取消收藏失败",
                    Toast.LENGTH_SHORT);
        }
    }

    /**
     * Steps pageIndex back so the next scroll to the end asks for the same page again: a failed
     * page 2 leaves pageIndex at 1, and the next trigger raises it back to 2. The check keeps it
     * from going below 0.
     */
    private void onContentFailed(Bundle bundle) {
        finishRefresh();
        if (pageIndex > 0) {
            pageIndex--;
        }
    }

    /**
     * Stores the id returned by the server, because cancelling later needs it.
     */
    private void onCollectResult(int noticeId, Bundle bundle) {
        if (noticeId == 204) {
            collectionId = bundle.getLong("intent_collection_id", 0);
            likeButton.setBackgroundResource(R.mipmap.ic_collection_pressed);
            ToastUtils.showWithDuration(context,
                    "收藏成功",
                    Toast.LENGTH_SHORT);
        } else {
            ToastUtils.showWithDuration(context,
                    "收藏失败", Toast.LENGTH_SHORT);
        }
    }

    private void onTravelsFailed(Bundle bundle) {
        finishRefresh();
    }

    /**
     * Handles content pages from notice 36, and is also called by bindTravels with the pageIndex 0
     * bundle. Page 0 clears old rows first. The footer state is then chosen from the page size:
     * with page size 10, zero rows in total gives 0, a page of 4 gives 2, and a full page of 10
     * gives 1, the only state that lets scrolling load more.
     */
    @SuppressWarnings("unchecked")
    private void onContentLoaded(Bundle bundle) {
        finishRefresh();
        List<? extends Parcelable> list = bundle
                .getParcelableArrayList("TravelsLogic.KEY_TRAVELS_CONTENT_LIST");

        if (pageIndex == 0) {
            contentAdapter.clearData();
        }

        int state;
        if (contentAdapter.getCount() + list.size() == 0) {
            state = 0;
        } else if (list.size() == 0 || list.size() < getPageSize()) {
            contentAdapter.notifyDataSetChanged();
            state = 2;
        } else {
            state = 1;
        }

        contentAdapter.setState(state);
        contentAdapter.addData((List<TravelsContent>) list);
        // When the adapter holds exactly one item after the add, the state is forced back to 0 and
        // the list redrawn.
        if (contentAdapter.getCount() == 1) {
            contentAdapter.setState(0);
            contentAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Handles the pageIndex 0 result, which carries the travels, itineraries, liked ids and first
     * content page in one bundle.
     */
    private void bindTravels(Bundle bundle) {
        emptyLayout.setErrorType(4);
        travels = bundle.getParcelable("TravelsLogic.KEY_TRAVELS");
        itineraries = bundle.getParcelableArrayList("TravelsLogic.KEY_TRAVELS_ITINERAY_LIST");
        // The route is drawn inside its own try, so a map failure does not stop the header and
        // list from binding.
        try {
            drawItineraryRoute(itineraries);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ArrayList<String> likedList = bundle
                .getStringArrayList("TravelsLogic.KEY_TRAVELS_CONTENT_LIKED_IDS");
        LogUtils.logInfo("likedIds", likedList.toString());
        if (travels != null) {
            // Only the creator keeps the settings button; onClick checks the creator again before
            // opening settings.
            if (App.getInstance().getLoginUid() != travels.getCreatorId()) {
                findViewById(R.id.btn_travels_setting).setVisibility(View.GONE);
            }
            if (travels.getUserEdit() == 1) {
                buttonLayout.setVisibility(View.VISIBLE);
                // While the bottom bar is shown, listLayout gets a 48 dp bottom margin.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) listLayout.getLayoutParams();
                params.setMargins(0, 0, 0,
                        MiscUtils.dpToPx(context, 48.0F));
                listLayout.setLayoutParams(params);
            } else {
                buttonLayout.setVisibility(View.GONE);
            }
            bindHeader();
            // Liked ids are set before the first page is added, so those rows show their liked
            // state when they are drawn.
            contentAdapter.setLikedIds(likedList);
            onContentLoaded(bundle);
        }
    }

    /**
     * The branch depends only on pageIndex: at 0 it fetches the whole detail (notices 198/199),
     * and above 0 only that content page (36/37). Both requests carry the travels id, page index
     * and page size.
     */
    @Override
    protected void onRefreshStart() {
        if (pageIndex == 0) {
            String action = TravelsLogic.ACTION_GET_TRAVELS_DETAIL;
            Intent intent = new Intent(action);
            intent.putExtra("intent_travels_id", travelsId);
            intent.putExtra("intent_page_index", pageIndex);
            intent.putExtra("intent_page_size", getPageSize());
            intent.putExtra("intent_notice_id_success", 198);
            intent.putExtra("intent_notice_id_failed", 199);
            dispatchIntent(intent);
        } else {
            String action = TravelsLogic.ACTION_GET_TRAVELS_CONTENT_LIST;
            Intent intent = new Intent(action);
            intent.putExtra("intent_travels_id", travelsId);
            intent.putExtra("intent_page_index", pageIndex);
            intent.putExtra("intent_page_size", getPageSize());
            intent.putExtra("intent_notice_id_success", 36);
            intent.putExtra("intent_notice_id_failed", 37);
            dispatchIntent(intent);
        }
    }
    
    /**
     * Registers this activity for the notice ids it handles, matching the success and failure ids
     * put into the intents in this class; release() unregisters it.
     */
    @Override
    protected void initView() {
        App.getInstance().registerActivityEvents(
                this,
                198,
                199,
                36,
                37,
                204,
                205,
                206,
                207,
                226,
                227
                );
    }
    
    @Override
    protected void release() {
        App.getInstance().unregisterActivity(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 100, from the settings screen, with RESULT_OK and data, triggers a reload.
        // pageIndex goes back to 0, so the whole detail is fetched again rather than one page.
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case 100:
                    pageIndex = 0;
                    onRefreshStart();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Opens the space of the content entry's creator, which may differ from the travels creator
     * shown in the header.
     */
    @Override
    public void onAvatarImgClick(View v, int position) {
        TravelsContent tc = contentAdapter.getItemAt(position);
        if (tc != null) {
            Intent intent = new Intent(context, UserSpaceActivity.class);
            intent.putExtra("intent_target_user_id", tc.getCreatorId());
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            // Login is checked first; then collectionId decides between collect and cancel, so one
            // button toggles the state.
            case R.id.iv_like:
                if (checkLogin(true)) {
                    if (collectionId > 0) {
                        sendCancelCollect();
                    } else {
                        sendCollect();
                    }
                }
                break;
            case R.id.btn_add_content:
                Intent addIntent = new Intent(context,
                        TravelsPublishActivity.class);
                addIntent.putExtra("TravelsLogic.KEY_TRAVELS", travels);
                startActivity(addIntent);
                break;
            case R.id.btn_travels_setting:
                // Only the logged-in creator of a loaded travels can open settings; anyone else
                // gets a toast.
                if (travels != null && App.getInstance().getLoginUid() == travels.getCreatorId()) {
                    Intent setIntent = new Intent(context, TravelsSetting.class);
                    setIntent.putExtra("TravelsLogic.KEY_TRAVELS", travels);
                    // Request code 100 ties to onActivityResult, which reloads the travels from
                    // the first page.
                    startActivityForResult(setIntent, 100);
                } else {
                    ToastUtils.show(context,"您没有编辑权限");
                }

                break;
            case R.id.btn_edit:
                if (travels != null) {
                    Intent prefaceIntent = new Intent(context,
                            TravelsPrefaceActivity.class);
                    prefaceIntent.putExtra("TravelsLogic.KEY_TRAVELS", travels);
                    startActivity(prefaceIntent);
                }
                break;
            case R.id.tv_itineray:
                Intent strokeOrderIntent = new Intent(context,
                        StrokeOrderActivity.class);
                strokeOrderIntent.putParcelableArrayListExtra("travelsItinerayList", 
                        (ArrayList<? extends Parcelable>) itineraries);
                startActivity(strokeOrderIntent);
                break;
            case R.id.iv_share:
                showShareDialog();
                break;
            default:
                break;
        }
    }

    /**
     * The travels id is taken from saved state only when the saved event id is non-zero; otherwise
     * it comes from the launch intent, defaulting to 0. The init calls must keep their order:
     * views before the header, because the header is added to that list, and the header before
     * initList sets the adapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null
                && savedInstanceState.getLong("intent_event_id", 0) != 0) {
            travelsId = savedInstanceState.getLong("intent_travels_id");
        } else {
            travelsId = getIntent()
                    .getLongExtra("intent_travels_id", 0);
        }
        setContentView(R.layout.activity_travels_detail);
        
        initEmptyLayout(R.id.error_layout);
        initViews(savedInstanceState);
        initHeader();
        initList();
        // The image loader pauses while the list scrolls and flings, and scroll events are passed
        // on to this activity as the extra listener.
        listView.setOnScrollListener(new PauseOnScrollListener(App
                .getInstance().getImageLoader(), true, true, this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Position 0 is the header, and a position equal to the adapter count is also ignored.
        // Other positions are shifted down by one for the photo screen: list position 3 opens item
        // index 2.
        if (position < 1 || position == contentAdapter.getCount()) {
            return;
        }
        Intent photoDetailIntent = new Intent(context, TravelsPhotoDetailActivity.class);
        ArrayList<TravelsContent> listData = contentAdapter.getItems();
        if (null != listData) {
            photoDetailIntent.putParcelableArrayListExtra("list", (ArrayList<? extends Parcelable>) listData);
            photoDetailIntent.putExtra("currentIndex", position - 1);
            startActivity(photoDetailIntent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * While the itinerary panel is open, any touch on the list slides it out, hides it and
     * consumes the event, so that first touch does not scroll or click.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (itineraryContainer.getVisibility() == View.VISIBLE) {
            itineraryContainer.startAnimation(slideOutAnimation);
            itineraryContainer.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    @Override
    public void onTravelsChangeCover(View v, int position) {

    }

    /**
     * Opens comments for the touched content entry by its id; nothing happens if the position has
     * no item.
     */
    @Override
    public void onTravelsContentComment(View v, int position) {
        TravelsContent tc = contentAdapter.getItemAt(position);
        if (tc != null) {
            Intent intent = new Intent(context,
                    TravelsCommentActivity.class);
            intent.putExtra("intent_travels_content_id", tc.getId());
            startActivity(intent);
        }
    }

    @Override
    public void onTravelsContentDelete(View v, int position) {

    }

    @Override
    public void onTravelsContentEdit(View v, int position) {

    }

    /**
     * Likes are applied locally first. The request is sent only if the state actually changed, and
     * it carries the position so that a failure (notice 227) can revert that row.
     */
    @Override
    public void onTravelsContentLike(View v, int position) {
        if (!checkLogin(true)) {
            ToastUtils.show(context,
                    "登录后才能点赞！");
            return;
        }
        boolean canLike = likeContent(position, true);
        if (canLike) {
            TravelsContent tc = contentAdapter.getItemAt(position);
            String action = TravelsLogic.ACTION_TRAVELS_CONTENT_LIKE;
            Intent intent = new Intent(action);
            intent.putExtra("intent_travels_content_id", tc.getId());
            intent.putExtra("intent_position", position);
            intent.putExtra("intent_notice_id_success", 226);
            intent.putExtra("intent_notice_id_failed", 227);
            dispatchIntent(intent);
        }
    }

    @Override
    public void onTravelsEditIntro(View v, int position) {

    }

    @Override
    public void onTravelsExitTeam(View v, int position) {

    }

    @Override
    public void onTravelsShowItneray(View v, int position) {

    }

    /**
     * Does nothing until the travels has loaded. The share uses the cover logo as the image, the
     * travels title with a prefix, and a web link built from the travels id.
     */
    public void showShareDialog() {
        if (travels != null) {
            SharePopupWindow sharePopup = new SharePopupWindow(context);
            sharePopup.setChannels("1,2,3");
            String shareUrl = travels.getLogo();
            String shareContent = "";
            String shardTitle = "『游记』 " + travels.getTitle();
            // 分享
            String webUrl = "http://www.travel-share.example/#!/travels?id="
                    + travels.getId();
            sharePopup.setShareContent(shareContent, shardTitle, shareUrl,
                    webUrl);
            sharePopup.showAtLocation(getWindow().getDecorView(),
                    Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Draws one red polyline, 20 wide, through the itinerary points in list order, and moves the
     * camera to the first point. A null or empty list draws nothing; one point gives a one-point
     * line.
     */
    private void drawItineraryRoute(List<TravelsItineray> itineraries) {
        if (itineraries == null || itineraries.size() == 0)
            return;
        PolylineOptions polylineoptions = new PolylineOptions();
        polylineoptions.width(20);
        for (int i = 0; i < itineraries.size(); i++) {
            double lat = itineraries.get(i).getLat();
            double lng = itineraries.get(i).getLng();
            LatLng latLng = new LatLng(lat, lng);
            if (i == 0) {
                CameraUpdate update = CameraUpdateFactory.changeLatLng(latLng);
                map.moveCamera(update);
            }
            polylineoptions.add(latLng);
        }
        polylineoptions.color(Color.RED);
        map.addPolyline(polylineoptions);
    }
}
