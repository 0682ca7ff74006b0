package com.pelmetro.app.ui.destination;

import android.os.Bundle;
import android.view.View;

import com.pelmetro.app.R;
import com.pelmetro.app.base.BaseActivity;

/**
 * 游记攻略列表
 */
public class CityTravelsActivity extends BaseActivity {

    /**
     * Only inflates the layout. It requests no data, so its notice, registration and click hooks
     * are empty.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_travels);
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
