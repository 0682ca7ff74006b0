package com.pelmetro.app.widget.SwipeLayout.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelmetro.app.widget.SwipeLayout.SwipeLayout;

/**
 * Adapter for rows holding a SwipeLayout: generateView makes a row, fillView binds it. A recycled
 * row is closed before it is bound again.
 */
public abstract class SwipeAdapter extends BaseAdapter {

	public abstract int getSwipeViewId(int position);

	public abstract View generateView(int position, ViewGroup parent);

	public abstract void fillView(int position, View convertView);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = generateView(position, parent);
		} else {
			View swipe = view.findViewById(getSwipeViewId(position));
			if (swipe instanceof SwipeLayout) {
				((SwipeLayout) swipe).close();
			}
		}
		fillView(position, view);
		return view;
	}
}
