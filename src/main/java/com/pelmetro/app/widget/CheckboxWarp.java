/*
 * Lays out its visible children left to right in rows, starting a new row when the next child
 * would pass the content width, with the same gap between children and between rows. onMeasure and
 * onLayout apply the same wrap test, so the measured height matches the rows laid out later. GONE
 * children take no space in either pass, and an UNSPECIFIED width never wraps.
 */
package com.pelmetro.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 自动换行的选项容器：子控件从左到右排列，一行放不下时换到下一行。
 */
public class CheckboxWarp extends ViewGroup {
	private final int spacing;

	public CheckboxWarp(Context context) {
		this(context, null);
	}

	public CheckboxWarp(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Six dp converted to pixels and rounded to the nearest pixel, used both as the gap
		// between children and as the gap between rows.
		spacing = (int) (6 * getResources().getDisplayMetrics().density + 0.5f);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		int x = 0, y = 0, lineHeight = 0, usedWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE)
				continue;
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
			// A child moves to a new row only when the row already holds something, so a child
			// wider than the row still gets a row of its own. Example: content width 200, gap 6,
			// three children 80 wide: x reaches 86, then 166 ≤ 200 and stays on the row, then 172
			// + 80 = 252 wraps; usedWidth ends at 166, without the trailing gap.
			if (x > 0 && x + w > maxWidth) {
				x = 0;
				y += lineHeight + spacing;
				lineHeight = 0;
			}
			x += w;
			usedWidth = Math.max(usedWidth, x);
			x += spacing;
			lineHeight = Math.max(lineHeight, h);
		}
		int width = widthMode == MeasureSpec.EXACTLY ? MeasureSpec.getSize(widthMeasureSpec)
				: resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
		int height = resolveSize(y + lineHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int maxRight = r - l - getPaddingRight();
		int x = getPaddingLeft(), y = getPaddingTop(), lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE)
				continue;
			int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
			// Same wrap test as onMeasure, but with x offset by the left padding and the limit
			// taken from the real right edge.
			if (x > getPaddingLeft() && x + w > maxRight) {
				x = getPaddingLeft();
				y += lineHeight + spacing;
				lineHeight = 0;
			}
			child.layout(x, y, x + w, y + h);
			x += w + spacing;
			lineHeight = Math.max(lineHeight, h);
		}
	}
}
