/*
 * Shows a static detail screen: a title bar with its like and share icons made visible, and an
 * expandable list under a header view, backed by an adapter given a fixed list of section titles.
 * Nothing is requested or received, so onDataReceived, initView and release have empty bodies and
 * onClick handles only the back button.
 */
package com.pelmetro.app.ui.destination;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.pelmetro.app.R;
import com.pelmetro.app.adapter.SpecialDetailExpandableAdapter;
import com.pelmetro.app.base.BaseActivity;
import com.umeng.analytics.MobclickAgent;

public class DestinationSpecialDetailActivity extends BaseActivity {
    // views
    private LinearLayout headerLayout;
    private ExpandableListView expandableListView;

    /**
     * Ten section titles, passed in this order to SpecialDetailExpandableAdapter in initViews.
     */
    private String[] sectionTitles = new String[]{"产品简介", "费用说明", "交通信息", "酒店信息", "预定流程", "退款说明", "推荐行程", "出行提示", "其他说明", "相关产品"};

    private void initBackButton() {
        findViewById(R.id.btn_back).setOnClickListener(this);
    }

    private void initViews() {
        headerLayout = (LinearLayout) findViewById(R.id.rl_header_title);
        headerLayout.findViewById(R.id.iv_like).setVisibility(View.VISIBLE);
        headerLayout.findViewById(R.id.iv_share).setVisibility(View.VISIBLE);

        expandableListView = (ExpandableListView) findViewById(R.id.listview);
        View headerView = View.inflate(context, R.layout.inc_list_header_special_detail, null);
        // The header is added before setAdapter, the order ListView has required on older Android
        // versions.
        expandableListView.addHeaderView(headerView);
        // adapter
        SpecialDetailExpandableAdapter expandableAdapter = new SpecialDetailExpandableAdapter(context, sectionTitles);
        expandableListView.setAdapter(expandableAdapter);
    }

    @Override
    protected void onDataReceived(int what, Bundle bundle) {

    }

    @Override
    protected void initView() {

    }

    @Override
    protected void release() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back: {
                finish();
                break;
            }

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews needs the layout set first, since it looks up views by id.
        setContentView(R.layout.activity_destination_special_detail);

        initViews();
        initBackButton();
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
}
