/*
 * Callback given the list of image paths plus the clicked view and position.
 */
package com.pelmetro.app.listener;

import android.view.View;

import java.util.ArrayList;

/**
 * 点击图片监听事件
 */
public interface IPhotoClickListener {
	void onPhotoItemClick(ArrayList<String> paths, View v, int position);
}
