/*
 * Binds home-screen events into unpaged list rows. getItemView reuses or inflates an item_event
 * row tagged with a ViewHolder. It fills the title and an optional subtitle, then a time label
 * built from the start date plus the event length in days. Next come the organizer's avatar and a
 * click into their user space, and the cover image loads last. If the dates cannot be parsed, the
 * label shows the start date alone.
 */
package com.pelmetro.app.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelmetro.app.R;
import com.pelmetro.app.base.BaseListAdapter;
import com.pelmetro.app.entity.HomeDataEvent;
import com.pelmetro.app.utils.DateUtils;
import com.pelmetro.app.utils.StringUtils;
import com.pelmetro.app.widget.WDAvatarView;
import com.pelmetro.app.widget.WDImageView;

import java.text.ParseException;

public class HomeEventAdapter extends BaseListAdapter<HomeDataEvent> {

    /**
     * Caches a row's child views and is stored in that row's tag for reuse.
     */
    static class ViewHolder {
        WDImageView cover;

        WDImageView bgMask;

        TextView titleText;

        TextView subtitleText;

        TextView timeText;

        WDAvatarView avatarView;
    }

    private Context context;

    public HomeEventAdapter(Context context) {
        this.context = context;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        if ((convertView != null) && (convertView.getTag() != null)) {

            viewHolder = (ViewHolder) convertView.getTag();

        } else {

            convertView = getLayoutInflater(parent.getContext()).inflate(R.layout.item_event, null);

            viewHolder = new ViewHolder();

            viewHolder.cover = (WDImageView) findView(convertView, R.id.iv_cover);
            viewHolder.bgMask = (WDImageView) findView(convertView, R.id.bg_mask);
            viewHolder.titleText = (TextView) findView(convertView, R.id.tv_title);
            viewHolder.subtitleText = (TextView) findView(convertView, R.id.tv_subtitle);
            viewHolder.timeText = (TextView) findView(convertView, R.id.tv_time);
            viewHolder.avatarView = (WDAvatarView) findView(convertView, R.id.avatar_view);

            convertView.setTag(viewHolder);
        }

        try {
            HomeDataEvent f = getItemAt(position);

            viewHolder.titleText.setText(f.getTitle());

            // A blank subtitle hides the view, and a present one sets it visible again; both are
            // needed because a recycled row may come from either case.
            if (StringUtils.isBlank(f.getSubTitle())) {
                viewHolder.subtitleText.setVisibility(View.GONE);
            } else {
                viewHolder.subtitleText.setText(f.getSubTitle());
                viewHolder.subtitleText.setVisibility(View.VISIBLE);
            }

            // calculate how many days
            int days = 0;

            // Days are computed only when both dates are present. A parse failure is printed and
            // days stays 0.
            if (StringUtils.isBlank(f.getStartDate()) == false
                    && StringUtils.isBlank(f.getEndDate()) == false) {
                try {
                    days = DateUtils.daysBetween(f.getStartDate(), f.getEndDate());

                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            String timeStr = f.getStartDate();

            // daysBetween is treated as the gap between the dates, so a result of 2 shows the
            // start date followed by /3 and the day suffix; a result of 0 shows only the start
            // date.
            if (days > 0) {
                timeStr = timeStr + "/" + (days + 1) + "天";
            }

            viewHolder.timeText.setText(timeStr);

            // avatar data
            int gender = f.getGender();

            viewHolder.avatarView.setUserName(f.getNickName());
            viewHolder.avatarView.setAvatarUrl(f.getAvatarImg());
            viewHolder.avatarView.setGender(gender);
            viewHolder.avatarView.bindUserSpaceClick(f.getUserId());
            // The cover loads last, so an exception on any earlier field also skips the image.
            loadImage(viewHolder.cover, f.getCover());

        } catch (Exception e) {
            // errors while filling a single item are ignored
        }
        return convertView;
    }

    /**
     * Event无分页
     */
    @Override
    protected boolean isLoadMoreEnabled() {
        return false;
    }
}
