/*
 * Lists clubs grouped by their tags string, showing a clickable tag header above the first club of
 * each run of equal tags. Header clicks go to the listener set through setTagClickListener, with
 * the row position. Each row also shows a cover, name, description and star icon. The grouping is
 * correct only if clubs with equal tags sit next to each other in the item list.
 */
package com.pelmetro.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmetro.app.R;
import com.pelmetro.app.base.BaseListAdapter;
import com.pelmetro.app.entity.Club;
import com.pelmetro.app.listener.ITagsClubClickListener;
import com.pelmetro.app.utils.MiscUtils;
import com.pelmetro.app.widget.WDImageView;

public class ClubTagAdapter extends BaseListAdapter<Club> {

	private ITagsClubClickListener tagClickListener;

	public ClubTagAdapter(Context cxt) {
	}

	@Override
	protected View getItemView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView != null && convertView.getTag() != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = getLayoutInflater(parent.getContext()).inflate(
					R.layout.item_tags_club, null);
			holder = new ViewHolder();

			holder.tagHeader = (TextView) findView(convertView, R.id.tv_tag_header);
			holder.cover = (WDImageView) findView(convertView, R.id.iv_cover);
			holder.starIcon = (ImageView) findView(convertView, R.id.iv_star);
			holder.name = (TextView) findView(convertView, R.id.tv_name);
			holder.desc = (TextView) findView(convertView, R.id.tv_desc);
			convertView.setTag(holder);
		}
		try {
			Club item = getItemAt(position);
			// Example with tags [A, A, B]: position 0 always shows "A>>". Position 1 hides its
			// header because its tags equal those of the row before. Position 2 shows "B>>".
			if (position > 0) {
				if (item.getTags().equals(getItemAt(position - 1).getTags())) {
					holder.tagHeader.setVisibility(View.GONE);
				} else {
					holder.tagHeader.setText(item.getTags() + ">>");
					holder.tagHeader.setVisibility(View.VISIBLE);
				}
			} else {
				holder.tagHeader.setText(item.getTags() + ">>");
				holder.tagHeader.setVisibility(View.VISIBLE);
			}

			// The handler is attached only to visible headers. A recycled row whose header is now
			// hidden keeps its old handler, but a GONE view receives no clicks.
			if (holder.tagHeader.getVisibility() == View.VISIBLE) {
				holder.tagHeader.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The listener is checked at click time, so it can be set after the rows
						// are bound.
						if (tagClickListener != null) {
							tagClickListener.onClubClick(v, position);
						}
					}
				});
			}

			holder.name.setText(item.getClubName());
			holder.desc.setText(item.getDes());
			holder.starIcon.setImageResource(MiscUtils.getStarIcon(item.getStarLevel()));

			loadImage(holder.cover, item.getLogo());
		} catch (Exception e) {
		}

		return convertView;
	}

	static class ViewHolder {
		TextView tagHeader;
		WDImageView cover;
		ImageView starIcon;
		TextView name;
		TextView desc;
	}

	public void setTagClickListener(ITagsClubClickListener tagClickListener) {
		this.tagClickListener = tagClickListener;
	}
}
