package com.pelmetro.app.widget.SwipeLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Swipe-to-reveal row. The first child is the back view (menu), laid out at the right edge; the
 * last child is the row, which slides left over it. A tap on the closed row is passed on as the
 * item click of the enclosing AdapterView.
 */
public class SwipeLayout extends FrameLayout {

	private final List<SwipeListener> listeners = new ArrayList<SwipeListener>();
	private final int touchSlop;
	private float downX, downY, startOffset;
	private boolean dragging;

	public SwipeLayout(Context context) {
		this(context, null);
	}

	public SwipeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void addSwipeListener(SwipeListener listener) {
		listeners.add(listener);
	}

	/** Closes the row at once. */
	public void close() {
		View surface = getSurfaceView();
		if (surface != null) {
			surface.animate().cancel();
			surface.setTranslationX(0);
		}
	}

	public boolean isOpen() {
		View surface = getSurfaceView();
		return surface != null && surface.getTranslationX() < 0;
	}

	private View getSurfaceView() {
		return getChildCount() < 2 ? null : getChildAt(getChildCount() - 1);
	}

	private int getBackWidth() {
		return getChildCount() < 2 ? 0 : getChildAt(0).getWidth();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (getChildCount() > 1) {
			View back = getChildAt(0);
			int w = back.getMeasuredWidth();
			back.layout(right - left - w, 0, right - left, bottom - top);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// the back view gets its own touches only while the row is open
		return !(isOpen() && ev.getX() >= getWidth() - getBackWidth());
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		View surface = getSurfaceView();
		if (surface == null) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			startOffset = surface.getTranslationX();
			dragging = false;
			surface.animate().cancel();
			return true;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - downX;
			if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
				dragging = true;
				ViewParent parent = getParent();
				if (parent != null) {
					parent.requestDisallowInterceptTouchEvent(true);
				}
			}
			if (dragging) {
				surface.setTranslationX(Math.max(-getBackWidth(), Math.min(0, startOffset + dx)));
				for (SwipeListener l : listeners) {
					l.onSwipe(this);
				}
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				settle(surface);
			} else if (isOpen()) {
				surface.animate().translationX(0).setDuration(150);
			} else {
				performItemClick();
			}
			dragging = false;
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				settle(surface);
			}
			dragging = false;
			return true;
		default:
			return true;
		}
	}

	private void settle(View surface) {
		float target = surface.getTranslationX() < -getBackWidth() / 2f ? -getBackWidth() : 0;
		surface.animate().translationX(target).setDuration(150);
	}

	private void performItemClick() {
		View child = this;
		ViewParent parent = getParent();
		while (parent instanceof View && !(parent instanceof AdapterView)) {
			child = (View) parent;
			parent = parent.getParent();
		}
		if (parent instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) parent;
			int position = list.getPositionForView(child);
			if (position != AdapterView.INVALID_POSITION) {
				list.performItemClick(child, position, list.getItemIdAtPosition(position));
			}
		} else {
			performClick();
		}
	}
}
