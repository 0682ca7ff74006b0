/*
 * Binds Event items into list rows that show a cover, a title, a start location, a start date and
 * a duration in days. Child views are looked up once at inflation and kept in an EventViewHolder
 * set as the row's tag; later binds read the tag back. The duration comes from
 * DateUtils.daysBetween on the event's start and end date strings, with both end days counted.
 * Binding errors are printed, and the row is returned as it stands.
 */
package com.pelmetro.app.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelmetro.app.R;
import com.pelmetro.app.base.BaseListAdapter;
import com.pelmetro.app.entity.Event;
import com.pelmetro.app.listener.IAvatarImgClickListener;
import com.pelmetro.app.utils.DateUtils;
import com.pelmetro.app.utils.StringUtils;
import com.pelmetro.app.widget.WDImageView;

public class EventAdapter extends BaseListAdapter<Event> {
	private Context context;
	public EventAdapter(Context context) {
		this.context = context;
	}

    @Override
	@TargetApi(16)
	protected View getItemView(int position, View convertView, ViewGroup parent) {
		EventViewHolder holder;
		// Only tagged views carry a holder, so a view without a tag is inflated anew rather than
		// reused.
		if (convertView == null || convertView.getTag() == null) {
			LayoutInflater inflater = getLayoutInflater(parent.getContext());
			convertView = inflater.inflate(R.layout.item_event_list, null);
			holder = new EventViewHolder();
			holder.coverView = (WDImageView) findView(convertView, R.id.iv_cover);
			holder.nameView = (TextView) findView(convertView, R.id.tv_name);
			holder.startLocationView = (TextView) findView(convertView, R.id.tv_start_location);
			holder.startDateView = (TextView) findView(convertView, R.id.tv_start_date);
			holder.lastDayView = (TextView) findView(convertView, R.id.tv_lastday);
			convertView.setTag(holder);
		} else {
			holder = (EventViewHolder) convertView.getTag();
		}
		try {
			Event event = getItemAt(position);
            loadImage(holder.coverView, event.getCover());
			holder.nameView.setText(event.getTitle());
            holder.startDateView.setText(event.getStartDate()+" 出发");
            holder.startLocationView.setText(event.getStartLocation());
            // Stays 0 when either date string is blank, so the label then shows a duration of one
            // day.
            int lastDay =0;
            if (!StringUtils.isBlank(event.getStartDate()) && !StringUtils.isBlank(event.getEndDate())) {
                lastDay=DateUtils.daysBetween(event.getStartDate(),event.getEndDate());
            }
            // Java evaluates this left to right, so lastDay + 1 is added as integers before the
            // suffix is appended. For example, if daysBetween returns 2, the label reads 3
            // followed by the day suffix, counting both the start and end days.
            holder.lastDayView.setText(lastDay+1+"天");

		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	static class EventViewHolder {
        WDImageView coverView;
        TextView nameView;
        TextView startLocationView;
        TextView startDateView;
        TextView lastDayView;
	}

    /**
     * Stores the avatar click listener on this adapter.
     */
    public void setAvatarImgClickListener(IAvatarImgClickListener avatarListener) {
        this.avatarListener = avatarListener;
    }

    private IAvatarImgClickListener avatarListener;
}
