package com.pelmetro.app.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * SwipeRefreshLayout around a RecyclerView: pull down refreshes, reaching the bottom loads more.
 * onComplete() ends either.
 */
public class RecyclerRefreshLayout extends SwipeRefreshLayout implements SwipeRefreshLayout.OnRefreshListener {

	public interface RecyclerRefreshListener {
		void onRefresh();

		void onLoadMore();
	}

	private RecyclerView recyclerView;
	private RecyclerRefreshListener listener;
	private boolean canLoadMore = true;
	private boolean loading;

	public RecyclerRefreshLayout(Context context) {
		this(context, null);
	}

	public RecyclerRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnRefreshListener(this);
	}

	public void setSuperRefreshLayoutListener(RecyclerRefreshListener listener) {
		this.listener = listener;
	}

	public void setCanLoadMore(boolean canLoadMore) {
		this.canLoadMore = canLoadMore;
	}

	/** Ends a refresh or a load more. */
	public void onComplete() {
		loading = false;
		setRefreshing(false);
	}

	@Override
	public void onRefresh() {
		if (loading) {
			setRefreshing(false);
			return;
		}
		if (listener != null) {
			listener.onRefresh();
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (recyclerView == null) {
			for (int i = 0; i < getChildCount(); i++) {
				if (getChildAt(i) instanceof RecyclerView) {
					recyclerView = (RecyclerView) getChildAt(i);
					recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
						@Override
						public void onScrolled(RecyclerView view, int dx, int dy) {
							if (dy > 0 && !view.canScrollVertically(1)) {
								loadMore();
							}
						}
					});
					break;
				}
			}
		}
	}

	private void loadMore() {
		if (canLoadMore && !loading && !isRefreshing() && listener != null) {
			loading = true;
			listener.onLoadMore();
		}
	}
}
