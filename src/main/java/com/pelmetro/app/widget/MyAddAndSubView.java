/*
 * Builds a bordered row of three TextViews (minus, count, plus) and moves count by one per click
 * within [min, max]. Every change to count, min or max goes through update, which shows the count
 * and greys a button at its limit. The listener hears only about changes made by clicks.
 */
package com.pelmetro.app.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 数量加减器：“-”数量“+”，数量限制在[min, max]之间，变化时回调CountChangeListener。
 */
public class MyAddAndSubView extends LinearLayout implements View.OnClickListener {
	private final TextView subButton, countText, addButton;
	/**
	 * Starts at 1 to match the default min.
	 */
	private int count = 1;
	private int min = 1;
	private int max = Integer.MAX_VALUE;
	private CountChangeListener listener;

	public MyAddAndSubView(Context context) {
		this(context, null);
	}

	public MyAddAndSubView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		float density = getResources().getDisplayMetrics().density;
		GradientDrawable border = new GradientDrawable();
		// The stroke is one density-pixel but never thinner than 1px, so density 0.75 still gives
		// 1.
		border.setStroke(Math.max(1, (int) density), Color.parseColor("#DEDEDE"));
		border.setCornerRadius(2 * density);
		setBackground(border);
		// Cells are 32dp tall: at density 2 that is 64px, and the count cell is at least 88px
		// wide.
		int size = (int) (32 * density);
		// Cells are added in creation order, so this order sets their left-to-right order.
		subButton = cell(context, "-", size);
		countText = cell(context, "", size);
		countText.setMinWidth((int) (44 * density));
		addButton = cell(context, "+", size);
		subButton.setOnClickListener(this);
		addButton.setOnClickListener(this);
		update();
	}

	private TextView cell(Context context, String text, int size) {
		TextView view = new TextView(context);
		view.setText(text);
		view.setGravity(Gravity.CENTER);
		view.setTextSize(16);
		addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, size));
		view.setMinWidth(size);
		return view;
	}

	private void update() {
		countText.setText(String.valueOf(count));
		// Grey marks a button that has reached its limit; clicks on it change nothing.
		subButton.setTextColor(count > min ? Color.parseColor("#333333") : Color.parseColor("#BBBBBB"));
		addButton.setTextColor(count < max ? Color.parseColor("#333333") : Color.parseColor("#BBBBBB"));
	}

	public void setMin(int min) {
		this.min = min;
		// Raising min pulls count up to it without calling the listener.
		if (count < min) {
			count = min;
		}
		update();
	}

	public void setMax(int max) {
		this.max = max;
		if (count > max) {
			count = max;
		}
		update();
	}

	public int getCount() {
		return count;
	}

	public void setOnClickAddAndSubListener(CountChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		// At max or min the click changes nothing and the listener is not called; otherwise the
		// new count is shown before the listener receives it.
		if (v == addButton && count < max) {
			count++;
			update();
			if (listener != null) {
				listener.onCountIncreased(count);
			}
		} else if (v == subButton && count > min) {
			count--;
			update();
			if (listener != null) {
				listener.onCountDecreased(count);
			}
		}
	}

	public interface CountChangeListener {
		void onCountIncreased(int count);

		void onCountDecreased(int count);
	}
}
