/*
 * A ScrollView that reports every vertical scroll position, the moments it reaches the top or
 * bottom, and each touch down, up or cancel to optional callbacks. The last four callbacks have
 * empty defaults.
 */
package com.pelmetro.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 回报滚动位置、到顶/到底以及手指按下/抬起的ScrollView。
 */
public class ObservableScrollView extends ScrollView {
	private ScrollCallbacks callbacks;

	public ObservableScrollView(Context context) {
		super(context);
	}

	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCallbacks(ScrollCallbacks callbacks) {
		this.callbacks = callbacks;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (callbacks == null) {
			return;
		}
		callbacks.onScrollChanged(t);
		// Top fires only on arriving at 0, not while staying there.
		if (t == 0 && oldt != 0) {
			callbacks.onScrollTop();
		}
		// The bottom offset is child height minus view height, so 1500 and 600 give 900; the
		// callback fires once, when t crosses from below 900 to 900 or more.
		int bottom = getChildCount() > 0 ? Math.max(0, getChildAt(0).getHeight() - getHeight()) : 0;
		if (t >= bottom && oldt < bottom) {
			callbacks.onScrollBottom();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (callbacks != null) {
			// Reported before the event is dispatched, whether or not anything handles it.
			switch (ev.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					callbacks.onScrollTouchDown();
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					callbacks.onScrollTouchUp();
					break;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	public interface ScrollCallbacks {
		void onScrollChanged(int scrollY);

		/** 滚动到顶部 */
		default void onScrollTop() {
		}

		/** 滚动到底部 */
		default void onScrollBottom() {
		}

		/** 手指按下 */
		default void onScrollTouchDown() {
		}

		/** 手指抬起或取消 */
		default void onScrollTouchUp() {
		}
	}
}
