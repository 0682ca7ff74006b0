/*
 * Binds Destination items into recycled list rows that show a cover image, a name, visit and
 * travel-note counts, city names and a guide button. Child views are looked up only when a row is
 * inflated, then cached in a DestinationViewHolder stored as the row's tag, so recycled rows skip
 * the lookups. The hideBottomLine flag, fixed at construction, controls the divider: when it is
 * true, every divider stays hidden; when it is false, every row shows the divider except the last.
 * Taps on the guide view go to the listener along with the row position.
 */
package com.pelmetro.app.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelmetro.app.R;
import com.pelmetro.app.base.BaseListAdapter;
import com.pelmetro.app.entity.City;
import com.pelmetro.app.entity.Destination;
import com.pelmetro.app.listener.IDestinationsItemClickListener;
import com.pelmetro.app.logic.CityLogic;
import com.pelmetro.app.widget.WDImageView;

public class DestinationAdapter extends BaseListAdapter<Destination> {


    /**
     * Receives guide taps. It must be non-null by the time a guide view is tapped, because the
     * click handler calls it directly.
     */
    private IDestinationsItemClickListener listener;
    /**
     * When true, the divider is hidden on all rows. When false, getItemView shows it on every row
     * but the last. isBottomLineHidden also returns this value.
     */
    private boolean hideBottomLine;

    public DestinationAdapter(Context context, boolean hideBottomLine, IDestinationsItemClickListener itemClickListener) {
        this.hideBottomLine = hideBottomLine;
        this.listener = itemClickListener;
    }

    @Override
    @TargetApi(16)
    protected View getItemView(final int position, View convertView, ViewGroup parent) {
        DestinationViewHolder holder;
        // A view without a tag carries no holder and is inflated afresh. The setTag call at the
        // end of this branch is what lets the view be reused later.
        if (convertView == null || convertView.getTag() == null) {
            LayoutInflater inflater = getLayoutInflater(parent.getContext());
            convertView = inflater.inflate(R.layout.item_destinations, null);
            holder = new DestinationViewHolder();
            holder.coverView = (WDImageView) findView(convertView, R.id.iv_cover);
            holder.nameView = (TextView) findView(convertView, R.id.tv_name);
            holder.tourNumView = (TextView) findView(convertView, R.id.tv_tournum);
            holder.travelNumView = (TextView) findView(convertView, R.id.tv_travel_num);
            holder.cityNameView = (TextView) findView(convertView, R.id.tv_city_name);
            holder.cityEnNameView = (TextView) findView(convertView, R.id.tv_city_enname);
            holder.guideView = (TextView) findView(convertView, R.id.tv_guide);
            holder.bottomLine = findView(convertView, R.id.bottom_line);
            // The flag's divider visibility is applied when the row is inflated.
            if (hideBottomLine) {
                holder.bottomLine.setVisibility(View.GONE);
            } else {
                holder.bottomLine.setVisibility(View.VISIBLE);
            }
            convertView.setTag(holder);
        } else {
            holder = (DestinationViewHolder) convertView.getTag();
        }
        try {
            Drawable drawable = convertView.getBackground();
            // A recycled row may once have been the last row, so the divider is set again on every
            // bind. For example, with getCount() equal to 5, position 4 hides it and positions 0
            // to 3 show it. When hideBottomLine is true, neither branch runs and the GONE set at
            // inflation stays.
            if (!hideBottomLine && position == getCount() - 1) { // 最后一个Item隐藏bottom线
                holder.bottomLine.setVisibility(View.GONE);
            } else if (!hideBottomLine) {
                holder.bottomLine.setVisibility(View.VISIBLE);
            }
            // If binding throws partway, the empty catch below drops the exception. The remaining
            // fields then keep whatever the recycled row showed before.
            Destination destination = getItemAt(position);
            holder.nameView.setText(destination.getName());
            // 人去过
            holder.tourNumView.setText(destination.getTourNum() + "人去过");
            // 游记
            holder.travelNumView.setText(destination.getTravelsNum() + "篇游记");
            // City names come from a lookup by id; when no city is found, the city fields are
            // cleared.
            City city = CityLogic.findCityById(destination.getCityId());
            if (city != null) {
                holder.cityNameView.setText(city.getName());
                holder.cityEnNameView.setText(city.getEnName());
            } else {
                holder.cityNameView.setText("");
                holder.cityEnNameView.setText("");
            }
            loadImage(holder.coverView, destination.getCoverImg());

        } catch (Exception e) {

        }
        // A new handler is attached on each bind, so the captured position matches the item this
        // recycled row now shows.
        holder.guideView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDestinationStrategyClick(v, position);
            }
        });
        return convertView;
    }

    /**
     * Exposes the constructor's divider flag through the BaseListAdapter hook.
     */
    @Override
    protected boolean isBottomLineHidden() {
        return hideBottomLine;
    }

    /**
     * Caches the row's child views so that findView runs only when a row is inflated.
     */
    static class DestinationViewHolder {
        WDImageView coverView;

        TextView nameView;
        TextView cityEnNameView;
        TextView tourNumView;
        TextView travelNumView;
        TextView cityNameView;
        TextView guideView;
        View bottomLine;
    }
}
