/*
 * Shows how many satellites the receiver reports and passes each reported list to a render thread
 * that draws on a SurfaceView. The thread exists only between surfaceCreated and surfaceDestroyed.
 * satelliteStatusChanged forwards lists only while renderThread is non-null, so lists that arrive
 * without a surface just update the count. Size changes of the surface reach the thread through
 * setCenter.
 */
package com.pelmetro.app.ui.car;

import android.location.GpsSatellite;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.pelmetro.app.R;
import com.pelmetro.app.base.BaseActivity;
import com.pelmetro.app.component.gps.SatelliteRenderThread;

import org.simple.eventbus.Subscriber;

import java.util.ArrayList;
import java.util.List;

/**
 * 卫星视图：指南针表盘上画出当前卫星（GpsRecorder 通过 EventBus "satelliteStatus" 发来的列表）
 */
public class GpsViewActivity extends BaseActivity implements SurfaceHolder.Callback {

    private TextView countText;
    /**
     * Non-null only while the surface exists. surfaceDestroyed clears it before stopping the
     * thread, so later events skip the thread.
     */
    private SatelliteRenderThread renderThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gps_view);
        initClickView(R.id.btn_back);
        setTitleText(R.id.tv_title, "卫星", R.color.text_header);
        countText = (TextView) findViewById(R.id.tv_stars);
        countText.setText("卫星数：0");
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.sv_satellite);
        // Surface callbacks on this activity create, resize and stop the render thread.
        surfaceView.getHolder().addCallback(this);
    }

    @Subscriber(tag = "satelliteStatus")
    private void satelliteStatusChanged(List<GpsSatellite> satellites) {
        countText.setText("卫星数：" + satellites.size());
        if (renderThread != null) {
            renderThread.pushSatellites(satellites);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // the queue is static: drop lists left from an earlier view
        SatelliteRenderThread.satelliteQueue.clear();
        // Each surface gets a new thread object, because a Java Thread that has run cannot be
        // started again.
        renderThread = new SatelliteRenderThread(holder, this);
        renderThread.setRunning(true);
        renderThread.start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (renderThread != null) {
            renderThread.setCenter(width, height);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (renderThread == null) {
            return;
        }
        SatelliteRenderThread thread = renderThread;
        renderThread = null;
        thread.setRunning(false);
        // wakes the thread blocked in take(); it draws once more and leaves its loop
        thread.pushSatellites(new ArrayList<GpsSatellite>());
        try {
            // Waits at most one second for the loop to end; teardown goes on whether or not the
            // thread has finished.
            thread.join(1000);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so code further up the stack can still see it.
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            finish();
        }
    }

    @Override
    protected void onDataReceived(int type, Bundle args) {
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void release() {
    }
}
