/*
 * Shows one subject: a header with cover image, title, subtitle and description, then the
 * subject's items, each of which opens DestinationDetailActivity. The detail request carries
 * notice ids 60 and 61. onDataReceived passes a success to handleDetailResult, which fills both
 * the header and the item list from one bundle. There is no paging, so each result is treated as
 * the full item set.
 */
package com.pelmetro.app.ui.destination;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmetro.app.R;
import com.pelmetro.app.adapter.SubjectItemsAdapter;
import com.pelmetro.app.base.BaseActivity;
import com.pelmetro.app.core.App;
import com.pelmetro.app.entity.Subject;
import com.pelmetro.app.entity.SubjectItems;
import com.pelmetro.app.logic.ApiActions;
import com.pelmetro.app.utils.LogUtils;
import com.pelmetro.app.widget.WDImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 专题详情页
 */
public class SubjectDetailActivity extends BaseActivity
{

    private SubjectItemsAdapter adapter;
    private long subjectId;
    private ListView itemListView;
    private WDImageView coverImage;
    private TextView subjectTitleView;
    private TextView subNameView;
    private TextView descView;
    private DisplayImageOptions imageOptions;
    private List<SubjectItems> subjectItems;
    private Subject subject;
    private String title;
    private View headerView;

    /**
     * The header is filled inside a try, so an absent or failing subject leaves the header
     * unchanged while the items still load. The state is 0 when nothing is to be shown and 2
     * otherwise. State 1, which the paged lists use to allow more pages, is not set here.
     */
    private void handleDetailResult(Bundle bundle)
    {
        emptyLayout.setErrorType(4);

        subjectItems = bundle.getParcelableArrayList(ApiActions.SUBJECT_ITEMS_KEY);
        try
        {
            subject = (Subject) bundle.getParcelable(ApiActions.SUBJECT_KEY);
            LogUtils.logInfo("subject:", subject.toString());
            loadImage(coverImage, subject.getDetailImg());
            subjectTitleView.setText(subject.getTitle());
            subNameView.setText(subject.getSubName());
            descView.setText(subject.getDes());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // pageIndex is not changed in this class, so this clears old items before each result.
        if (pageIndex == 0)
        {
            adapter.clearData();
        }
        int state;
        if ((adapter.getCount() + subjectItems.size()) == 0)
        {
            state = 0;
        }
        else
        {
            state = 2;
        }
        adapter.setState(state);
        adapter.addData(subjectItems);
        // With exactly one entry and auto-load off, the state goes back to 0.
        if (adapter.getCount() == 1 && !isAutoLoad())
        {
            adapter.setState(0);
            adapter.notifyDataSetChanged();
        }

        // A new listener is set on each result. It reads the adapter when the item is tapped, not
        // when the listener is set.
        itemListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // position 0 is the list header
                if (position > 0)
                {
                    // Shift by one for the header: list position 3 reads adapter item 2.
                    SubjectItems des = (SubjectItems) adapter.getItemAt(position - 1);
                    if (des != null)
                    {
                        Intent intent = new Intent(context, DestinationDetailActivity.class);
                        intent.putExtra("intent_desination_id", des.getItemId());
                        startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * The header is added to the list before setListView and before initAdapter attaches the
     * adapter. Its child views are kept in fields for handleDetailResult.
     */
    private void initViews()
    {
        // title comes from readIntent, which onCreate calls before initViews.
        setTitleText(R.id.tv_title, title, R.color.text_header);
        initClickView(R.id.btn_back);
        itemListView = (ListView) findViewById(R.id.listview);
        headerView = View.inflate(context, R.layout.inc_list_header_subject_detail, null);
        coverImage = (WDImageView) headerView.findViewById(R.id.iv_cover);
        subjectTitleView = (TextView) headerView.findViewById(R.id.tv_title);
        subNameView = (TextView) headerView.findViewById(R.id.tv_subname);
        descView = (TextView) headerView.findViewById(R.id.tv_desc);
        itemListView.addHeaderView(headerView);
        setListView(itemListView);
        initEmptyLayout(R.id.error_layout);

    }

    /**
     * Each field keeps its default (0 or null) when its extra is absent.
     */
    private void readIntent()
    {
        final Intent intent = getIntent();
        if (intent.hasExtra("intent_id"))
        {
            subjectId = intent.getLongExtra("intent_id", 0);
        }
        if (intent.hasExtra("intent_title"))
        {
            title = intent.getStringExtra("intent_title");
        }
    }

    private void bindBackButton()
    {
        findViewById(R.id.btn_back).setOnClickListener(this);
    }

    /**
     * A new adapter starts the first detail request when isRefreshable() allows it.
     */
    private void initAdapter()
    {
        if (adapter != null)
        {
            listView.setAdapter(adapter);
        }
        else
        {
            adapter = new SubjectItemsAdapter(context);
            listView.setAdapter(adapter);
            if (isRefreshable())
            {
                refreshState = 0;
                reload(false);
            }
        }
        if (lastErrorState != -1)
        {
        }
    }

    @Override
    protected void onDataReceived(int what, Bundle bundle)
    {
        switch (what)
        {
        case 60:
            handleDetailResult(bundle);
            break;
        // On failure only the refresh is ended; there is no page index to roll back.
        case 61:
            finishRefresh();
            break;
        default:
            break;
        }
    }

    @Override
    protected void onRefreshStart()
    {
        // Sends only the subject id; no page index or page size is sent.
        Intent intent = new Intent(ApiActions.ACTION_SUBJECT_DETAIL);
        intent.putExtra("intent_id", subjectId);
        intent.putExtra("intent_notice_id_success", 60);
        intent.putExtra("intent_notice_id_failed", 61);
        dispatchIntent(intent);
    }

    @Override
    protected void initView()
    {
        App.getInstance().registerActivityEvents(this, 60, 61);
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
        setContentView(R.layout.activity_subject_detail);
        imageOptions = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565)
                .showImageForEmptyUri(R.mipmap.bg_no_pic).showImageOnFail(R.mipmap.bg_no_pic).cacheInMemory(true)
                .cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT).displayer(new FadeInBitmapDisplayer(100))
                .build();
        // readIntent runs before initViews because initViews sets the screen title from the value
        // it reads.
        readIntent();
        initViews();
        readIntent();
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
