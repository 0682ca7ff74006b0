package com.pelmetro.app.ui.share;

import com.umeng.socialize.media.WBShareCallBackActivity;

/**
 * 新浪微博回调Activity
 */
public class WBShareActivity extends WBShareCallBackActivity {
}
