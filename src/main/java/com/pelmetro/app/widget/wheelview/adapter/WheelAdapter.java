package com.pelmetro.app.widget.wheelview.adapter;

import android.graphics.drawable.Drawable;

/**
 * Supplies the icons a WheelView places around its rim.
 */
public interface WheelAdapter {
	int getCount();

	Drawable getDrawable(int position);
}
