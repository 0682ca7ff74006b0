/*
 * Shows a paged list of subjects, limited to one subject type when one is given, and opens
 * SubjectDetailActivity with the tapped subject's id. Requests carry notice ids 58 and 59, which
 * initView registers. onDataReceived hands 58 to handleListResult and rolls pageIndex back on 59.
 * Paging follows the footer-position check in onScrollStateChange, using pageIndex and
 * refreshState from the base activity.
 */
package com.pelmetro.app.ui.destination;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelmetro.app.R;
import com.pelmetro.app.adapter.SubjectAdapter;
import com.pelmetro.app.base.BaseActivity;
import com.pelmetro.app.core.App;
import com.pelmetro.app.entity.Subject;
import com.pelmetro.app.logic.ApiActions;
import com.pelmetro.app.utils.LogUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 推荐专题
 */
public class SubjectRecommendActivity extends BaseActivity
{

    /**
     * Holds only the last page received; the adapter keeps the rows gathered so far.
     */
    private List<Subject> subjects;
    private SubjectAdapter adapter;
    private ListView subjectListView;
    /**
     * 0 means no type filter; onRefreshStart sends the type only when it is not 0.
     */
    private int subjectType;

    /**
     * With getPageSize() of 10, a page of 10 gives state 1, a page of 4 gives state 2, and an
     * empty page on an empty adapter gives state 0.
     */
    private void handleListResult(Bundle bundle)
    {
        emptyLayout.setErrorType(4);
        finishRefresh();
        subjects = bundle.getParcelableArrayList("data_list");
        LogUtils.logInfo("list:", subjects.toString());

        // Page 0 is a fresh load, so earlier subjects are cleared first.
        if (pageIndex == 0)
        {
            adapter.clearData();
        }
        int state;
        if ((adapter.getCount() + subjects.size()) == 0)
        {
            state = 0;
        }
        else if (subjects.size() == 0 || subjects.size() < getPageSize())
        {
            state = 2;
            adapter.notifyDataSetChanged();
        }
        else
        {
            state = 1;
        }
        adapter.setState(state);
        adapter.addData(subjects);

        // The count is read after addData. With exactly one entry and auto-load off, the state is
        // forced back to 0.
        if (adapter.getCount() == 1)
        {
            if (isAutoLoad())
            {
                emptyLayout.setErrorType(3);
            }
            else
            {
                adapter.setState(0);
                adapter.notifyDataSetChanged();
            }
        }

    }

    private void bindBackButton()
    {
        findViewById(R.id.btn_back).setOnClickListener(this);
    }

    private void initViews()
    {
        setTitleText(R.id.tv_title, "推荐专题", R.color.text_header);
        initClickView(R.id.btn_back);
        subjectListView = (ListView) findViewById(R.id.lv_subjects);

        setListView(subjectListView);
        initRefreshLayout(R.id.swiperefreshlayout);
        initEmptyLayout(R.id.error_layout);
        subjectListView.setOnScrollListener(this);
        subjectListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Only the subject id is passed to the detail screen.
                Subject subject = (Subject) adapter.getItemAt(position);
                if (subject != null)
                {
                    long subjectId = subject.getId();
                    Intent intent = new Intent(context, SubjectDetailActivity.class);
                    intent.putExtra("intent_id", subjectId);
                    startActivity(intent);
                }
            }
        });

    }

    /**
     * A reused adapter is only attached again. A new one starts the first load when
     * isRefreshable() allows it. A recorded lastErrorState replaces the error type set above.
     */
    private void initAdapter()
    {
        if (adapter != null)
        {
            listView.setAdapter(adapter);
            emptyLayout.setErrorType(4);
        }
        else
        {
            adapter = new SubjectAdapter(context);
            listView.setAdapter(adapter);
            if (isRefreshable())
            {
                emptyLayout.setErrorType(2);
                refreshState = 0;
                reload(false);
            }
            else
            {
                emptyLayout.setErrorType(4);
            }
        }

        if (lastErrorState != -1)
        {
            emptyLayout.setErrorType(lastErrorState);
        }
    }

    /**
     * Asks for the next page only when no load is running, the footer is the last visible row, and
     * the adapter state is 1 or 5. If the position lookup throws, the list is treated as not at
     * the end.
     */
    @Override
    protected void onScrollStateChange(final AbsListView view, int scrollState)
    {
        if (this.adapter != null && this.adapter.getCount() != 0 && refreshState != 2
                && refreshState != 1)
        {
            boolean scrollEnd = false;
            try
            {
                if (view.getPositionForView(adapter.getFooterView()) == view.getLastVisiblePosition())
                {
                    scrollEnd = true;
                }
                else
                    scrollEnd = false;
            }
            catch (Exception e)
            {
                scrollEnd = false;
            }
            LogUtils.logInfo("scrollEnd", scrollEnd + "");
            if (refreshState == 0 && scrollEnd)
            {
                if (adapter.getState() == 1
                        || adapter.getState() == 5)
                {
                    // pageIndex rises and refreshState becomes 2 before reload, so further scroll
                    // events are ignored while the page loads.
                    pageIndex++;
                    refreshState = 2;
                    reload(false);
                    adapter.setFooterViewLoading();
                }
            }

        }
    }

    @Override
    protected void onDataReceived(int what, Bundle bundle)
    {
        switch (what)
        {
        case 58:
            handleListResult(bundle);
            break;
        // On a failed request pageIndex steps back, for example from 2 to 1, so the next scroll
        // asks for the same page again.
        case 59:
            finishRefresh();
            if (pageIndex > 0)
            {
                pageIndex--;
            }
            break;
        default:
            break;
        }
    }

    @Override
    protected void onRefreshStart()
    {
        Intent intent = new Intent(ApiActions.ACTION_SUBJECT);
        // The type and a hasType flag of 1 are added only for a non-zero type. With type 0 the
        // request carries just the paging values and the notice ids.
        if (subjectType != 0)
        {
            intent.putExtra("intent_type", subjectType);
            intent.putExtra("hasType", 1);
        }
        intent.putExtra("intent_page_index", pageIndex);
        intent.putExtra("intent_page_size", getPageSize());
        intent.putExtra("intent_notice_id_success", 58);
        intent.putExtra("intent_notice_id_failed", 59);
        dispatchIntent(intent);
    }

    @Override
    protected void initView()
    {
        App.getInstance().registerActivityEvents(this, 58, 59);
    }

    @Override
    protected void release()
    {
        App.getInstance().unregisterActivity(this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.btn_back:
            finish();
            break;
        default:
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // A non-zero type saved in the instance state is used first. A saved 0, or no saved state,
        // falls back to the launch intent's value, which is 0 when the extra is absent.
        if (savedInstanceState != null && savedInstanceState.getInt("intent_type", 0) != 0)
        {
            subjectType = savedInstanceState.getInt("intent_type");
        }
        else
        {
            subjectType = getIntent().getIntExtra("intent_type", 0);
        }
        setContentView(R.layout.activity_subject_recommend);
        initViews();
        initAdapter();
        bindBackButton();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        MobclickAgent.onResume(this);
    }

}
