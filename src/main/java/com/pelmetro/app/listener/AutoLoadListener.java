/*
 * Calls AutoLoadCallBack.execute when a scroll-state change finds the last item of a non-empty
 * AbsListView on screen; onScroll does nothing. Two fields keep the position and on-screen Y of
 * the last row from the previous trigger.
 */
package com.pelmetro.app.listener;

import android.view.View;
import android.widget.AbsListView;

public class AutoLoadListener implements AbsListView.OnScrollListener {
    private AutoLoadCallBack mCallback;
    private int getLastVisiblePosition = 0, lastVisiblePositionY = 0;

    public interface AutoLoadCallBack {
        void execute();
    }

    public AutoLoadListener(AutoLoadCallBack mCallBack) {
        mCallback = mCallBack;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (view.getCount() > 0 && view.getLastVisiblePosition() == (view.getCount() - 1)) {
            View v = (View) view.getChildAt(view.getChildCount() - 1);
            int[] location = new int[2];
            v.getLocationOnScreen(location);
            int y = location[1];
            // New position and new Y: save both, call execute and return, keeping them. Same
            // position and same Y: call execute, then reset. One changed and one equal: just
            // reset.
            if (view.getLastVisiblePosition() != getLastVisiblePosition
                    && lastVisiblePositionY != y) {
                getLastVisiblePosition = view.getLastVisiblePosition();
                lastVisiblePositionY = y;
                mCallback.execute();

                return;
            } else if (view.getLastVisiblePosition() == getLastVisiblePosition
                    && lastVisiblePositionY == y) {
                mCallback.execute();
            }
        }
        getLastVisiblePosition = 0;
        lastVisiblePositionY = 0;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }
}
