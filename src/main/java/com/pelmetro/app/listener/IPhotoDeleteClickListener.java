/*
 * Callback for a photo's delete click, given the view and position.
 */
package com.pelmetro.app.listener;

import android.view.View;

/**
 * 图片删除点击事件
 */
public interface IPhotoDeleteClickListener {
	void onDeleteClick(View v, int position);
}
