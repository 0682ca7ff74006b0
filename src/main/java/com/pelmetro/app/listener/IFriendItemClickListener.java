/*
 * Callback for a friend row's apply click, with view and position.
 */
package com.pelmetro.app.listener;

import android.view.View;

/**
 * 好友列表item点击监听事件
 */
public interface IFriendItemClickListener {
    void onFriendItemApplyClick(final View v, final int position);
}
