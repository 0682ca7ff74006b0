/*
 * Wraps the caller's adapter in HeaderFooterAdapter, which turns the grid into header rows, data
 * cells, then footer rows, each header or footer taking numColumns cells. The view sits in the
 * first cell of its row inside a FullWidthLayout stretched to the grid's width, and invisible
 * Fillers take the other cells, copying the height of their row's first view. Adding a header or
 * footer after setAdapter rebuilds the wrapper, and item-click positions are shifted back to data
 * positions.
 */
package com.pelmetro.app.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 可加头部和尾部的GridView：每个头部、尾部独占一整行，占据numColumns个位置；
 * 数据最后一行不满时以空格补齐，使尾部从新的一行开始。头部、尾部所在位置不响应条目点击。
 */
public class GridViewWithHeaderAndFooter extends GridView {
	private final List<FullWidthLayout> headers = new ArrayList<>();
	private final List<FullWidthLayout> footers = new ArrayList<>();
	/**
	 * The caller's adapter, kept so the wrapper can be rebuilt when headers or footers are added.
	 */
	private ListAdapter dataAdapter;

	public GridViewWithHeaderAndFooter(Context context) {
		super(context);
	}

	public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addHeaderView(View view) {
		headers.add(wrap(view));
		refresh();
	}

	public void addFooterView(View view) {
		footers.add(wrap(view));
		refresh();
	}

	private FullWidthLayout wrap(View view) {
		FullWidthLayout layout = new FullWidthLayout(getContext());
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		layout.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				lp != null ? lp.height : ViewGroup.LayoutParams.WRAP_CONTENT));
		layout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return layout;
	}

	private void refresh() {
		if (dataAdapter != null) {
			super.setAdapter(new HeaderFooterAdapter(dataAdapter));
		}
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		dataAdapter = adapter;
		super.setAdapter(adapter == null ? null : new HeaderFooterAdapter(adapter));
	}

	/** 条目点击给出数据中的位置（减去头部所占的格子） */
	@Override
	public void setOnItemClickListener(final OnItemClickListener listener) {
		super.setOnItemClickListener(listener == null ? null : new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Example with 3 columns and 1 header: grid position 4 reaches the listener as
				// data position 1.
				listener.onItemClick(parent, view, position - headers.size() * columns(), id);
			}
		});
	}

	private int columns() {
		return Math.max(1, getNumColumns());
	}

	/**
	 * 宽度撑满整个GridView的容器
	 */
	private class FullWidthLayout extends FrameLayout {
		FullWidthLayout(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			GridViewWithHeaderAndFooter grid = GridViewWithHeaderAndFooter.this;
			int width = grid.getMeasuredWidth() - grid.getPaddingLeft() - grid.getPaddingRight();
			// Before the grid has a measured width, the cell's own width spec is used.
			if (width > 0) {
				widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
			}
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	/**
	 * 行内补位的空格，高度与本行第一个格子相同
	 */
	private static class Filler extends View {
		View rowFirst;

		Filler(Context context) {
			super(context);
			setVisibility(INVISIBLE);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Guards against a Filler taking its height from itself.
			int height = rowFirst != null && rowFirst != this ? rowFirst.getMeasuredHeight() : 0;
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
		}
	}

	private class HeaderFooterAdapter implements WrapperListAdapter {
		private final ListAdapter adapter;
		/**
		 * Views last returned for row-starting positions, keyed by position; Fillers read their
		 * row's height from here.
		 */
		private final SparseArray<View> rowFirstViews = new SparseArray<>();

		HeaderFooterAdapter(ListAdapter adapter) {
			this.adapter = adapter;
		}

		private int headerCells() {
			return headers.size() * columns();
		}

		private int dataCells() {
			int count = adapter.getCount();
			// When there are footers, the data count is rounded up to whole rows. Example with 3
			// columns: 1 header, 7 items and 1 footer give 3 + 9 + 3 = 15 cells, with Fillers at
			// 10 and 11 and the footer at 12.
			return footers.isEmpty() ? count : (count + columns() - 1) / columns() * columns();
		}

		@Override
		public int getCount() {
			return headerCells() + dataCells() + footers.size() * columns();
		}

		/** 数据位置，非数据格返回-1 */
		private int dataPosition(int position) {
			int p = position - headerCells();
			// Header cells, the padding cells after the last item and footer cells all give -1.
			return p >= 0 && p < adapter.getCount() ? p : -1;
		}

		@Override
		public Object getItem(int position) {
			int p = dataPosition(position);
			return p >= 0 ? adapter.getItem(p) : null;
		}

		@Override
		public long getItemId(int position) {
			int p = dataPosition(position);
			return p >= 0 ? adapter.getItemId(p) : -1;
		}

		@Override
		public boolean hasStableIds() {
			return adapter.hasStableIds();
		}

		@Override
		public boolean isEnabled(int position) {
			int p = dataPosition(position);
			return p >= 0 && adapter.isEnabled(p);
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public int getItemViewType(int position) {
			int p = dataPosition(position);
			if (p >= 0) {
				return adapter.getItemViewType(p);
			}
			// Header and footer views are kept out of recycling. Fillers use the one extra type
			// just past the wrapped adapter's types, which is why getViewTypeCount adds 1.
			return fixedView(position) != null ? IGNORE_ITEM_VIEW_TYPE : adapter.getViewTypeCount();
		}

		@Override
		public int getViewTypeCount() {
			return adapter.getViewTypeCount() + 1;
		}

		private View fixedView(int position) {
			int cols = columns();
			if (position < headerCells()) {
				// Only the first cell of a header or footer row holds its view. The other cells
				// get null and become Fillers.
				return position % cols == 0 ? headers.get(position / cols) : null;
			}
			int f = position - headerCells() - dataCells();
			if (f >= 0) {
				return f % cols == 0 ? footers.get(f / cols) : null;
			}
			return null;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			int p = dataPosition(position);
			if (p >= 0) {
				view = adapter.getView(p, convertView, parent);
			} else {
				view = fixedView(position);
				if (view == null) {
					Filler filler = convertView instanceof Filler ? (Filler) convertView : new Filler(parent.getContext());
					// The row start is position minus position % columns. Example with 3 columns:
					// position 10 reads position 9, the cell of the last item.
					filler.rowFirst = rowFirstViews.get(position - position % columns());
					view = filler;
				}
			}
			// Each row-start view is recorded here so the Fillers in that row can match its
			// height.
			if (position % columns() == 0) {
				rowFirstViews.put(position, view);
			}
			return view;
		}

		@Override
		public boolean isEmpty() {
			return getCount() == 0;
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			// Observers are registered on the wrapped adapter, so its data-change notices reach
			// the grid and the counts are recomputed on the next query.
			adapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			adapter.unregisterDataSetObserver(observer);
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return adapter;
		}
	}
}
