/*
 * Shows a chooser between publishing a feed post and a travel entry, with a cancel button. The
 * travels option opens SpeedActivity and leaves this chooser open, while the feed option opens
 * FeedCreateActivity and closes the chooser, but only after checkLogin passes. Separately, the
 * activity listens for events 32 and 33, registered in initView and removed in release. Event 32
 * carries a travels list and routes to TravelsCreateActivity when the list is empty or
 * TravelsPublishActivity when it is not; event 33 shows an error toast.
 */
package com.pelmetro.app.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.pelmetro.app.R;
import com.pelmetro.app.base.BaseActivity;
import com.pelmetro.app.core.App;
import com.pelmetro.app.entity.Travels;
import com.pelmetro.app.ui.car.SpeedActivity;
import com.pelmetro.app.ui.feed.FeedCreateActivity;
import com.pelmetro.app.ui.travels.TravelsCreateActivity;
import com.pelmetro.app.ui.travels.TravelsPublishActivity;
import com.pelmetro.app.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择发布 自驾游 还是 动态
 */
public class PublishActivity extends BaseActivity {
    private RelativeLayout parentLayout;
    private LinearLayout contentLayout;
    private PopupWindow popupWindow;
    /**
     * Set only by event 32 and read by navigateNext; it stays null until that event arrives.
     */
    private List<Travels> travelsList;

    /**
     * Dismisses any open popup first so the toast is not hidden behind it, then shows the
     * "error_msg" text from the event data.
     */
    private void showError(Bundle data) {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        String msg = data.getString("error_msg");
        ToastUtils.show(context, msg);
    }

    private void navigateNext() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        Intent intent;
        // A null or empty list means the user has no travels yet, so they are sent to create one;
        // otherwise the list is forwarded under the same key it arrived with.
        if (travelsList == null || travelsList.size() == 0) {
            intent = new Intent(context, TravelsCreateActivity.class);
            startActivity(intent);
        } else {
            intent = new Intent(context, TravelsPublishActivity.class);
            // getParcelableArrayList returns an ArrayList, so this cast holds for any list stored
            // in onDataReceived.
            intent.putParcelableArrayListExtra("TravelsLogic.KEY_TRAVELS_LIST", (ArrayList<? extends Parcelable>) travelsList);
            startActivity(intent);
        }
        // Finishing here means the back button returns past the chooser rather than to it.
        finish();
    }

    @Override
    protected void onDataReceived(int requestCode, Bundle data) {
        switch (requestCode) {
            case 32:
                travelsList = data.getParcelableArrayList("TravelsLogic.KEY_TRAVELS_LIST");
                navigateNext();
                break;
            case 33:
                showError(data);
                break;
            default:
                break;
        }
    }

    @Override
    protected void initView() {
        // These codes must match the cases in onDataReceived; release unregisters them so events
        // stop reaching a finished activity.
        App.getInstance().registerActivityEvents(this, new int[]{32, 33});
    }

    @Override
    protected void release() {
        App.getInstance().unregisterActivity(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_publish_travels:
                Intent intent = new Intent(context, SpeedActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_publish_feed:
                // Only when checkLogin passes is the feed editor opened and the chooser closed;
                // otherwise the click does nothing further here.
                if (checkLogin(true)) {
                    startActivity(new Intent(context, FeedCreateActivity.class));
                    finish();
                }
                break;
            case R.id.btn_cancel:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyStatusBar(this);
        this.setContentView(R.layout.activity_publish);
        this.parentLayout = (RelativeLayout) findViewById(R.id.rl_parent);
        this.findViewById(R.id.tv_publish_feed).setOnClickListener(this);
        this.findViewById(R.id.tv_publish_travels).setOnClickListener(this);
        this.findViewById(R.id.btn_cancel).setOnClickListener(this);
        this.contentLayout = (LinearLayout) findViewById(R.id.ll);
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy so a popup never outlives the activity's window.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pause and resume are reported in pairs so the analytics SDK can time each visit to this
        // screen.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
