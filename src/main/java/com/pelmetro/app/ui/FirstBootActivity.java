/*
 * Runs the first-launch guide: five image pages are shown in a swipeable banner, the start button
 * appears only on the last page, and tapping it opens MainActivity, closes this screen and fades
 * between the two. onCreate sets the layout before initViews looks up the button and the banner.
 */
package com.pelmetro.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.pelmetro.app.R;
import com.pelmetro.app.base.BaseActivity;
import com.pelmetro.app.widget.ConvenientBannerExt;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 第一次启动
 */
public class FirstBootActivity extends BaseActivity {

    private final String tag = FirstBootActivity.class.getSimpleName();
    private Button startButton;
    private List<Integer> guideImages;
    private ConvenientBanner banner;

    @Override
    protected void onDataReceived(int code, Bundle data) {

    }

    @Override
    protected void initView() {

    }

    /**
     * 初始化控件
     */
    private void initViews() {
        // The click goes to this activity's onClick, which reacts only to this button id.
        startButton = (Button) this.findViewById(R.id.bt_start);
        startButton.setOnClickListener(this);
        guideImages = new ArrayList<>();
        guideImages.add(R.mipmap.guide_1);
        guideImages.add(R.mipmap.guide_2);
        guideImages.add(R.mipmap.guide_3);
        guideImages.add(R.mipmap.guide_4);
        guideImages.add(R.mipmap.guide_5);
        banner = (ConvenientBanner) this.findViewById(R.id.convenientBanner);
        // Each page is built by ResourceBannerHolder from one drawable resource id in guideImages.
        banner.setPages(new CBViewHolderCreator() {
            @Override
            public ConvenientBannerExt.ResourceBannerHolder createHolder() {
                return new ConvenientBannerExt.ResourceBannerHolder();
            }
        }, guideImages);
        banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // 最后一页才显示开始按钮
                if (position == 4) {
                    startButton.setVisibility(View.VISIBLE);
                } else {
                    startButton.setVisibility(View.GONE);
                }
            }

        });
    }

    @Override
    protected void release() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_start:
                Intent startMainActivity = new Intent(this, MainActivity.class);
                startActivity(startMainActivity);
                // finish runs before overridePendingTransition, which then sets the fade for the
                // switch to MainActivity; since this screen is finished, back from there won't
                // return here.
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_boot);
        initViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with MobclickAgent.onResume so the analytics library can time how long this
        // screen is shown.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
