/*
 * Searches events by keyword and shows the results as a paged list on this same screen. The
 * keyword comes from the launching intent's intent_keyword extra or from the input's editor
 * action. Typed keywords also get their history row upserted on a worker thread while the first
 * page is requested. Requests go out from onRefreshStart with notice ids 224 and 225, and
 * onEventsLoaded merges each successful page into eventAdapter and sets its footer state.
 * pageIndex and refreshState link the page loaded on scroll, the rollback after a failure and the
 * reset to page 0 on a new search.
 */
package com.pelmetro.app.ui.search;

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
import com.pelmetro.app.adapter.EventAdapter;
import com.pelmetro.app.base.BaseActivity;
import com.pelmetro.app.core.App;
import com.pelmetro.app.entity.Event;
import com.pelmetro.app.entity.HistoryKeyWords;
import com.pelmetro.app.logic.EventLogic;
import com.pelmetro.app.ui.event.EventDetailActivity;
import com.pelmetro.app.utils.DateUtils;
import com.pelmetro.app.utils.MiscUtils;
import com.pelmetro.app.utils.StringUtils;
import com.pelmetro.app.utils.ToastUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 搜索事件
 */
public class SearchEventActivity extends BaseActivity implements AdapterView.OnItemClickListener
{

    private ListView			 eventList;
    private EditText			 searchInput;    //搜索用的input
    private EventAdapter		 eventAdapter;

    private View				 contentView;
    /**
     * Shown by performSearch and dismissed on either reply.
     */
    private PopupWindow			 loadingPopup;

