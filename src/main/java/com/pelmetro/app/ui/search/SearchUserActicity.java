/*
 * Searches users by keyword and shows them as a paged list, where each row can be followed or
 * unfollowed. The keyword comes either from the launching intent or from the edit box. Each search
 * is recorded in the local keyword history on a background thread before a page request is sent by
 * intent. Replies come back as numbered notifications, which initView registers and onDataReceived
 * routes to handlers that fill the adapter or flip a row's follow state. Scrolling to the footer
 * requests the next page, and onCreate must set up the views and adapter before restoreKeyword can
 * load.
 */
package com.pelmetro.app.ui.search;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelmetro.app.R;
import com.pelmetro.app.adapter.UserSearchAdapter;
import com.pelmetro.app.base.BaseActivity;
import com.pelmetro.app.core.App;
import com.pelmetro.app.entity.HistoryKeyWords;
import com.pelmetro.app.entity.UserSearch;
import com.pelmetro.app.listener.IFriendItemClickListener;
import com.pelmetro.app.logic.FriendLogic;
import com.pelmetro.app.logic.UserLogic;
import com.pelmetro.app.ui.user.UserSpaceActivity;
import com.pelmetro.app.utils.DateUtils;
import com.pelmetro.app.utils.LogUtils;
import com.pelmetro.app.utils.MiscUtils;
import com.pelmetro.app.utils.StringUtils;
import com.pelmetro.app.utils.ToastUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class SearchUserActicity extends BaseActivity implements IFriendItemClickListener {

    private UserSearchAdapter adapter;

    private EditText searchEdit;
    private ListView resultListView;
    private String keyword;

    private PopupWindow loadingPopup;
    private View contentView;

    /**
     * Taken from the App singleton when the activity is constructed, and then used only from the
     * history thread started in search.
     */
    private DbUtils dbUtils = App.getInstance().getDbUtils();

    /**
     * Sends an unfollow request for the target user id. The row position goes with it, so the
     * reply with id 132 can update that row.
     */
    private void unfollowUser(long id, int position) {
        Intent intent = new Intent(FriendLogic.actionFriendCancel);
        intent.putExtra("intent_target_user_id", id);
        intent.putExtra("intent_notice_id_success", 132);
        intent.putExtra("intent_notice_id_failed", 133);
        intent.putExtra("intent_position", position);
        dispatchIntent(intent);
    }

    /**
     * With the null bundle passed by onCreate, the keyword comes from the intent extra. A
     * non-blank keyword fills the edit box, moves the cursor to the end and loads results without
     * recording history.
     */
    private void restoreKeyword(Bundle bundle) {
        if (bundle != null) {
            if (bundle.containsKey("intent_keyword")) {
                keyword = bundle.getString("intent_keyword");
            }
        } else if (getIntent().hasExtra("intent_keyword")) {
            keyword = getIntent().getStringExtra("intent_keyword");
        }
        if (!StringUtils.isBlank(keyword)) {
            searchEdit.setText(keyword);
            Editable etext = searchEdit.getText();
            Selection.setSelection(etext, etext.length());
            reload(true);
        }
    }

    /**
     * The keyword field is assigned before the emptiness check, so an empty entry replaces the
     * stored keyword even though only a toast is shown.
     */
    private void search(String keyWord) {
        keyword = keyWord.toString();
        if (TextUtils.isEmpty(keyword)) {
            ToastUtils.show(context, "搜索关键词不能为空");
        } else {
            if (emptyLayout != null && emptyLayout.getErrorState() == 4) {
                loadingPopup = MiscUtils.showLoadingPopup(context, "正在请求", contentView);
            }
            // 将关键字保存到本地
            final String savedKeyword = keyword;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Looks up the keyword in the history table. A new keyword is saved with
                        // count 1; a repeat has its count raised by one and its time refreshed, so
                        // three searches for "anna" leave one row with count 3. Errors are only
                        // printed.
                        HistoryKeyWords history = dbUtils.findFirst(Selector.from(HistoryKeyWords.class).where("keyword", "=", savedKeyword));
                        if (history == null) {
                            history = new HistoryKeyWords();
                            history.setKeyWord(savedKeyword);
                            history.setLastTime(DateUtils.currentTimeMillis());
                            history.setCount(1);
                            dbUtils.save(history);
                        } else {
                            history.setCount(history.getCount() + 1);
                            history.setLastTime(DateUtils.currentTimeMillis());
                            dbUtils.update(history);
                        }
                    } catch (DbException e) {
                        e.printStackTrace();
                    }

                }
            }).start();

            // Restarting at page 0 makes onUserListLoaded clear the previous rows before adding
            // the new ones.
            pageIndex = 0;
            reload(true);
        }
    }

    /**
     * Sends a follow request with the user id and row position, and expects notification 130 or
     * 131 in reply.
     */
    private void followUser(long id, int position) {
        Intent intent = new Intent(FriendLogic.actionFriendApply);
        intent.putExtra("intent_target_user_id", id);
        intent.putExtra("intent_notice_id_success", 130);
        intent.putExtra("intent_notice_id_failed", 131);
        intent.putExtra("intent_position", position);
        dispatchIntent(intent);
    }

    /**
     * Handles a successful page of users for either a new search or scroll paging. The popup and
     * refresh are finished before the rows change.
     */
    private void onUserListLoaded(Bundle data) {
        if (loadingPopup != null)
            loadingPopup.dismiss();

        emptyLayout.setErrorType(4);

        finishRefresh();

        List<UserSearch> searches = data.getParcelableArrayList("data_list");
        LogUtils.logInfo("list:", searches.toString());
        if (pageIndex == 0)
            adapter.clearData();

        // With a page size of 20, an empty adapter with an empty reply gives state 0, a full
        // 20-row reply gives 1, and any shorter reply gives 2. Only state 1 or 5 lets scrolling
        // request the next page.
        int state;
        if (adapter.getCount() + searches.size() == 0)
            state = 0;
        else if (searches.size() != 0 && searches.size() >= getPageSize())
            state = 1;
        else {
            state = 2;
            adapter.notifyDataSetChanged();
        }
        adapter.setState(state);
        adapter.addData(searches);

        // When the adapter counts exactly one entry after the add, isAutoLoad decides between
        // switching the empty layout and resetting the state to 0.
        if (adapter.getCount() == 1) {
            if (isAutoLoad()) {
                emptyLayout.setErrorType(3);
            } else {
                adapter.setState(0);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Shows a toast first and then marks the row at the returned position as not followed. A
     * follow success, by contrast, updates the row without a toast.
     */
    private void onUnfollowResult(Bundle data) {
        ToastUtils.show(context, "已取消关注");
        int position = data.getInt("intent_position", -1);
        adapter.updateFollowState(position, false);
    }

    private void onFollowResult(Bundle data) {
        int position = data.getInt("intent_position", -1);
        adapter.updateFollowState(position, true);
    }

    private void initViews() {
        searchEdit = (EditText) findViewById(R.id.header_ed_search);
        searchEdit.setHint("搜好友");
        contentView = findViewById(R.id.rl_page_content);
        findViewById(R.id.btn_back).setOnClickListener(this);
        resultListView = (ListView) findViewById(R.id.listview);
        setListView(resultListView);
        initRefreshLayout(R.id.swiperefreshlayout);
        initEmptyLayout(R.id.error_layout);
        resultListView.setOnScrollListener(this);
        // Rows open the chosen user's space by user id, read through adapter.getItemAt rather than
        // the parent view.
        resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UserSearch user = (UserSearch) adapter.getItemAt(position);
                // The footer row has no user.
                if (user == null) {
                    return;
                }
                Intent intent = new Intent(context, UserSpaceActivity.class);
                intent.putExtra("intent_target_user_id", user.getId());
                startActivity(intent);
            }
        });
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A search starts on the keyboard send action or on a hardware Enter without the
                // editor-action flag. The text is trimmed, so input made only of spaces ends in
                // the empty-keyword toast.
                if (actionId == EditorInfo.IME_ACTION_SEND
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                                && (event.getFlags() & KeyEvent.FLAG_EDITOR_ACTION) == 0)) {
                    search(searchEdit.getText().toString().trim());
                }
                return false;
            }
        });
    }

    private void initBackButton() {
        findViewById(R.id.btn_back).setOnClickListener(this);
    }

    /**
     * Unlike initViews, this sets no item click listener. A new refreshable adapter also resets
     * refreshState to 0, and a recorded lastErrorState other than -1 overrides the empty layout
     * type set here.
     */
    private void setupAdapter() {
        if (adapter != null) {
            listView.setAdapter(adapter);
            emptyLayout.setErrorType(4);
        } else {
            adapter = new UserSearchAdapter(context, this);
            listView.setAdapter(adapter);
            if (isRefreshable()) {
                emptyLayout.setErrorType(4);
                refreshState = 0;
            } else {
                emptyLayout.setErrorType(4);
            }
        }

        if (lastErrorState != -1) {
            emptyLayout.setErrorType(lastErrorState);
        }
    }

    /**
     * Requests the next page when scrolling stops with the footer as the last visible row. The
     * request is skipped while refreshState is 1 or 2, or when no rows exist.
     */
    @Override
    protected void onScrollStateChange(AbsListView view, int scrollState) {
        if (adapter == null || adapter.getCount() == 0)
            return;
        if (refreshState == 1 || refreshState == 2)
            return;

        boolean scrollEnd = false;
        // An exception while locating the footer is treated as not being at the end.
        try {
            if (view.getPositionForView(adapter.getFooterView()) == view.getLastVisiblePosition())
                scrollEnd = true;
            else
                scrollEnd = false;
        } catch (Exception e) {
            scrollEnd = false;
        }
        LogUtils.logInfo("scrollEnd", "" + scrollEnd);
        if (refreshState == 0 && scrollEnd && (adapter.getState() == 1 || adapter.getState() == 5)) {
            pageIndex += 1;
            // Setting refreshState to 2 blocks further paging from scroll events while it stays 2.
            refreshState = 2;
            reload(false);
            adapter.setFooterViewLoading();
        }
    }

    @Override
    protected void onDataReceived(int notificationType, Bundle data) {
        switch (notificationType) {
            case 344:
                onUserListLoaded(data);
                break;
            // On failure the rows stay; the popup and the refresh end, and the page index returns
            // to the last loaded page.
            case 345:
                if (loadingPopup != null)
                    loadingPopup.dismiss();
                finishRefresh();
                if (pageIndex > 0)
                    pageIndex--;
                break;
            case 132:
                onUnfollowResult(data);
                break;
            case 133:
                ToastUtils.show(context, "取消关注失败");
                break;
            case 130:
                onFollowResult(data);
                break;
            case 131:
                ToastUtils.show(context, "关注失败");
                break;
        }
    }

    /**
     * The request carries the current keyword and pageIndex. Its ids 344 and 345 must match the
     * registration in initView.
     */
    @Override
    protected void onRefreshStart() {
        Intent intent = new Intent(UserLogic.actionUserSearch);
        intent.putExtra("intent_keyword", keyword);
        intent.putExtra("intent_page_index", pageIndex);
        intent.putExtra("intent_page_size", getPageSize());
        intent.putExtra("intent_notice_id_success", 344);
        intent.putExtra("intent_notice_id_failed", 345);
        dispatchIntent(intent);
    }

    /**
     * Registers the six notification ids handled in onDataReceived; release undoes it.
     */
    @Override
    protected void initView() {
        App.getInstance().registerActivityEvents(this, 344,
                345,
                130, 131,
                132, 133);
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
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_search_list_acticity);

        // The views must exist before setupAdapter uses the list and the empty layout, and both
        // must be ready before restoreKeyword may load.
        initViews();
        setupAdapter();
        initBackButton();
        restoreKeyword(null);
    }

    /**
     * After a login check, a followed user is unfollowed and any other user is followed, both by
     * user id with the row position.
     */
    @Override
    public void onFriendItemApplyClick(View view, int position) {
        if (checkLogin(true)) {
            UserSearch user = adapter.getItemAt(position);
            if (user != null) {
                if (user.isFollowed()) {
                    unfollowUser(user.getId(), position);
                } else {
                    followUser(user.getId(), position);
                }
            }
        }
    }

    /**
     * Reports pause and resume to the analytics agent, once in each of the paired lifecycle
     * methods.
     */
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
