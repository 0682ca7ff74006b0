/*
 * Adapts destinations to list rows with a cover image, name, short description and travel-note
 * count. getItemView inflates a row and caches its child views in a StrategyViewHolder stored as
 * the row's tag, reusing that holder when a recycled row comes back. It then fills the views from
 * the item at the position. Load-more is switched off for this list.
 */
package com.pelmetro.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelmetro.app.R;
import com.pelmetro.app.base.BaseListAdapter;
import com.pelmetro.app.entity.Destination;
import com.pelmetro.app.utils.LayoutUtils;
import com.pelmetro.app.widget.WDImageView;

public class DestinationStrategyAdapter extends BaseListAdapter<Destination> {

	private Context context;

	public DestinationStrategyAdapter(Context context) {
		super();
		this.context = context;
	}

	@Override
	protected View getItemView(int position, View convertView, ViewGroup parent) {
		StrategyViewHolder viewHolder;

		// A recycled view without a tag has no holder to reuse, so it is inflated again just like
		// a missing one.
		if (convertView == null || convertView.getTag() == null) {
			convertView = getLayoutInflater(parent.getContext()).inflate(R.layout.item_destination_strategy, null);

			viewHolder = new StrategyViewHolder();
			viewHolder.coverImage = (WDImageView) findView(convertView, R.id.iv_cover);
			// LayoutUtils resizes the cover to a fixed aspect ratio, and the holder keeps the view
			// it returns.
			viewHolder.coverImage = LayoutUtils.setAspectRatioLayout(viewHolder.coverImage, 26, 2, 1.15);
			viewHolder.nameText = (TextView) findView(convertView, R.id.tv_name);
			viewHolder.desText = (TextView) findView(convertView, R.id.tv_des);
			viewHolder.numText = (TextView) findView(convertView, R.id.tv_num);
			convertView.setTag(viewHolder);
		} else {
			// 快速滚动可直接使用缓存
			viewHolder = (StrategyViewHolder) convertView.getTag();
		}

		// Any exception while binding is printed and the row is still returned, so one bad item
		// does not stop the list from drawing.
		try {
			Destination item = getItemAt(position);
			viewHolder.nameText.setText(item.getName());
			viewHolder.desText.setText(item.getShortDes());
			// The count follows a fixed prefix, e.g. 12 becomes "游记 12".
			viewHolder.numText.setText("游记 "+item.getTravelsNum());

			loadImage(viewHolder.coverImage, item.getCoverImg());

		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	/**
	 * Tells the base adapter that this list has no load-more.
	 */
	@Override
	protected boolean isLoadMoreEnabled() {
		return false;
	}

	/**
	 * Keeps the row's child views so a recycled row is bound without searching its layout again.
	 */
	static class StrategyViewHolder {
		WDImageView coverImage;
		TextView nameText;
		TextView desText;
		TextView numText; // 游记数目
	}
}
