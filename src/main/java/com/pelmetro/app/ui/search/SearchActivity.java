/*
 * Runs the search entry screen. It shows a list of past keywords read from the local database,
 * with a header grid of hot destinations requested through a dispatched intent above it. Loading
 * and clearing the keywords run on plain threads that post their results to historyHandler. The
 * handler updates historyList on the UI thread and then notifies the adapter. Submitting a
 * keyword, from the input's editor action or from a history row, starts a background upsert of its
 * history row, then opens SearchResultActivity and finishes this screen without waiting for the
 * write.
 */
package com.pelmetro.app.ui.search;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelmetro.app.R;
import com.pelmetro.app.adapter.DestinationAdapter4;
import com.pelmetro.app.adapter.HistoryKeywordAdapter;
import com.pelmetro.app.base.BaseActivity;
import com.pelmetro.app.core.App;
import com.pelmetro.app.entity.Destination;
import com.pelmetro.app.entity.HistoryKeyWords;
import com.pelmetro.app.logic.ApiActions;
import com.pelmetro.app.ui.destination.DestinationDetailActivity;
import com.pelmetro.app.utils.DateUtils;
import com.pelmetro.app.utils.DialogUtils;
import com.pelmetro.app.utils.LogUtils;
import com.pelmetro.app.utils.MiscUtils;
import com.pelmetro.app.utils.ToastUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索
 */
public class SearchActivity extends BaseActivity implements AdapterView.OnItemClickListener
{

    private EditText		 searchInput;                                //搜索关键字
    private View			 contentView;                                //内容
    private GridView		 hotGrid;                                    //热门目的地
    /**
     * Inflated list header that holds the hot grid and the clear button; it is added to listView
     * so it scrolls above the history rows.
     */
    private View             headerView;

    /**
     * Set when a clear is confirmed and dismissed by historyHandler on message 3; it stays null
     * until the first clear.
     */
    private PopupWindow		 historyPopup;                               //加载中的弹出框
    /**
     * Only historyHandler changes this list, in place and on the UI thread, and then notifies
     * historyAdapter, which was built over this same list.
     */
    private List<HistoryKeyWords> historyList		 = new ArrayList<HistoryKeyWords>(); //历史关键字
    private HistoryKeywordAdapter historyAdapter		 = null;

    private DestinationAdapter4  hotAdapter;                                 //热门目的地list

    /**
     * Database handle taken from the App singleton when the activity is constructed; the worker
     * threads below use it.
     */
    private DbUtils				 db = App.getInstance().getDbUtils();
    private String				 keyword;

    /**
     * 处理历史关键字的加载与清除结果
     */
    private Handler				 historyHandler			 = new Handler()
														 {
															 // A Handler made with no arguments binds to the
															 // Looper of the thread that constructs the activity,
															 // so messages from the worker threads are handled
															 // here on the UI thread, where the adapter may be
															 // changed.
															 @Override
															 public void handleMessage(Message msg) {
																 switch (msg.what)
																 {
																 //显示数据
																 case 1:
																	 emptyLayout.setErrorType(4);
																	 // obj is null when the query threw a DbException;
																	 // the list is then left empty.
																	 List<HistoryKeyWords> list = (List<HistoryKeyWords>) msg.obj;
																	 historyList.clear();
																	 if (list != null)
																	 {
																		 historyList.addAll(list);
																	 }
																	 historyAdapter.notifyDataSetChanged();
																	 break;
																 //清除成功
																 case 3:
																	 // Message 3 arrives after each clear attempt: the
																	 // on-screen list is emptied and the popup shown by
																	 // confirmClearHistory is closed.
																	 historyList.clear();
																	 historyAdapter.notifyDataSetChanged();
																	 if (historyPopup != null)
																	 {
																		 historyPopup.dismiss();
																	 }
																	 break;
																 }
																 super.handleMessage(msg);
															 }
														 };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // initViews must run first, because initAdapters uses the hotGrid and listView found
        // there, and the header must be added before an adapter is set, as older platform versions
        // require.
        initViews();
        initAdapters();//包含historyList Adapter的初始化
        // The result is posted to the UI thread and handled only after onCreate returns, so
        // historyAdapter already exists when case 1 calls it.
        loadHistory();//只是寻找历史亊件
        setupEditorListener();

