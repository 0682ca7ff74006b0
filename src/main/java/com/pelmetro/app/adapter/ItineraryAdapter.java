/*
 * Lists the itinerary entries on the travel time axis, each showing an icon and either its title
 * or its location. Rows reuse a tagged holder or inflate and tag a new one. Load-more is switched
 * off for this list.
 */
package com.pelmetro.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmetro.app.R;
import com.pelmetro.app.base.BaseListAdapter;
import com.pelmetro.app.entity.TravelsItineray;
import com.pelmetro.app.utils.StringUtils;

/** 
 * 文件描述：游记创建 时光轴时间列表
 * 
 */
public class ItineraryAdapter extends BaseListAdapter<TravelsItineray> {

	private Context context;

	public ItineraryAdapter(Context context) {
		this.context = context;
	}

	static class ItineraryViewHolder {

		ImageView iconView;
		TextView titleView;
		TextView locationView;
	}

	@Override
	protected View getItemView(final int position, View convertView, ViewGroup parent) {
		ItineraryViewHolder holder;
		// A row is reused only if it carries a holder tag; otherwise a new row is inflated and
		// tagged.
		if (convertView != null && convertView.getTag() != null) {
			holder = (ItineraryViewHolder) convertView.getTag();
		} else {
			convertView = getLayoutInflater(parent.getContext()).inflate(R.layout.item_travels_itneray, null);
			holder = new ItineraryViewHolder();
			holder.iconView = (ImageView) findView(convertView, R.id.tv_icon);
			holder.titleView = (TextView) findView(convertView, R.id.tv_title);
			holder.locationView = (TextView) findView(convertView, R.id.tv_location);
			convertView.setTag(holder);
		}

		try {
			TravelsItineray item = getItemAt(position);
			// A non-blank title takes the slot, and the location is shown only when the title is
			// blank, even if the location is blank too. Both visibilities are set every time
			// because rows are reused.
			if (!StringUtils.isBlank(item.getTitle())) {
				holder.titleView.setText(item.getTitle());
				holder.titleView.setVisibility(View.VISIBLE);
				holder.locationView.setVisibility(View.GONE);
			} else {
				holder.locationView.setText(item.getLocation());
				holder.titleView.setVisibility(View.GONE);
				holder.locationView.setVisibility(View.VISIBLE);
			}
			// The item's icon id is applied as a background resource, not as the image source.
			holder.iconView.setBackgroundResource(item.getIconId());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	@Override
	protected boolean isLoadMoreEnabled() {
		return false;
	}
}
