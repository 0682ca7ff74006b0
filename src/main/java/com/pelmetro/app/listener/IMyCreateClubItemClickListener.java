package com.pelmetro.app.listener;

import android.view.View;

/**
 * 我的球队列表批准按钮点击监听事件
 */
public interface IMyCreateClubItemClickListener {
	/**
	 * 批准按钮点击
	 * 
	 * @param v
	 * @param position
	 */
	void onApplyBtnBtnClick(View v, int position);

	/**
	 * 管理按钮点击
	 * 
	 * @param v
	 * @param position
	 */
	void onManageBtnClick(View v, int position);

	/**
	 * 编辑按钮点击
	 * 
	 * @param v
	 * @param position
	 */
	void onEditBtnClick(View v, int position);
}
