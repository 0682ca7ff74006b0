/*
 * Callback for an avatar click, given the clicked view and row position.
 */
package com.pelmetro.app.listener;

import android.view.View;

/**
 * 用户头像点击监听事件
 */
public interface IAvatarImgClickListener {
	public void onAvatarImgClick(View v, int position);
}
