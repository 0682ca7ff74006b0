/*
 * A GridView that asks its base measure for a huge AT_MOST height, so it sizes itself to all its
 * rows and leaves scrolling to a parent.
 */
package com.pelmetro.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 不滚动的GridView：高度展开到显示全部行，用于ScrollView或列表条目中。
 */
public class NoScrollGridview extends GridView {

	public NoScrollGridview(Context context) {
		super(context);
	}

	public NoScrollGridview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