    /**
     * Database handle from the App singleton, used by the history write in performSearch.
     */
    private DbUtils				 db = App.getInstance().getDbUtils();
    private String				 keyword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_event);
        initViews();
        // Passing null means the keyword is read from the launching intent.
        applyIntentKeyword(null);
    }

    @Override
    protected void initView() {
        // These ids match the success and failure ids placed on the event request in
        // onRefreshStart.
        App.getInstance().registerActivityEvents(this,224,225);

    }

    @Override
    protected void release() {
        App.getInstance().unregisterActivity(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
        case R.id.btn_back:
            finish();
            break;
        }
    }

    @Override
    protected void onDataReceived(int noticeId, Bundle data) {
        switch (noticeId)
        {
        case 224:

            if (loadingPopup != null)
            {
                loadingPopup.dismiss();
            }
            onEventsLoaded(data);
            break;
        case 225:

            if (loadingPopup != null)
            {
                loadingPopup.dismiss();
            }
            // Stops the pull-to-refresh indicator after a failed request.
            finishRefresh();//取消下拉刷新效果
            // Undoes the increment that onScrollStateChange made before the request, so the next
            // scroll to the end asks for the same page again; page 0 is never stepped below.
            if (pageIndex > 0)
            {
                pageIndex--;
            }
            break;
        }
    }


    /**
     * 初始化界面元素
     */
    private void initViews() {
        this.searchInput = (EditText) findViewById(R.id.header_ed_search);
        // Sets the input's hint to ask for an event search.
        searchInput.setHint("搜活动");
        this.contentView = findViewById(R.id.rl_page_content);
        this.eventList = (ListView) findViewById(R.id.listView);
        this.setListView(eventList);
        this.initEmptyLayout(R.id.error_layout);

        this.initAdapter();
        // The activity itself is passed as the list's scroll listener.
        this.listView.setOnScrollListener(this);
        //搜索相关
        findViewById(R.id.btn_back).setOnClickListener(this);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Same trigger rule as in SearchActivity: the keyboard's send action, or an Enter
                // key event not flagged as an editor action; returning false keeps default
                // handling.
                if (actionId == EditorInfo.IME_ACTION_SEND ||
                        (keyEvent != null && (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                                && (keyEvent.getFlags() & KeyEvent.FLAG_EDITOR_ACTION) == 0))
                {
                    // Trimmed, so input made only of spaces is rejected as empty.
                    performSearch(searchInput.getText().toString().trim());
                }
                return false;
            }
        });
    }

    /**
     * 初始化adapter
     */
    private void initAdapter() {
        // Every path sets error type 4 first; a recorded lastErrorState other than -1 then
        // replaces it below.
        if (eventAdapter != null)
        {
            this.listView.setAdapter(eventAdapter);
            this.emptyLayout.setErrorType(4);
        } else
        {
            eventAdapter = new EventAdapter(context);
            this.listView.setAdapter(eventAdapter);

            if (isRefreshable())
            {
                this.emptyLayout.setErrorType(4);
                // Only a refreshable list also resets refreshState to 0, the value
                // onScrollStateChange needs before it loads another page.
                this.refreshState = 0;
            } else
            {
                this.emptyLayout.setErrorType(4);
            }
        }
        this.listView.setOnItemClickListener(this);

        //错误显示处理
        if (lastErrorState != -1)
        {
            this.emptyLayout.setErrorType(lastErrorState);
        }

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (adapterView.getAdapter() != null)
        {
            // With no rows there is nothing to open.
            if (adapterView.getAdapter().getCount() == 0)
                return;

            Event event = (Event) adapterView.getAdapter().getItem(position);
            if (event != null)
            {
                Intent intent = new Intent(context, EventDetailActivity.class);
                intent.putExtra("intent_event_id", event.getId());
                startActivity(intent);
            }
        }
    }


    @Override
    protected void onScrollStateChange(AbsListView absListView, int scrollState) {
        // No paging while the list is empty or while refreshState is 1 or 2; it is set to 2 below
        // while a next page is being fetched.
        if (eventAdapter == null || eventAdapter.getCount() == 0 || refreshState == 2 || refreshState == 1)
            return;


        boolean scrollEnd = false;
        try
        {
            // The list counts as at its end when the footer's position equals the last visible
            // position; any exception counts as not at the end.
            if (absListView.getPositionForView(eventAdapter.getFooterView()) == absListView.getLastVisiblePosition())
                scrollEnd = true;
        } catch (Exception e)
        {
            scrollEnd = false;
        }

        if (refreshState == 0 && scrollEnd)
        {
            // Loads more only when the adapter state is 1 or 5. pageIndex is raised before reload
            // so onRefreshStart sends the new page; notice 225 rolls it back.
            if (eventAdapter.getState() == 1 || eventAdapter.getState() == 5)
            {
                pageIndex++;
                refreshState = 2;
                this.reload(false);
                eventAdapter.setFooterViewLoading();
            }
        }
    }

    /**
     * 判断触摸点是否在输入框之外
     */
    public boolean isTouchOutside(View v, MotionEvent event) {
        // Same test as in SearchActivity: true only for a focused EditText touched outside its
        // window bounds, with the edges counting as outside.
        if ((v != null) && (v instanceof EditText))
        {
            int[] leftTop = { 0, 0 };
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom)
            {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else
            {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On each ACTION_DOWN outside the focused input, the keyboard is hidden before normal
        // dispatch.
        if (ev.getAction() == MotionEvent.ACTION_DOWN)
        {
            View v = getCurrentFocus();
            if (isTouchOutside(v, ev))
            {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null)
                {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // Other actions go to the window first and then to onTouchEvent.
        if (getWindow().superDispatchTouchEvent(ev))
        {
            return true;
        }
        return onTouchEvent(ev);
    }

    @Override
    protected void onRefreshStart() {
        // Sends sort type 0, the current pageIndex, the page size and the keyword; keyword stays
        // null until it is set from the intent or from the input.
        Intent intent = new Intent(EventLogic.actionEventList);
        intent.putExtra("intent_sort_type",0);
        intent.putExtra("intent_page_index",pageIndex);
        intent.putExtra("intent_page_size",getPageSize());
        intent.putExtra("intent_keyword", keyword);
        intent.putExtra("intent_notice_id_success", 224);
        intent.putExtra("intent_notice_id_failed", 225);
        this.dispatchIntent(intent);
    }

    /**
     * 执行搜索操作
     * @param keyword
     */
    private void performSearch(String keyword) {
        this.keyword = keyword.toString();
        // An empty keyword only shows a toast; no request is made and no history is written.
        if (TextUtils.isEmpty(this.keyword))
        {
            ToastUtils.show(context, "搜索关键词不能为空");
        } else
        {
            if (emptyLayout != null)
            {

                // The loading popup is shown only while the empty layout reports state 4.
                if (emptyLayout.getErrorState() == 4)
                {
                    loadingPopup = MiscUtils.showLoadingPopup(context, "正在请求", contentView);
                }
            }

            // Copied into a final local for the worker thread.
            final String savedKeyword = this.keyword;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try
                    {
                        // Upsert by exact keyword, as in SearchActivity: a new row starts at count
                        // 1, an existing row goes up by one, and last_time is set to now.
                        HistoryKeyWords entry = db.findFirst(Selector.from(HistoryKeyWords.class).where("keyword", "=", savedKeyword));
                        if (entry == null)
                        {
                            entry = new HistoryKeyWords();
                            entry.setKeyWord(savedKeyword);
                            entry.setLastTime(DateUtils.currentTimeMillis());
                            entry.setCount(1);
                            db.save(entry);
                        } else
                        {
                            entry.setCount(entry.getCount() + 1);
                            entry.setLastTime(DateUtils.currentTimeMillis());
                            db.update(entry);
                        }
                    } catch (DbException e)
                    {
                        e.printStackTrace();
                    }

                }
            }).start();

            // The event request does not wait for the history write on the other thread. Page 0
            // makes onEventsLoaded clear the old results before adding the new ones.
            pageIndex = 0;
            reload(true);
        }
    }

    /**
     * 根据 intent_keyword 参数应用关键字。如果有有效参数，则直接设置搜索框的内容并执行搜索。
     */
    private void applyIntentKeyword(Bundle savedInstanceState) {
        //初始化关键词
        if (savedInstanceState != null)
        {
            if (savedInstanceState.containsKey("intent_keyword"))
                this.keyword = savedInstanceState.getString("intent_keyword");
        } else
        {
            if (getIntent().hasExtra("intent_keyword"))
                this.keyword = getIntent().getStringExtra("intent_keyword");
        }
        //应用查找结果
        if (!StringUtils.isBlank(keyword))
        {
            // A non-blank keyword is shown in the input with the cursor at its end, and the first
            // search starts at once without writing a history row; a blank or missing keyword
            // leaves the list unloaded until the user searches.
            searchInput.setText(keyword);
            Editable etext = searchInput.getText();
            Selection.setSelection(etext, etext.length());
            //应用搜索
            reload(true);
        }
    }

    private void onEventsLoaded(Bundle set) {
        if (loadingPopup != null)
        {
            loadingPopup.dismiss();
        }
        emptyLayout.setErrorType(4);
        // Stops the refresh indicator on success.
        finishRefresh();
        List<Event> eventList = set.getParcelableArrayList("data_list");

        // Page 0 means a new search, so earlier results are dropped before this page is added;
        // later pages are appended.
        if (pageIndex == 0)
            eventAdapter.clearData();

        // If getPageSize() returned 10: no rows at all gives state 0; a page of 4 rows gives 2,
        // marking the last page; a full page of 10 gives 1, which lets onScrollStateChange load
        // more.
        int state = 0;
        if (eventAdapter.getCount() + eventList.size() == 0)
        {
            state = 0;
        } else if (eventList.size() == 0 || eventList.size() < getPageSize())// 不到一页或者数组为空
        {
            state = 2;
            eventAdapter.notifyDataSetChanged();
        } else
        {
            state = 1;
        }

        // The state is set before the rows are added.
        eventAdapter.setState(state);
        eventAdapter.addData(eventList);

        // A total of exactly one row after adding is handled separately: with auto load the empty
        // layout takes error type 3; otherwise the adapter state is set back to 0 and the list is
        // redrawn.
        if (eventAdapter.getCount() == 1)
        {
            if (isAutoLoad())
            {
                emptyLayout.setErrorType(3);
            } else
            {
                eventAdapter.setState(0);
                eventAdapter.notifyDataSetChanged();
            }
        }
    }
}
