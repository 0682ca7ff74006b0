package com.pelmetro.app.listener;

import android.view.View;

/**
 * 发表游记列表item删除点击监听
 */
public interface ITravelsCreateItemClickListener {
	/**
	 * item删除按钮点击
	 * @param v
	 * @param position
	 */
	void onFriendItemDeleteClick(View v, int position);
}
