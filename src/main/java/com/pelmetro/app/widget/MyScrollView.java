/*
 * A ScrollView that passes its new vertical scroll position to a listener on every scroll change,
 * after the base class has handled it.
 */
package com.pelmetro.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 滚动时把纵向滚动距离回调给OnScrollListener的ScrollView。
 */
public class MyScrollView extends ScrollView {
	private OnScrollListener onScrollListener;

	public MyScrollView(Context context) {
		super(context);
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollListener(OnScrollListener listener) {
		onScrollListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollListener != null) {
			// Only the new top offset is passed; the horizontal and old values are dropped.
			onScrollListener.onScroll2(t);
		}
	}

	public interface OnScrollListener {
		void onScroll2(int scrollY);
	}
}
