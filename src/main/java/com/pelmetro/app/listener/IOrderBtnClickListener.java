package com.pelmetro.app.listener;

import android.view.View;

/**
 * 订单列表按钮点击监听事件
 */
public interface IOrderBtnClickListener {
	/**
	 * 提供服务，callback
	 * @param v
	 * @param position
     */
	void onClickBtnProvided(View v, int position);

	/**
	 * 确认按钮
	 * @param v
	 * @param position
     */
	void onClickBtnConfirm(View v, int position);

	/**
	 * 付款按钮
	 * @param v
	 * @param position
     */
	void onClickBtnPayment(View v, int position);

	/**
	 * 取消按钮
	 * @param v
	 * @param position
     */
	void onClickBtnCancel(View v, int position);

	/**
	 * 删除按钮
	 * @param v
	 * @param position
     */
	void onClickBtnDelete(View v, int position);

	/**
	 * 联系司机退款按钮
	 * @param v
	 * @param position
     */
	void onClickBtnBack(View v, int position);

	/**
	 * 获取退款按钮
	 * @param v
	 * @param position
     */
	void onClickBtnBackMoney(View v, int position);
}
