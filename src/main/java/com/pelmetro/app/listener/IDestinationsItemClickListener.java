/*
 * Callback for a destination strategy row click, with view and position.
 */
package com.pelmetro.app.listener;

import android.view.View;

/**
 * 目的地详情攻略item点击监听事件
 */
public interface IDestinationsItemClickListener {
	void onDestinationStrategyClick(View v, int position);
}
