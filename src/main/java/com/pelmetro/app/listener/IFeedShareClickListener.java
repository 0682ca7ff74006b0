/*
 * Callback for a feed share click, passing the view and row position.
 */
package com.pelmetro.app.listener;

import android.view.View;

/**
 * 动态列表分享点击监听事件
 */
public interface IFeedShareClickListener {
    void onFeedShareItemClick(View v, int position);
}
