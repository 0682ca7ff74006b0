// Stand-in for the wdplayer player controller: a VideoView with cover, title, centre play button and control bar, put in the page's app_video_box.
package com.wdplayer.widget;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.wdplayer.ThumbnailLoader;
import com.wdplayer.VideoSource;

public class VideoPlayer {
    public static final int SCALE_ORIGINAL = 0, SCALE_STRETCH = 1, SCALE_FIT = 2;
    public static final int BAR_STACKED = 0, BAR_INLINE = 1;

    private final Activity activity;
    private final View rootView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ViewGroup box;
    private ViewGroup.LayoutParams portraitParams;
    private ScaledVideoView video;
    private ImageView cover, centerPlay, playButton;
    private TextView titleView, timeView;
    private SeekBar seekBar;
    private LinearLayout bar, timeSeek;
    private VideoSource source;
    private ThumbnailLoader thumbnailLoader;
    private String title, openedUrl;
    private int scaleType = SCALE_FIT, barLayout = BAR_INLINE, limitSeconds, resumeAt = -1;
    private boolean touchLocked, titleHidden, centerPlayHidden, limited, looping, resumePlaying;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (video == null) return;
            int pos = video.getCurrentPosition(), dur = video.getDuration();
            if (limited && video.isPlaying() && pos >= limitSeconds * 1000) {
                video.pause();
                video.seekTo(0);
                pos = 0;
            }
            seekBar.setMax(Math.max(dur, 0));
            seekBar.setProgress(pos);
            timeView.setText(format(pos) + "/" + format(Math.max(dur, 0)));
            updateButtons();
            handler.postDelayed(this, 500);
        }
    };

    public VideoPlayer(Activity activity, View rootView) {
        this.activity = activity;
        this.rootView = rootView;
    }

    /** Hook run after the screen orientation changed; hosts override it to adjust the bar and title. */
    public VideoPlayer applyOrientation() {
        return this;
    }

    public int getScreenOrientation() {
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    public VideoPlayer setTitle(String title) {
        this.title = title;
        if (titleView != null) titleView.setText(title);
        return this;
    }

    public VideoPlayer setSource(VideoSource source) {
        this.source = source;
        return this;
    }

    public VideoPlayer setThumbnailLoader(ThumbnailLoader loader) {
        thumbnailLoader = loader;
        if (cover != null && loader != null) loader.loadThumbnail(cover);
        return this;
    }

    public VideoPlayer setBarLayout(int layout) {
        barLayout = layout;
        if (timeSeek != null) timeSeek.setOrientation(layout == BAR_STACKED ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        return this;
    }

    public VideoPlayer setScaleType(int type) {
        scaleType = type;
        if (video != null) video.requestLayout();
        return this;
    }

    public VideoPlayer setTouchLocked(boolean locked) {
        touchLocked = locked;
        return this;
    }

    public VideoPlayer hideTitle(boolean hide) {
        titleHidden = hide;
        if (titleView != null) titleView.setVisibility(hide ? View.GONE : View.VISIBLE);
        return this;
    }

    public VideoPlayer hideCenterPlay(boolean hide) {
        centerPlayHidden = hide;
        updateButtons();
        return this;
    }

    /** When enabled, playback stops and rewinds after the given number of seconds. */
    public VideoPlayer setPlayLimit(boolean enabled, int seconds) {
        limited = enabled;
        limitSeconds = seconds;
        return this;
    }

    public VideoPlayer setLooping(boolean loop) {
        looping = loop;
        return this;
    }

    /** Builds the player in the page and plays the source, once one is set. */
    public VideoPlayer start() {
        if (!attach() || source == null || source.getUrl() == null) return this;
        if (!source.getUrl().equals(openedUrl)) {
            openedUrl = source.getUrl();
            cover.setVisibility(View.VISIBLE);
            video.setVideoPath(openedUrl);
        }
        video.start();
        handler.removeCallbacks(tick);
        handler.post(tick);
        return this;
    }

    public VideoPlayer seekTo(int millis) {
        if (video != null) video.seekTo(millis);
        return this;
    }

    public void pause() {
        if (video == null) return;
        resumePlaying = video.isPlaying();
        resumeAt = video.getCurrentPosition();
        video.pause();
        updateButtons();
    }

    public void resume() {
        if (video == null || resumeAt < 0) return;
        video.seekTo(resumeAt);
        if (resumePlaying) video.start();
        resumeAt = -1;
        updateButtons();
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        if (video != null) video.stopPlayback();
        openedUrl = null;
    }

    /** Leaves full screen on back; returns true when it did so. */
    public boolean onBackPressed() {
        if (getScreenOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) return false;
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        return true;
    }

    public void onConfigurationChanged(Configuration config) {
        boolean land = config.orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (box != null) {
            if (land) {
                portraitParams = new ViewGroup.LayoutParams(box.getLayoutParams());
                ViewGroup.LayoutParams lp = box.getLayoutParams();
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lp.height = activity.getResources().getDisplayMetrics().heightPixels;
                box.setLayoutParams(lp);
            } else if (portraitParams != null) {
                ViewGroup.LayoutParams lp = box.getLayoutParams();
                lp.width = portraitParams.width;
                lp.height = portraitParams.height;
                box.setLayoutParams(lp);
            }
        }
        if (land) activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        else activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        applyOrientation();
    }

    private boolean attach() {
        if (video != null) return true;
        int id = activity.getResources().getIdentifier("app_video_box", "id", activity.getPackageName());
        View found = id == 0 ? null : rootView.findViewById(id);
        if (found == null && id != 0) found = activity.findViewById(id);
        if (found == null) found = rootView;
        if (!(found instanceof ViewGroup)) return false;
        box = (ViewGroup) found;
        Context c = activity;
        FrameLayout frame = new FrameLayout(c);
        frame.setBackgroundColor(Color.BLACK);
        video = new ScaledVideoView(c);
        frame.addView(video, new FrameLayout.LayoutParams(-1, -1, Gravity.CENTER));
        cover = new ImageView(c);
        cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        frame.addView(cover, new FrameLayout.LayoutParams(-1, -1));
        titleView = new TextView(c);
        titleView.setTextColor(Color.WHITE);
        titleView.setPadding(dp(12), dp(8), dp(12), dp(8));
        frame.addView(titleView, new FrameLayout.LayoutParams(-1, -2, Gravity.TOP));
        centerPlay = new ImageView(c);
        centerPlay.setImageResource(android.R.drawable.ic_media_play);
        frame.addView(centerPlay, new FrameLayout.LayoutParams(dp(56), dp(56), Gravity.CENTER));
        bar = new LinearLayout(c);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(0x80000000);
        playButton = new ImageView(c);
        bar.addView(playButton, new LinearLayout.LayoutParams(dp(40), dp(40)));
        timeSeek = new LinearLayout(c);
        timeView = new TextView(c);
        timeView.setTextColor(Color.WHITE);
        timeSeek.addView(timeView);
        seekBar = new SeekBar(c);
        timeSeek.addView(seekBar, new LinearLayout.LayoutParams(-1, -2, 1));
        bar.addView(timeSeek, new LinearLayout.LayoutParams(0, -2, 1));
        ImageView full = new ImageView(c);
        full.setImageResource(android.R.drawable.ic_menu_crop);
        bar.addView(full, new LinearLayout.LayoutParams(dp(40), dp(40)));
        frame.addView(bar, new FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM));
        box.addView(frame, new ViewGroup.LayoutParams(-1, -1));

        View.OnClickListener toggle = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (video.isPlaying()) video.pause();
                else start();
                updateButtons();
            }
        };
        centerPlay.setOnClickListener(toggle);
        playButton.setOnClickListener(toggle);
        full.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.setRequestedOrientation(getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                        ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        });
        frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!touchLocked) bar.setVisibility(bar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar s, int progress, boolean fromUser) {
                if (fromUser) video.seekTo(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar s) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar s) {
            }
        });
        video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setLooping(looping);
                cover.setVisibility(View.GONE);
                video.requestLayout();
                updateButtons();
            }
        });
        video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                updateButtons();
            }
        });
        video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Toast.makeText(activity, "视频播放失败", Toast.LENGTH_SHORT).show();
                openedUrl = null;
                updateButtons();
                return true;
            }
        });
        setTitle(title);
        hideTitle(titleHidden);
        setBarLayout(barLayout);
        setThumbnailLoader(thumbnailLoader);
        updateButtons();
        return true;
    }

    private void updateButtons() {
        if (video == null) return;
        boolean playing = video.isPlaying();
        playButton.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        centerPlay.setVisibility(playing || centerPlayHidden ? View.GONE : View.VISIBLE);
    }

    private int dp(int v) {
        return (int) (v * activity.getResources().getDisplayMetrics().density + 0.5f);
    }

    private static String format(int millis) {
        int s = millis / 1000;
        return String.format("%02d:%02d", s / 60, s % 60);
    }

    private class ScaledVideoView extends VideoView {
        ScaledVideoView(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthSpec, int heightSpec) {
            int w = MeasureSpec.getSize(widthSpec), h = MeasureSpec.getSize(heightSpec);
            if (scaleType == SCALE_STRETCH) setMeasuredDimension(w, h);
            else if (scaleType == SCALE_ORIGINAL)
                super.onMeasure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST));
            else super.onMeasure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        }
    }
}
