/*
 * Shows up to nine images as square cells in rows of one, two or three columns, with a fixed gap.
 * setImagesData picks the column count, refills the children from cached ImageViews and has the
 * adapter load each one. onMeasure sizes the cells from the width, and onLayout places them row by
 * row. The adapter creates, fills and handles clicks on the cells, so it must be set before any
 * data with items.
 */
package com.pelmetro.app.widget.NineGridImageView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 九宫格图片：最多显示9张，4张时排成2×2，其余每行3张，格子为正方形。
 */
public class NineGridImageView<T> extends ViewGroup {
	private static final int MAX_COUNT = 9;
	/**
	 * 4dp rounded to the nearest pixel, for example 8px at density 2.
	 */
	private final int gap;
	/**
	 * Cells are kept across data changes, one per position, and reused by index.
	 */
	private final List<ImageView> imageViews = new ArrayList<>();
	private NineGridImageViewAdapter<T> adapter;
	private List<T> imagesData;
	private int columns = 3;
	private int cellSize;

	public NineGridImageView(Context context) {
		this(context, null);
	}

	public NineGridImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		gap = (int) (4 * getResources().getDisplayMetrics().density + 0.5f);
	}

	public void setAdapter(NineGridImageViewAdapter<T> adapter) {
		this.adapter = adapter;
	}

	public void setImagesData(List<T> list) {
		imagesData = list;
		// Items past the ninth are not shown.
		int count = list == null ? 0 : Math.min(list.size(), MAX_COUNT);
		// One image gets one wide cell, four form a 2×2 grid, and any other count, including zero,
		// uses three columns.
		columns = count == 1 ? 1 : count == 4 ? 2 : 3;
		removeAllViewsInLayout();
		for (int i = 0; i < count; i++) {
			ImageView imageView = getImageView(i);
			addViewInLayout(imageView, i, generateDefaultLayoutParams(), true);
			adapter.onDisplayImage(getContext(), imageView, list.get(i));
		}
		requestLayout();
		invalidate();
	}

	private ImageView getImageView(final int position) {
		if (position < imageViews.size()) {
			return imageViews.get(position);
		}
		final ImageView imageView = adapter.generateImageView(getContext());
		imageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position is fixed when the cell is created; imagesData is read at click
				// time, so a click sees the current list.
				adapter.onItemImageClick(getContext(), imageView, position, imagesData);
			}
		});
		imageViews.add(imageView);
		return imageView;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int count = getChildCount();
		int contentWidth = width - getPaddingLeft() - getPaddingRight();
		// A cell is a third of the inner width less two gaps: 300px with 4px gaps gives (300-8)/3
		// = 97.
		int third = (contentWidth - gap * 2) / 3;
		// A single image spans two cells plus the gap between them: 97*2+4 = 198.
		cellSize = columns == 1 ? third * 2 + gap : third;
		// Rows round up: 5 images in three columns give 2 rows, so 2*97+4 = 198 tall plus padding.
		int rows = (count + columns - 1) / columns;
		int height = count == 0 ? 0 : rows * cellSize + (rows - 1) * gap + getPaddingTop() + getPaddingBottom();
		// A negative size from a very narrow width is clamped to 0.
		int cellSpec = MeasureSpec.makeMeasureSpec(Math.max(cellSize, 0), MeasureSpec.EXACTLY);
		for (int i = 0; i < count; i++) {
			getChildAt(i).measure(cellSpec, cellSpec);
		}
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			int row = i / columns, column = i % columns;
			int left = getPaddingLeft() + column * (cellSize + gap);
			int top = getPaddingTop() + row * (cellSize + gap);
			getChildAt(i).layout(left, top, left + cellSize, top + cellSize);
		}
	}
}
