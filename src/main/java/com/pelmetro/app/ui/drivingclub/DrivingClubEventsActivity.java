/*
 * Sets the activity_driving_club_events layout in onCreate, while the notice, view setup, release
 * and click hooks from BaseActivity are overridden with empty bodies, so it loads no data and
 * reacts to no input.
 */
package com.pelmetro.app.ui.drivingclub;

import android.os.Bundle;
import android.view.View;

import com.pelmetro.app.R;
import com.pelmetro.app.base.BaseActivity;

public class DrivingClubEventsActivity extends BaseActivity {

    @Override
    protected void onDataReceived(int noticeId, Bundle bundle) {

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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_driving_club_events);


    }
}
