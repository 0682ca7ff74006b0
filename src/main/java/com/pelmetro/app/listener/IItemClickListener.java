/*
 * Declares two row callbacks, each taking the clicked view and its list position.
 */
package com.pelmetro.app.listener;

import android.view.View;

public interface IItemClickListener {
    //点赞
    public void onAdapterItemClick(View v, int position);

    //取消点赞
    public void onAdapterItemClickTwo(View v, int position);
}
