/*
 * Shows the activity_city_guides layout and nothing else: each BaseActivity hook is left empty, so
 * the screen sends no requests, handles no notices and ignores clicks.
 */
package com.pelmetro.app.ui.destination;

import android.os.Bundle;
import android.view.View;

import com.pelmetro.app.R;
import com.pelmetro.app.base.BaseActivity;

/**
 * 城市攻略
 */
public class CityGuidesActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_guides);
    }

    @Override
    protected void onDataReceived(int noticeId, Bundle data) {

    }

    @Override
    protected void initView() {

    }

    @Override
    protected void release() {

    }

    @Override
    public void onClick(View v) {

    }
}
