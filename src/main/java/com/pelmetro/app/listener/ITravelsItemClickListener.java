package com.pelmetro.app.listener;

import android.view.View;

/**
 * 新手游记讨论组分期列表item点击监听
 */
public interface ITravelsItemClickListener {
	/**
	 * 查看行程按钮点击事件
	 * @param v
	 * @param position
	 */
	void onTravelsShowItneray(View v, int position);

	/**
	 * 更换封面按钮点击事件
	 * @param v
	 * @param position
	 */
	void onTravelsChangeCover(View v, int position);

	/**
	 * 点赞按钮点击事件
	 * @param v
	 * @param position
	 */
	void onTravelsContentLike(View v, int position);

	/**
	 * 删除按钮点击事件
	 * @param v
	 * @param position
	 */
	void onTravelsContentDelete(View v, int position);

	/**
	 * 编辑按钮点击事件
	 * @param v
	 * @param position
	 */
	void onTravelsContentEdit(View v, int position);

	/**
	 * 评论按钮点击事件
	 * @param v
	 * @param position
	 */
	void onTravelsContentComment(View v, int position);

	/**
	 * (退出球队/解散球队)按钮点击事件
	 * @param v
	 * @param position
	 */
	void onTravelsExitTeam(View v, int position);

	/**
	 * 编辑描述按钮点击事件
	 * @param v
	 * @param position
	 */
	void onTravelsEditIntro(View v, int position);
}
