/*
 * Callback for a club tag click, passing the view and item position.
 */
package com.pelmetro.app.listener;

import android.view.View;

/**
 * 车队免费标签监听事件
 */
public interface ITagsClubClickListener {
	void onClubClick(View v, int position);

}
