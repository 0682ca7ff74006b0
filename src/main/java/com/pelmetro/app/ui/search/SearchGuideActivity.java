/*
 * Searches travel guides by keyword and shows the results as a paged list. A keyword typed into
 * the search box, or passed in the launching intent, is stored in the `keyword` field, which
 * `onRefreshStart` puts into a list request. `search` also counts the keyword in a local history
 * table on a background thread. Replies come back through `onDataReceived` under the two notice
 * ids registered in `initView`; `onDataLoaded` merges them into a `DestinationAdapter`, and
 * scrolling to the adapter's footer asks for the next page. Touching outside the focused edit text
 * hides the soft keyboard, and list clicks open the two detail screens.
 */
package com.pelmetro.app.ui.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelmetro.app.R;
import com.pelmetro.app.adapter.DestinationAdapter;
import com.pelmetro.app.base.BaseActivity;
import com.pelmetro.app.core.App;
import com.pelmetro.app.entity.Destination;
import com.pelmetro.app.entity.HistoryKeyWords;
import com.pelmetro.app.listener.IDestinationsItemClickListener;
import com.pelmetro.app.logic.ApiActions;
import com.pelmetro.app.ui.destination.CityGuideDetailActivity;
import com.pelmetro.app.ui.destination.DestinationDetailActivity;
import com.pelmetro.app.utils.DateUtils;
import com.pelmetro.app.utils.MiscUtils;
import com.pelmetro.app.utils.StringUtils;
import com.pelmetro.app.utils.ToastUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class SearchGuideActivity extends BaseActivity
        implements AdapterView.OnItemClickListener, IDestinationsItemClickListener {

    /**
     * Created only by `search`, and only when the error state is 4 at that moment. Both the
     * success and failure notices dismiss it.
     */
    private PopupWindow loadingPopup;

    private DestinationAdapter adapter;

    private EditText searchEditText;
    private ListView guideListView;
    /**
     * Taken from the `App` singleton in the constructor, so `App` must be set up before this
     * activity is constructed.
     */
    private DbUtils dbUtils;
    /**
     * Shared by `search`, `restoreKeyword` and `onRefreshStart`; whatever it holds when the
     * request is built is the keyword sent.
     */
    private String keyword;
    private View contentView;

    public SearchGuideActivity() {
        dbUtils = App.getInstance().getDbUtils();
    }

    /**
     * Prefers the saved-state value and falls back to the intent extra. If neither has a non-blank
     * keyword, nothing is loaded. Unlike `search`, this neither resets `pageIndex` nor records
     * history. It uses `searchEditText`, so `initViews` must run first.
     */
    private void restoreKeyword(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("intent_keyword")) {
                keyword = savedInstanceState.getString("intent_keyword");
            }
        } else if (getIntent().hasExtra("intent_keyword")) {
            keyword = getIntent()
                    .getStringExtra("intent_keyword");
        }
        if (!StringUtils.isBlank(keyword)) {
            searchEditText.setText(keyword);
            Editable ea = searchEditText.getText();
            // Puts the cursor after the restored text, so further typing appends to it.
            Selection.setSelection(ea, ea.length());
            reload(true);
        }
    }

    private void search(String keyword) {
        this.keyword = keyword.toString();
        // An empty keyword stops here with a toast, so no history row is written and no request is
        // made.
        if (TextUtils.isEmpty(this.keyword)) {
            ToastUtils.show(context, "搜索关键词不能为空");
            return;
        }
        if (emptyLayout != null && emptyLayout.getErrorState() == 4) {
            loadingPopup = MiscUtils.showLoadingPopup(context, "正在请求", contentView);
        }
        // The thread reads this final copy, so a later search that changes the field cannot alter
        // which keyword gets recorded.
        final String savedKeyword = this.keyword;
        new Thread(new Runnable() {

            @Override
            public void run() {
                HistoryKeyWords historyKeyWords = null;

                try {
                    // Looks up a row by exact keyword. The first search for a word saves count 1,
                    // and each repeat adds one and refreshes the time, so searching the same word
                    // three times leaves one row with count 3. A `DbException` is only printed.
                    // The thread is not joined, so the list request runs alongside this write.
                    historyKeyWords = dbUtils.findFirst(Selector.from(HistoryKeyWords.class)
                            .where(
                                    "keyword", "=", savedKeyword
                            ));
                    if (historyKeyWords == null) {
                        // no keywords record
                        historyKeyWords = new HistoryKeyWords();
                        historyKeyWords.setKeyWord(savedKeyword);
                        historyKeyWords.setLastTime(DateUtils.currentTimeMillis());
                        historyKeyWords.setCount(1);
                        dbUtils.save(historyKeyWords);
                    } else {
                        // has keywords record
                        historyKeyWords.setCount(historyKeyWords.getCount() + 1);
                        historyKeyWords.setLastTime(DateUtils.currentTimeMillis());
                        dbUtils.update(historyKeyWords);
                    }
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
        }).start();

        // Page 0 makes onDataLoaded clear the old results before adding the new ones.
        pageIndex = 0;
        reload(true);
    }

    /**
     * Sets the adapter state from the page just received, before adding it. Taking a page size of
     * 10 as an example: 0 items on an empty list gives state 0, 7 items gives state 2, and 10
     * items gives state 1. State 1 is one of the states `onScrollStateChange` accepts for loading
     * another page.
     */
    private void onDataLoaded(Bundle bundle) {
        if (loadingPopup != null)
            loadingPopup.dismiss();
        emptyLayout.setErrorType(4);
        finishRefresh();
        List<Destination> data = bundle.getParcelableArrayList("data_list");

        // Only a first-page result replaces the list; later pages are appended.
        if (pageIndex == 0) {
            adapter.clearData();
        }
        int state;
        if (adapter.getCount() + data.size() == 0) {
            state = 0;
        } else if (data.size() == 0 || data.size() < getPageSize()) {
            state = 2;
            adapter.notifyDataSetChanged();
        } else {
            state = 1;
        }

        adapter.setState(state);

        adapter.addData(data);


        // Handles a list that ended up with exactly one entry after the merge; which branch runs
        // depends on `isAutoLoad()`.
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
     * `setListView` must come before `initEmptyLayout` and `initAdapter`, which work with
     * `listView` and `emptyLayout`.
     */
    private void initViews() {
        searchEditText = (EditText) findViewById(R.id.header_ed_search);
        searchEditText.setHint("搜攻略");
        contentView = findViewById(R.id.rl_page_content);
        guideListView = (ListView) findViewById(R.id.listView);
        setListView(guideListView);
        initEmptyLayout(R.id.error_layout);
        initAdapter();
        listView.setOnScrollListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Fires on the IME send action, or on an Enter key event that lacks the
                // editor-action flag, such as a hardware Enter. Returning false leaves the
                // editor's own handling in place.
                if (actionId == EditorInfo.IME_ACTION_SEND
                        || ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                                && (event.getFlags() & KeyEvent.FLAG_EDITOR_ACTION) == 0)) {
                    String keyword = searchEditText
                            .getText().toString().trim();
                    search(keyword);
                }
                return false;
            }
        });
    }

    /**
     * Reuses an adapter that already exists. Otherwise it creates one with this activity as its
     * click callback and, when refreshable, sets `refreshState` to 0, the only value
     * `onScrollStateChange` accepts for loading more. A `lastErrorState` other than -1 is
     * re-applied last, so it overrides the 4 set above.
     */
    private void initAdapter() {
        if (adapter != null) {
            listView.setAdapter(adapter);
            emptyLayout.setErrorType(4);
        } else {
            adapter = new DestinationAdapter(context, true, this);
            listView.setAdapter(adapter);
            if (isRefreshable()) {
                emptyLayout.setErrorType(4);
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

    @Override
    protected void onScrollStateChange(AbsListView view, int scrollState) {
        // 滚动到底部加载
        if (adapter != null
                && adapter.getCount() != 0 && refreshState != 2
                && refreshState != 1) {
            // The footer counts as reached only when its position equals the last visible
            // position. Any exception from the lookup is treated as not reached.
            boolean scrollEnd = false;
            try {
                if (view
                        .getPositionForView(adapter.getFooterView()) == view
                        .getLastVisiblePosition())
                    scrollEnd = true;
            } catch (Exception e) {
                scrollEnd = false;
            }

            if (refreshState == 0 && scrollEnd) {
                if (adapter.getState() == 1
                        || adapter.getState() == 5) {
                    // The page is advanced before `reload(false)` so the request asks for the next
                    // page. `refreshState` 2 blocks further loads until this one finishes.
                    pageIndex++;
                    refreshState = 2;
                    reload(false);
                    adapter.setFooterViewLoading();
                }
            }
        }
    }

    /**
     * Returns false when the focused view is null or not an `EditText`, so the keyboard is left
     * alone. The bounds test is strict, so a touch exactly on the edge counts as outside.
     */
    public boolean isTouchOutsideEditText(View v, MotionEvent ev) {
        boolean result = false;
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    right = left + v.getWidth(),
                    bottom = top + v.getHeight();
            if (ev.getX() > left && ev.getX() < right && ev.getY() > top && ev.getY() < bottom) {
                // Touch Inside edit text
                result = false;
            } else {
                result = true;
            }
        }
        return result;
    }

    /********
     * Events and Listeners
     ********/

    @Override
    protected void onDataReceived(int requestId, Bundle bundle) {
        switch (requestId) {
            case 362:
                onDataLoaded(bundle);
                break;
            case 363:
                if (loadingPopup != null)
                    loadingPopup.dismiss();
                finishRefresh();
                // Undoes the increment made when scrolling, so the failed page is requested again
                // next time; page 0 is never made negative.
                if (pageIndex > 0)
                    pageIndex--;
                break;
            default:
                break;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only `ACTION_DOWN` goes through the focus check and `super`. When
        // `isTouchOutsideEditText` is true, `v` is non-null, so `getWindowToken` is safe to call.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isTouchOutsideEditText(v, event)) {
                InputMethodManager imm = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(event);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(event))
            return true;
        return onTouchEvent(event);
    }

    @Override
    protected void onRefreshStart() {
        // The two notice ids must match those registered in `initView`, or the replies never reach
        // `onDataReceived`.
        Intent intent = new Intent(ApiActions.ACTION_LIST);
        intent.putExtra("intent_page_index", pageIndex);
        intent.putExtra("intent_page_size", getPageSize());
        intent.putExtra("intent_notice_id_success", 362);
        intent.putExtra("intent_notice_id_failed", 363);
        intent.putExtra("intent_keyword", keyword);
        dispatchIntent(intent);
    }

    @Override
    protected void initView() {
        // Registers for the success and failure ids that `onDataReceived` switches on; `release`
        // unregisters the activity.
        App.getInstance()
                .registerActivityEvents(this,
                        362,
                        363);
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before `initViews` looks up its views.
        setContentView(R.layout.activity_search_guide);
        initViews();
        // the keyword is always taken from the launching intent
        restoreKeyword(null);
    }

    @Override
    public void onDestinationStrategyClick(View view, int position) {
        // The strategy button passes the whole `Destination` to the city guide screen, while a row
        // click passes only its id.
        Destination destination = adapter.getItemAt(position);
        if (destination != null) {
            Intent intent = new Intent(context, CityGuideDetailActivity.class);
            intent.putExtra("intent_destination", destination);
            startActivity(intent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with `MobclickAgent.onResume` so the analytics session covers only the time the
        // screen is in the foreground.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Skips clicks while the adapter is missing or empty; a null item opens nothing.
        if (adapterView.getAdapter() != null && adapterView.getAdapter().getCount() != 0) {
            Destination destination = (Destination) adapterView.getAdapter().getItem(position);
            if (destination != null) {
                // to destination detail activity
                Intent intent = new Intent(context, DestinationDetailActivity.class);
                intent.putExtra("intent_desination_id", destination.getId());
                startActivity(intent);
            }
        }
    }
}
