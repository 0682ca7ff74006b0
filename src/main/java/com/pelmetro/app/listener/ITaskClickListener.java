package com.pelmetro.app.listener;

import android.view.View;

/**
 * 任务列表点击监听事件
 */
public interface ITaskClickListener {
	/**
	 * 去完成或去咨询点击事件，根据任务描述信息而定
	 * @param v
	 * @param position
	 */
	void onGotoClick(View v, int position);

	/**
	 * 疑问图片点击事件
	 * @param v
	 * @param position
	 */
	void onDescClick(View v, int position);

}
