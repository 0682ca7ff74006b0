/*
 * Runs a live speedometer that records a drive on demand. The start button creates a GpsRecorder
 * and starts a two-second Handler loop that writes duration and average speed into the recorder's
 * RunRecord. A second press, or destroying the activity, cancels the loop, stops updates, saves,
 * resets and drops the recorder. Between onStart and onStop the activity is registered on the
 * default EventBus. Its gpsLocation, starCount and gpsStatus events update the speed, distance,
 * top speed, satellite and signal labels and the dial, and the screen is kept on over the same
 * span.
 */
package com.pelmetro.app.ui.car;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.pelmetro.app.R;
import com.pelmetro.app.base.BaseActivity;
import com.pelmetro.app.component.gps.DashboardView;
import com.pelmetro.app.component.gps.SpeedRange;
import com.pelmetro.app.component.gps.GpsRecorder;
import com.pelmetro.app.entity.RunRecord;
import com.pelmetro.app.utils.DateUtils;
import com.pelmetro.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class SpeedActivity extends BaseActivity {
    private DashboardView dashboardView;
    private TextView statusText;
    private TextView starsText;
    private TextView speedText;
    private TextView distanceText;
    private TextView durationText;
    private TextView speedAvgText;
    private TextView speedHigherText;
    private Button startButton;
    private GpsRecorder recorder;

    /**
     * Message 1 drives a self-rescheduling loop: each pass posts the next one 2000 ms later, so it
     * runs until removeMessages(1) in stopRecording. Each pass reads recorder, so the loop must be
     * cancelled before recorder is nulled.
     */
    Handler updateHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                double distance = recorder.getRecord().getDistance();
                // Elapsed milliseconds since the record started; divided by 1000 for formatHms, so
                // 95000 ms is passed as 95 s.
                long duration = DateUtils.currentTimeMillis() - recorder.getRecord().getStartTime();
                // The average comes from the recorder's calcSpeed over total distance and elapsed
                // time, and is stored back on the record together with the duration.
                double speedAvg = recorder.calcSpeed(distance, duration);

                recorder.getRecord().setSpeedAvg(speedAvg);
                recorder.getRecord().setDuration(duration);

                durationText.setText("行驶耗时\n" + DateUtils.formatHms(duration / 1000));
                speedAvgText.setText("平均速度\n" + StringUtils.formatTwoDecimal(speedAvg));

                Message newMsg = updateHandler.obtainMessage(1);
                updateHandler.sendMessageDelayed(newMsg, 2000);
            }
            super.handleMessage(msg);
        }

    };

    @Subscriber(tag = "gpsLocation")
    private void gpsLocationChanged(RunRecord runRecord) {
        // Speed and top speed are shown with two decimals as given. Distance is divided by 1000.0
        // first, so 1234.0 becomes 1.234 and shows as 1.23.
        speedText.setText(StringUtils.formatTwoDecimal(runRecord.getSpeed()));
        distanceText.setText("行驶里程\n" + StringUtils.formatTwoDecimal(runRecord.getDistance() / 1000.0));
        speedHigherText.setText("最高速度\n" + StringUtils.formatTwoDecimal(runRecord.getSpeedHigher()));
        // The dial takes a float, so the double speed is narrowed here.
        dashboardView.setRealTimeValue((float)runRecord.getSpeed(), true);
    }

    @Subscriber(tag = "starCount")
    private void gpsStarCount(int count) {
        starsText.setText("卫星数：" + count);
    }

    @Subscriber(tag = "gpsStatus")
    private void gpsStatusChanged(int status) {
        String gpsText = "";
        switch (status) {
            case 0:
                gpsText = "GPS信号：差";
                break;
            case 1:
                gpsText = "GPS信号：不可用";
                break;
            case 2:
                gpsText = "GPS信号：良好";
                break;
            default:
                break;
        }

        statusText.setText(gpsText);
    }

    @Override
    protected void onDataReceived(int key, Bundle data) {

    }

    @Override
    protected void initView() {

    }

    private void startRecording() {
        // A new recorder is created on every start, and the first duration and average update
        // follows 2 s later through scheduleUpdate.
        recorder = new GpsRecorder(this);
        recorder.start((RunRecord) null);

        scheduleUpdate();
    }
    private void stopRecording() {
        // Messages are removed before recorder is set to null, so no pending pass can run against
        // a null recorder.
        if (updateHandler != null) {
            updateHandler.removeMessages(1);
        }

        if (recorder != null) {
            // Stops the fixes, saves, then resets. This is also reached from onDestroy, where
            // recorder is null if no run was started.
            recorder.stopUpdates();
            recorder.save2(true);
            recorder.reset();
        }

        // With recorder null, the start button's check fails, so the next press begins a new run.
        recorder = null;
    }

    @Override
    protected void release() {

    }

    private void scheduleUpdate() {
        Message msg = updateHandler.obtainMessage(1);
        updateHandler.sendMessageDelayed(msg, 2000);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_stars: {
                Intent intent = new Intent(context, GpsViewActivity.class);
                startActivity(intent);
            }
            break;

            case R.id.tv_path: {
                Intent intent = new Intent(context, DrivePathActivity.class);
                startActivity(intent);
            }
            break;

            case R.id.start_btn: {
                // The toggle follows the recorder's state, not the button text; the label is
                // updated after the call.
                if (recorder != null && recorder.isRecording()) {
                    stopRecording();
                    startButton.setText("开始");
                } else {
                    startRecording();
                    startButton.setText("结束");
                }
            }
            break;

            default:
                break;
        }
    }

    private void configureDashboard() {
        // Start angle 150 plus sweep 240 draws the arc from 150° round to 390°, that is 30°. A max
        // of 240 over 12 big slices gives 20 per big slice, and 2 slices in each gives 10 per
        // small slice.
        dashboardView.setRadius(110);
        dashboardView.setArcColor(getResources().getColor(android.R.color.black));
        dashboardView.setTextColor(Color.parseColor("#212121"));
        dashboardView.setBgColor(getResources().getColor(android.R.color.white));
        dashboardView.setStartAngle(150);
        dashboardView.setPointerRadius(80);
        dashboardView.setCircleRadius(8);
        dashboardView.setSweepAngle(240);
        dashboardView.setBigSliceCount(12);
        dashboardView.setSliceCountInOneBigSlice(2);
        dashboardView.setMaxValue(240);
        dashboardView.setRealTimeValue(0.0F);
        dashboardView.setMeasureTextSize(14);
        dashboardView.setHeaderRadius(60);
        dashboardView.setHeaderTitle("km/h");
        dashboardView.setHeaderTextSize(16);
        dashboardView.setStripeWidth(20);
        dashboardView.setStripeMode(DashboardView.StripeMode.OUTER);

        // The three ranges are passed in this order with their values as they stand.
        List<SpeedRange> speedRanges = new ArrayList<SpeedRange>();
        speedRanges.add(new SpeedRange(150, 100, Color.parseColor("#4CAF50")));
        speedRanges.add(new SpeedRange(250, 80, Color.parseColor("#FFEB3B")));
        speedRanges.add(new SpeedRange(330, 60, Color.parseColor("#F44336")));
        dashboardView.setStripeHighlightColorAndRange(speedRanges);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speed);

        dashboardView = (DashboardView) findViewById(R.id.dashboard_view);
        statusText = (TextView) findViewById(R.id.tv_status);
        starsText = (TextView) findViewById(R.id.tv_stars);
        speedText = (TextView) findViewById(R.id.tv_speed);
        distanceText = (TextView) findViewById(R.id.tv_distance);
        durationText = (TextView) findViewById(R.id.tv_duration);
        speedAvgText = (TextView) findViewById(R.id.tv_speedAvg);
        speedHigherText = (TextView) findViewById(R.id.tv_speedHigher);
        startButton = (Button) findViewById(R.id.start_btn);

        // The activity listens for clicks on the satellite label, the start button and the path
        // label, and onClick dispatches by view id.
        starsText.setOnClickListener(this);
        startButton.setOnClickListener(this);
        findViewById(R.id.tv_path).setOnClickListener(this);

        configureDashboard();

    }

    @Override
    protected void onDestroy() {
        // Cancels the loop, stops the fixes and saves any run in progress before the activity goes
        // away.
        stopRecording();
        super.onDestroy();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Events arrive only while the activity is registered, between onStart and onStop, so none
        // update the views while it is stopped.
        EventBus.getDefault().register(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onStop();
    }
}
