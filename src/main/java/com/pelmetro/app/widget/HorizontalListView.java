/*
 * Lays out every adapter item as a child view in one row and scrolls them by moving the children,
 * not by scrolling the view itself. Data changes only set dataChanged. The next onMeasure then
 * rebuilds the children through obtainChildren, onLayout sums their widths into contentWidth and
 * clamps scrollOffset, and positionChildren places them. Drags, flings and taps come from the
 * GestureDetector fed in dispatchTouchEvent. Drags and each fling frame in computeScroll go
 * through scrollTo, which keeps scrollOffset between 0 and maxScroll().
 */
package com.pelmetro.app.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.OverScroller;

/**
 * 横向排列的列表：条目从左到右排开，可拖动、甩动滚动，点击条目回调OnItemClickListener。
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter adapter;
	private final OverScroller scroller;
	private final GestureDetector gestureDetector;
	/**
	 * Pixels the row is shifted left; scrollTo and onLayout keep it between 0 and maxScroll().
	 */
	private int scrollOffset;
	/**
	 * Sum of the children's measured widths, recomputed in every onLayout; maxScroll() reads it.
	 */
	private int contentWidth;
	/**
	 * Starts true so the first measure pass builds the children.
	 */
	private boolean dataChanged = true;

	/**
	 * A change or invalidation from the adapter only marks the children stale; the rebuild waits
	 * for the next measure pass.
	 */
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			dataChanged = true;
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			dataChanged = true;
			requestLayout();
		}
	};

	public HorizontalListView(Context context) {
		this(context, null);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new OverScroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Stops a running fling so a touch halts the row; returning true lets the detector
				// keep reporting this gesture.
				scroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (getParent() != null) {
					// Keeps a parent, such as a vertical scroller, from taking over the drag.
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				// distanceX is positive when the finger moves left, which raises the offset and
				// moves the content left.
				scrollTo(scrollOffset + (int) distanceX);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Velocity is negated because the offset grows opposite to the finger; the fling
				// is bounded to 0..maxScroll() and each frame is applied in computeScroll.
				scroller.fling(scrollOffset, 0, (int) -velocityX, 0, 0, maxScroll(), 0, 0);
				postInvalidateOnAnimation();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// Child index equals adapter position because every item has a child, in order.
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (e.getX() >= child.getLeft() && e.getX() < child.getRight()
							&& e.getY() >= child.getTop() && e.getY() < child.getBottom()) {
						performItemClick(child, i, adapter.getItemId(i));
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter newAdapter) {
		if (adapter != null) {
			// Unhooks the old adapter so its changes no longer rebuild this view.
			adapter.unregisterDataSetObserver(observer);
		}
		adapter = newAdapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		// Old children are dropped and the row returns to the start before the new data is
		// measured.
		removeAllViewsInLayout();
		scrollOffset = 0;
		dataChanged = true;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
		if (position >= 0 && position < getChildCount()) {
			// Converts the child's on-screen left into its x in the content: with left padding 10
			// and offset 50, a child drawn at 180 sits at 220.
			scrollTo(getChildAt(position).getLeft() + scrollOffset - getPaddingLeft());
		}
	}

	/**
	 * 向adapter取得所有条目的视图，可复用的子视图作为convertView传入
	 */
	private void obtainChildren() {
		int count = adapter == null ? 0 : adapter.getCount();
		// convertView is offered only when there is a single view type, since a view built for one
		// type may not suit another.
		boolean reuse = adapter != null && adapter.getViewTypeCount() == 1;
		for (int i = 0; i < count; i++) {
			View old = i < getChildCount() ? getChildAt(i) : null;
			View child = adapter.getView(i, reuse ? old : null, this);
			// If getView returns a different view, it replaces the old child at the same index; if
			// it returns the same view, that child stays in place.
			if (child != old) {
				if (old != null) {
					removeViewInLayout(old);
				}
				LayoutParams lp = child.getLayoutParams();
				if (lp == null) {
					// A view without params defaults to its own width and the full height.
					lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
				}
				addViewInLayout(child, i, lp, true);
			}
		}
		// Trims leftover children when the count shrank; going from 5 items to 3 removes the last
		// two.
		while (getChildCount() > count) {
			removeViewInLayout(getChildAt(getChildCount() - 1));
		}
	}

	private void measureItems(int heightMeasureSpec) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams lp = child.getLayoutParams();
			// Only a positive fixed width is exact; WRAP_CONTENT and MATCH_PARENT are negative
			// constants, so those children measure at their natural width.
			int widthSpec = lp.width > 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			child.measure(widthSpec, getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(), lp.height));
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Children are rebuilt here, before measuring, so the size reflects the current data.
		if (dataChanged) {
			obtainChildren();
			dataChanged = false;
		}
		measureItems(heightMeasureSpec);
		int maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			maxHeight = Math.max(maxHeight, getChildAt(i).getMeasuredHeight());
		}
		// Height is the tallest child plus vertical padding, limited by the parent's spec.
		int height = resolveSize(maxHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			// A second pass with the final exact height lets MATCH_PARENT children fill the row
			// instead of using the parent's loose height.
			measureItems(MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		contentWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			contentWidth += getChildAt(i).getMeasuredWidth();
		}
		// Clamped again because fewer items or a wider view can shrink maxScroll(), for example
		// from 520 to 0.
		scrollOffset = Math.max(0, Math.min(scrollOffset, maxScroll()));
		positionChildren();
	}

	private void positionChildren() {
		// Children are placed edge to edge from the left padding, shifted by the offset; all of
		// them are laid out, whether visible or not.
		int x = getPaddingLeft() - scrollOffset;
		int y = getPaddingTop();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
	}

	private int maxScroll() {
		// Content width minus the inner width: 900px of content in a 400px view with 10px padding
		// on each side scrolls up to 520; the result is never below 0.
		return Math.max(0, contentWidth - (getWidth() - getPaddingLeft() - getPaddingRight()));
	}

	private void scrollTo(int offset) {
		int clamped = Math.max(0, Math.min(offset, maxScroll()));
		// Only a real change repositions and redraws, so pushing past an end does nothing.
		if (clamped != scrollOffset) {
			scrollOffset = clamped;
			positionChildren();
			invalidate();
		}
	}

	@Override
	public void computeScroll() {
		// While the fling runs, each frame moves the row and asks for another frame.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX());
			postInvalidateOnAnimation();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Children get the event first; the detector also sees every event, so dragging over a
		// clickable item still scrolls the row.
		boolean handled = super.dispatchTouchEvent(ev);
		return gestureDetector.onTouchEvent(ev) || handled;
	}
}
