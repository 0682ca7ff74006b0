/*
 * Plays the video whose path comes from the launching intent's "VideoPath" extra, in a looping
 * player built over an inflated layout, while a screen-bright wake lock keeps the display on.
 * onCreate inflates the view, takes the wake lock and calls loadVideo. loadVideo builds the player
 * on first use, starts it and seeks to playbackDelay. The other lifecycle callbacks pass pause,
 * resume, configuration changes, back presses and destruction to the player. onPause and onResume
 * also release and reacquire the wake lock and call AudioFocusUtils with true and false.
 */
package com.pelmetro.app.ui.video;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.View;

import com.pelmetro.app.R;
import com.pelmetro.app.base.BaseActivity;
import com.pelmetro.app.utils.AudioFocusUtils;
import com.pelmetro.app.utils.ToastUtils;
import com.wdplayer.VideoSource;
import com.wdplayer.widget.VideoPlayer;

/**
 * @Description: 可预览的视频播放界面
 */

public class PreviewPlayerActivity extends BaseActivity {

    /**
     * Built lazily through initPlayer, so every callback that uses it checks for null first.
     */
    private VideoPlayer player;

    /**
     * Kept as the Context passed to AudioFocusUtils in onPause and onResume.
     */
    private Context activity;
    /**
     * Must be inflated before initPlayer runs, because the player is constructed over it.
     */
    View rootView;
    private PowerManager.WakeLock wakeLock;
    /**
     * Position handed to player.seekTo right after playback starts in loadVideo.
     */
    private int playbackDelay = 50;

    /**
     * 初始化播放控件
     */
    private void initPlayer() {

        // The chained setters run in order on the new instance, and player ends up holding what
        // the final start() call returns.
        player = new VideoPlayer(this, rootView) {
            @Override
            public VideoPlayer applyOrientation() {
                // When getScreenOrientation() is 1 this passes true to hideTitle and 0 to
                // setBarLayout; for any other value it passes false and 1.
                hideTitle(getScreenOrientation() == 1);
                return setBarLayout(getScreenOrientation() != 1 ? 1 : 0);
            }
        }
                .setBarLayout(0)
                .setScaleType(2)
                .setTouchLocked(false)
                .hideTitle(true)
                .hideCenterPlay(true)
                .setPlayLimit(true, 60)
                .setLooping(true)
                .start();

    }

    /**
     * 加载视频
     */
    private void loadVideo() {

        // Builds the player only on the first call; later calls reuse it and only swap the source.
        if (player == null) {
            initPlayer();
        }
        VideoSource source = new VideoSource();
        Intent intent = getIntent();
        String playPath = intent.getStringExtra("VideoPath");
        if (playPath != null) {
            source.setUrl(playPath);
        } else {
            ToastUtils.show(this, "获取视频路径为空,请重新获取!");
        }
        player.setSource(source).start();
        player.seekTo(playbackDelay);

    }

    @Override
    protected void initView() {

    }

    @Override
    protected void onDataReceived(int messageType, Bundle bundle) {
    }

    @Override
    protected void release() {

    }

    @Override
    public void onBackPressed() {
        // When player.onBackPressed() returns true the back press stops here: the activity stays open and the
        // wake lock remains held.
        if (player == null || !player.onBackPressed()) {
            super.onBackPressed();
            if (wakeLock != null) {
                wakeLock.release();
            }
        }
    }

    @Override
    public void onClick(View v) {

    }

    /*
     * For screen orientation changes
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (player != null) {
            player.onConfigurationChanged(newConfig);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this;

        getLayoutInflater();

        // The single inflated view is both the activity content and the view given to the player.
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_new_player, null);
        setContentView(rootView);

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // While held, the screen stays on at full brightness; the lock is acquired here and again
        // in onResume when not held.
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "liveTAG");
        wakeLock.acquire();
        loadVideo();


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.release();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (player != null)
            player.pause();
        AudioFocusUtils.setAudioFocus(activity, true);
        // The isHeld check prevents a second release after onBackPressed has already released the
        // lock.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (player != null)
            player.resume();
        AudioFocusUtils.setAudioFocus(activity, false);
        // Acquires only when not held, so the first resume after onCreate does not acquire the
        // lock twice.
        if (wakeLock != null && !wakeLock.isHeld()) {
            wakeLock.acquire();
        }
    }




}
