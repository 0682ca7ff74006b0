/*
 * A GridView that measures to the full height of all its rows. When a finger is lifted over empty
 * space, where pointToPosition finds no item, it reports this to an optional listener.
 */
package com.pelmetro.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * 高度展开到全部行的GridView；在没有条目的空白处点击（抬起）时回调OnInvalidPositionTouchListener。
 */
public class InvalidPositionGridview extends GridView {
	private OnInvalidPositionTouchListener invalidPositionListener;

	public InvalidPositionGridview(Context context) {
		super(context);
	}

	public InvalidPositionGridview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnTouchInvalidPositionListener(OnInvalidPositionTouchListener listener) {
		invalidPositionListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A very large AT_MOST height that still fits the spec's size bits makes GridView measure
		// all its rows instead of a smaller, scrolling height.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean handled = super.onTouchEvent(ev);
		// Checked after the grid has handled the event and only for ACTION_UP; the listener's
		// result is ORed with the grid's own.
		if (invalidPositionListener != null && ev.getActionMasked() == MotionEvent.ACTION_UP
				&& pointToPosition((int) ev.getX(), (int) ev.getY()) == INVALID_POSITION) {
			return invalidPositionListener.onTouchInvalidPosition(ev.getActionMasked()) || handled;
		}
		return handled;
	}

	public interface OnInvalidPositionTouchListener {
		/**
		 * @param motionEvent 触摸动作（MotionEvent.ACTION_UP）
		 * @return 是否消费该事件
		 */
		boolean onTouchInvalidPosition(int motionEvent);
	}
}