        onRefreshStart();//热门目的地
    }

    @Override
    protected void initView() {
        // These ids match the success and failure ids put on the hot-destination request in
        // onRefreshStart.
        App.getInstance().registerActivityEvents(this, 96, 97);

    }

    @Override
    protected void release() {
        App.getInstance().unregisterActivity(this);
    }

    @Override
    protected void onRefreshStart() {
        // The result comes back under the notice ids in the extras; onDataReceived handles only
        // 96, so a failed request leaves the grid as it was.
        Intent destinationIntent = new Intent(ApiActions.ACTION_HOT);
        destinationIntent.putExtra("intent_notice_id_success", 96);
        destinationIntent.putExtra("intent_notice_id_failed", 97);
        dispatchIntent(destinationIntent);
    }

    @Override
    protected void onDataReceived(int noticeId, Bundle data) {
        switch (noticeId)
        {
        //热门目的地
        case 96:
            loadHotDestinations(data);
            break;
        }
    }

    /**
     * 请求热门目的地回调
     * @param data
     */
    private void loadHotDestinations(Bundle data) {
        // The whole grid is replaced by the list sent under data_list.
        List<Destination> destinationList = data.getParcelableArrayList("data_list");
        hotAdapter.clearData();
        hotAdapter.addData(destinationList);//添加数据
    }

    /**
     * 查找历史关键字
     */
    private void loadHistory() {
        // Reads every history row, newest last_time first (the true flag asks for descending
        // order), and posts it as message 1.
        new Thread(new Runnable() {

            @Override
            public void run() {
                List<HistoryKeyWords> historyKeyWordsList = null;

                try
                {
                    historyKeyWordsList = db.findAll(Selector.from(HistoryKeyWords.class).orderBy("last_time", true));
                } catch (DbException e)
                {
                    e.printStackTrace();
                }

                // The message is sent even after a DbException, with a null obj, so the handler
                // still runs case 1.
                Message historyMsg = new Message();
                historyMsg.what = 1;
                historyMsg.obj = historyKeyWordsList;
                historyHandler.sendMessage(historyMsg);
            }
        }).start();
    }

    private void initViews() {
        searchInput = (EditText) findViewById(R.id.header_ed_search);
        contentView = findViewById(R.id.rl_page_content);
        setListView((ListView) findViewById(R.id.listView));
        initEmptyLayout(R.id.error_layout);//listView相关
        //hot
        headerView = LayoutInflater.from(context).inflate(R.layout.inc_list_header_search, null);
        this.listView.addHeaderView(headerView);
        hotGrid = (GridView) headerView.findViewById(R.id.gv_hot_destination);
        // The clear button sits in the header, and its click is routed to onClick.
        headerView.findViewById(R.id.tv_btn_clear).setOnClickListener(this);
    }

    /**
     * 初始化adapter
     */
    private void initAdapters() {

        // The two branches attach the same adapter and listeners; the else branch also creates the
        // adapter on first use.
        if (hotAdapter != null)
        {
            hotGrid.setAdapter(hotAdapter);
        } else
        {
        	hotAdapter = new DestinationAdapter4(context, false);
            hotGrid.setAdapter(hotAdapter);
            hotGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                	// Opens the detail screen for the tapped hot destination, passing its id.
                	Destination destination = (Destination) hotAdapter.getItemAt(position);
                    Intent intent = new Intent(context, DestinationDetailActivity.class);
                    intent.putExtra("intent_desination_id", destination.getId());
                    startActivity(intent);
                }
            });

        }

        
        if (historyAdapter != null)
        {
            this.listView.setAdapter(historyAdapter);
            this.listView.setOnItemClickListener(this);
        } else
        {
            // The adapter is built over historyList, so the handler's in-place changes appear
            // after notifyDataSetChanged.
            historyAdapter = new HistoryKeywordAdapter(this.context, historyList);
            this.listView.setAdapter(historyAdapter);
            this.listView.setOnItemClickListener(this);
        }
    }

    private void setupEditorListener() {
        findViewById(R.id.header_cancel).setOnClickListener(this);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {

                // Fires on the keyboard's send action, or on a hardware Enter key event not
                // flagged as an editor action; returning false leaves the event to default
                // handling as well.
                if (actionId == EditorInfo.IME_ACTION_SEND ||
                        (keyEvent != null && (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                                && (keyEvent.getFlags() & KeyEvent.FLAG_EDITOR_ACTION) == 0))
                {
                    // Input is trimmed, so text made only of spaces becomes empty and is rejected
                    // by performSearch.
                    performSearch(searchInput.getText().toString().trim());
                    LogUtils.logInfo("search", "click");
                }
                return false;
            }
        });
    }

    private void performSearch(String keyword) {
        this.keyword = keyword.toString();
        // An empty keyword only shows a toast: no history row is written and no navigation
        // happens.
        if (TextUtils.isEmpty(this.keyword))
        {
            ToastUtils.show(context, "搜索关键词不能为空");
        } else
        {
            // Copied into a final local for the worker thread; the activity finishes right after,
            // and the write goes on by itself.
            final String savedKeyword = this.keyword;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try
                    {
                        // Upsert by exact keyword: a new row starts at count 1; an existing row is
                        // bumped, so a keyword searched a third time goes from count 2 to 3.
                        // last_time moves to now, so the keyword sorts first in loadHistory.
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

            // Navigation does not wait for the history write started above.
            openSearchResult();
        }
    }

    /**
     * 跳转到搜索结果页面
     */
    private void openSearchResult() {
        Intent intent = new Intent(context, SearchResultActivity.class);
        intent.putExtra("intent_keyword", keyword);
        startActivity(intent);
        // The input gets the keyword with the cursor at its end, and then this activity finishes.
        searchInput.setText(keyword);
        Editable etext = searchInput.getText();
        Selection.setSelection(etext, etext.length());
        SearchActivity.this.finish();
    }

    @Override
    public void onItemClick(AdapterView<?> view, View itemView, int index, long id) {
        // With a list header, getAdapter returns the header-aware wrapper, so index counts the
        // header; a tap on the header yields null, which is skipped.
        HistoryKeyWords keyword = (HistoryKeyWords) view.getAdapter().getItem(index);
        if (keyword != null)
        {
            performSearch(keyword.getKeyWord());
        }
    }

    /**
     * 清空历史搜索记录
     */
    public void confirmClearHistory() {
        DialogUtils.showConfirmDialog(this.context, "确定要清空搜索记录吗？", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Anchored on contentView and kept in historyPopup so that handler case 3 can
                // dismiss it.
                historyPopup = MiscUtils.showLoadingPopup(context, "正在处理", contentView);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Message msg = new Message();
                        try
                        {
                            db.deleteAll(HistoryKeyWords.class);
                        } catch (DbException e)
                        {
                            e.printStackTrace();
                        }
                        // Sent whether or not deleteAll threw, so the popup is always dismissed.
                        msg.what = 3;
                        historyHandler.sendMessage(msg);
                    }
                }).start();
            }
        }).create().show();

    }

    /**
     * 判断触摸点是否在输入框之外
     */
    public boolean isTouchOutside(View v, MotionEvent event) {
        // True only when the focused view is an EditText and the point lies outside its on-window
        // bounds; a null focus or any other view gives false.
        if ((v != null) && (v instanceof EditText))
        {
            int[] leftTop = { 0, 0 };
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // The bounds are strict: with left 20 and width 200, x must lie strictly between 20
            // and 220, so a touch at x 20 counts as outside.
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
        // On each ACTION_DOWN the keyboard is hidden if the touch falls outside the focused input;
        // the event is then dispatched as usual.
        if (ev.getAction() == MotionEvent.ACTION_DOWN)
        {
            View v = getCurrentFocus();
            if (isTouchOutside(v, ev))
            {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null)
                {
                    // v is non-null here, because isTouchOutside returned true.
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // Other actions go to the window first and then to onTouchEvent, the same steps
        // Activity.dispatchTouchEvent takes after its ACTION_DOWN hook.
        if (getWindow().superDispatchTouchEvent(ev))
        {
            return true;
        }
        return onTouchEvent(ev);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
        case R.id.tv_btn_clear:
            // Asks for confirmation before deleting every history row.
            confirmClearHistory();
            break;
        case R.id.header_cancel:
            finish();
            break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Analytics pause and resume calls are paired with the activity lifecycle.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // History is reloaded on each resume, including right after onCreate, so the list
        // refreshes when the user comes back to this screen.
        loadHistory();
        MobclickAgent.onResume(this);
    }
}
