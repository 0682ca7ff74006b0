/*
 * Callback receiving the clicked view and item position for a collection click.
 */
package com.pelmetro.app.listener;

import android.view.View;

/**
 * 收藏点击监听事件
 */
public interface ICollectionClickListener {
	void onCollectionClick(View v, int position);
}
