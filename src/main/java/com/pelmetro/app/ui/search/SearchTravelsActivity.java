/*
 * Searches travel entries by keyword and shows the results as a paged list in which each row can
 * be collected or uncollected. A search starts from the keyword passed in the launching intent or
 * from the edit box. Each search is recorded in the local keyword history on a background thread,
 * and then a page request is sent by intent. Replies come back as numbered notifications, which
 * initView registers and onDataReceived routes to the load and collection handlers. Those handlers
 * fill the adapter, and scrolling to the footer asks for the next page.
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
import com.pelmetro.app.adapter.TravelListAdapter;
import com.pelmetro.app.base.BaseActivity;
import com.pelmetro.app.core.App;
import com.pelmetro.app.entity.HistoryKeyWords;
import com.pelmetro.app.entity.Travels;
import com.pelmetro.app.listener.ICollectionClickListener;
import com.pelmetro.app.logic.TravelsLogic;
import com.pelmetro.app.logic.UserLogic;
import com.pelmetro.app.ui.travels.TravelsDetailActivity;
import com.pelmetro.app.utils.DateUtils;
import com.pelmetro.app.utils.MiscUtils;
import com.pelmetro.app.utils.StringUtils;
import com.pelmetro.app.utils.ToastUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class SearchTravelsActivity extends BaseActivity implements AdapterView.OnItemClickListener, ICollectionClickListener{

    private String keyword;
    private EditText searchEdit;
    private TravelListAdapter adapter;

    private ListView resultListView;

    private View contentView;
    private PopupWindow loadingPopup;

    /**
     * Taken from the App singleton when the activity is constructed, and then used only from the
     * history thread started in search.
     */
    private DbUtils dbUtils= App.getInstance().getDbUtils();

    /**
     * Asks for removal of a collection by its collection id rather than the travel id. The row
     * position travels with the request so that onCancelCollectResult can find the row to update.
     */
    private void cancelCollection(long id, int position){
        Intent intent = new Intent(UserLogic.actionCancelCollection);
        intent.putExtra("intent_collection_id", id);
        intent.putExtra("intent_position", position);
        intent.putExtra("intent_notice_id_success", 352);
        intent.putExtra("intent_notice_id_failed", 353);
        dispatchIntent(intent);
    }

    /**
     * With a null bundle, as onCreate passes it, the keyword comes from the launching intent's
     * extra. A non-blank keyword fills the edit box, puts the cursor at the end of the text and
     * loads results straight away, without writing to the search history.
     */
    private void restoreKeyword(Bundle bundle){
        if(bundle!=null){
            if(bundle.containsKey("intent_keyword")){
                keyword=bundle.getString("intent_keyword");
            }
        }else if(getIntent().hasExtra("intent_keyword")){
            keyword=getIntent().getStringExtra("intent_keyword");
        }
        if(!StringUtils.isBlank(keyword)){
            searchEdit.setText(keyword);
            Editable etext = searchEdit.getText();
            Selection.setSelection(etext, etext.length());
            reload(true);
        }
    }

    /**
     * The field is overwritten before the emptiness check, so an empty entry still replaces the
     * stored keyword even though no request is made.
     */
    private void search(String keyWord){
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
                        // Works as an upsert keyed on the keyword text: a new keyword gets a row
                        // with count 1, and a repeated one has its count raised by one and its
                        // time refreshed. For example, searching "tokyo" three times leaves one
                        // row with count 3. Database errors are only printed, so the search itself
                        // still goes ahead.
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

            // Resetting to the first page makes onTravelsLoaded clear the old rows before adding
            // the new ones.
            pageIndex = 0;
            reload(true);
        }
    }

    /**
     * Collects a travel by its travel id. Type 1 and the position go with the request, and the
     * reply arrives as notification 350 or 351.
     */
    private void collectTravels(long id, int position){
        Intent intent = new Intent(UserLogic.actionAddCollection);
        intent.putExtra("intent_type", 1);
        intent.putExtra("intent_item_id", id);
        intent.putExtra("intent_position", position);
        intent.putExtra("intent_notice_id_success", 350);
        intent.putExtra("intent_notice_id_failed", 351);
        dispatchIntent(intent);
    }

    /**
     * Handles a successful page, whether it comes from a new search or from scroll paging.
     */
    private void onTravelsLoaded(Bundle data) {
        if (loadingPopup != null)
            loadingPopup.dismiss();
        emptyLayout.setErrorType(4);
        finishRefresh();
        List<Travels> list = data.getParcelableArrayList("TravelsLogic.KEY_TRAVELS_LIST");

        if (pageIndex == 0)
            adapter.clearData();
        // The adapter state comes from the row counts. With a page size of 20, an empty adapter
        // and no rows gives 0, a reply of 20 rows gives 1, and a reply of 7 rows gives 2. Only
        // state 1 or 5 lets onScrollStateChange request another page.
        int state;
        if ((adapter.getCount() + list.size()) == 0)
            state = 0;
        else if (list.size() != 0 && list.size() >= getPageSize())
            state = 1;
        else {
            state = 2;
            adapter.notifyDataSetChanged();
        }
        adapter.setState(state);
        adapter.addData(list);

        // When exactly one entry is counted after the add, the code either switches the empty
        // layout or resets the adapter state, depending on isAutoLoad.
        if (adapter.getCount() == 1) {
            if (isAutoLoad()) {
                emptyLayout.setErrorType(3);
            } else {
                adapter.setState(0);
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void onCollectResult(int event, Bundle data){
        // Only the success id updates the row. A missing position, read as -1, skips the row
        // update but still shows the success toast.
        if(event == 350){
            int position = data.getInt("intent_position", -1);
            long id = data.getLong("intent_collection_id", 0);
            if(position != -1){
                Travels travels = adapter.getItemAt(position);
                travels.setLikeCount(travels.getLikeCount()+1);
                // Stores the returned collection id on the row, so the next tap in
                // onCollectionClick cancels this collection.
                travels.setUserCollected(id);
                adapter.notifyDataSetChanged();
            }
            ToastUtils.showWithDuration(context, "收藏成功", 0);
        }else {
            ToastUtils.showWithDuration(context, "收藏失败", 0);
        }
    }

    private void onCancelCollectResult(int event, Bundle data){
        if(event == 352){
            int position = data.getInt("intent_position", -1);
            Travels travels = adapter.getItemAt(position);
            int likeCount = travels.getLikeCount();
            // Clamps the count so it never goes negative: 5 becomes 4, while both 1 and 0 become
            // 0.
            likeCount = likeCount>1?likeCount-1:0;
            travels.setLikeCount(likeCount);
            travels.setUserCollected(0);
            adapter.notifyDataSetChanged();
            ToastUtils.showWithDuration(context, "取消收藏成功", 0);
        }else {
            ToastUtils.showWithDuration(context, "取消收藏失败", 0);
        }
    }

    private void initViews(){
        searchEdit = (EditText) findViewById(R.id.header_ed_search);
        searchEdit.setHint("搜游记");
        contentView=findViewById(R.id.rl_page_content);
        resultListView = (ListView) findViewById(R.id.listView);
        setListView(resultListView);
        initEmptyLayout(R.id.error_layout);
        setupAdapter();
        listView.setOnScrollListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A search runs on the keyboard send action or on a hardware Enter key that
                // carries no editor-action flag. The text is trimmed first, so "  rome " searches
                // "rome" and a field of only spaces reaches the empty-keyword toast.
                if (actionId == EditorInfo.IME_ACTION_SEND
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                                && (event.getFlags() & KeyEvent.FLAG_EDITOR_ACTION) == 0)) {
                    search(searchEdit.getText().toString().trim());
                }
                // Returning false leaves the default editor handling in place after the search
                // starts.
                return false;
            }
        });
    }

    /**
     * Both branches set the empty layout to the same type, but only a new refreshable adapter also
     * resets refreshState to 0. A recorded lastErrorState other than -1 then takes precedence over
     * that type.
     */
    private void setupAdapter() {
        if (adapter != null) {
            listView.setAdapter(adapter);
            emptyLayout.setErrorType(4);
        } else {
            adapter = new TravelListAdapter(context);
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

    /**
     * Loads the next page when scrolling stops with the footer as the last visible row. Nothing
     * happens while refreshState is 1 or 2, or when the list has no rows.
     */
    @Override
    protected void onScrollStateChange(AbsListView view, int scrollState) {
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        // 如果已全部加载，不再执行滚动逻辑
        if (refreshState == 1 || refreshState == 2)
            return;
        boolean scrollEnd = false;
        // Any exception while finding the footer's position counts as not being at the end, so
        // paging simply does not start.
        try {
            if (view.getPositionForView(adapter.getFooterView()) == view.getLastVisiblePosition()) {
                scrollEnd = true;
            } else {
                scrollEnd = false;
            }
        } catch (Exception e) {
            scrollEnd = false;
        }
        if (refreshState == 0 && scrollEnd && (adapter.getState() == 1 || adapter.getState() == 5)) {
            pageIndex += 1;
            // Setting refreshState to 2 makes the early return above ignore further scroll events
            // while this page loads.
            refreshState = 2;
            reload(true);
            adapter.setFooterViewLoading();
        }
    }

    @Override
    protected void onDataReceived(int notificationType, Bundle data) {
        switch (notificationType) {
            case 246:
                onTravelsLoaded(data);
                break;
            // On failure the list is left as is; the popup and the refresh end, and the page index
            // returns to the last loaded page.
            case 247:
                if (loadingPopup != null)
                    loadingPopup.dismiss();
                finishRefresh();
                if (pageIndex > 0)
                    pageIndex--;
                break;
            // Success and failure both go to one handler, which tells them apart by the id.
            case 350:
            case 351:
                onCollectResult(notificationType, data);
                break;
            case 352:
            case 353:
                onCancelCollectResult(notificationType, data);
                break;
        }
    }

    /**
     * Builds the list request from the current keyword, pageIndex and page size. The success and
     * failure ids must match those registered in initView and handled in onDataReceived.
     */
    @Override
    protected void onRefreshStart() {
        Intent intent = new Intent(TravelsLogic.ACTION_TRAVELS_LIST);
        intent.putExtra("intent_keyword", keyword);
        intent.putExtra("intent_page_index", pageIndex);
        intent.putExtra("intent_page_size", getPageSize());
        intent.putExtra("intent_notice_id_success", 246);
        intent.putExtra("intent_notice_id_failed", 247);
        dispatchIntent(intent);
    }

    /**
     * Subscribes this activity to all six notification ids it handles. release removes the
     * subscription.
     */
    @Override
    protected void initView() {
        App.getInstance().registerActivityEvents(this, 246,
                247,
                350, 351,
                352, 353);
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

    /**
     * Requires a login first. A positive userCollected value is sent as the collection id to
     * cancel; otherwise the travel is collected by its travel id.
     */
    @Override
    public void onCollectionClick(View view, int position){
        Travels travels = adapter.getItemAt(position);
        if(travels!=null && checkLogin(true)){
            if(travels.getUserCollected()>0){
                cancelCollection(travels.getUserCollected(), position);
            }else {
                collectTravels(travels.getId(), position);
            }
        }
    }

    /**
     * initViews must run first, because restoreKeyword writes into the edit box and may load the
     * list at once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_travels);
        initViews();
        restoreKeyword(null);
    }

    /**
     * Does nothing for an empty adapter or a null item; otherwise it opens the detail screen with
     * the travel id.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent.getAdapter() == null || parent.getAdapter().getCount() == 0) {
            return;
        }
        Travels travels = (Travels) parent.getAdapter().getItem(position);
        if (travels != null) {
            Intent intent = new Intent(context, TravelsDetailActivity.class);
            intent.putExtra("intent_travels_id", travels.getId());
            startActivity(intent);
        }

    }

    /**
     * Reports page pause and resume to the analytics agent, one call in each of the paired
     * lifecycle methods.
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
