/*
 * Binds DestinationStyle items into rows that show a cover image, a title and a sub-name, caching
 * the child views in a StyleViewHolder kept as the row's tag. The cover is resized once, at
 * inflation, through LayoutUtils.setAspectRatioLayout. The view that call returns replaces the
 * found one in the holder. Binding errors are printed, and the row is returned as it stands. The
 * divider hook reports the divider as not hidden.
 */
package com.pelmetro.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelmetro.app.R;
import com.pelmetro.app.base.BaseListAdapter;
import com.pelmetro.app.entity.DestinationStyle;
import com.pelmetro.app.utils.LayoutUtils;
import com.pelmetro.app.widget.WDImageView;

public class DestinationStyleAdapter extends BaseListAdapter<DestinationStyle> {
    private Context context;

    public DestinationStyleAdapter(Context context) {
        this.context = context;
    }

    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        StyleViewHolder holder;
        if (convertView == null || convertView.getTag() == null) {
            LayoutInflater inflater = getLayoutInflater(parent.getContext());
            convertView = inflater.inflate(R.layout.item_style_city, null);
            holder = new StyleViewHolder();
            holder.coverView = (WDImageView) findView(convertView, R.id.tv_city_cover);
            // The resize runs only on inflation, so recycled rows keep the size set here. The
            // image is later loaded into the view that LayoutUtils returns.
            holder.coverView = LayoutUtils.setAspectRatioLayout(holder.coverView, 20, 2, 1.15);
            holder.titleView = (TextView) findView(convertView, R.id.tv_name);
            holder.subNameView = (TextView) findView(convertView, R.id.tv_desc);
            convertView.setTag(holder);
        } else {
            holder = (StyleViewHolder) convertView.getTag();
        }
        try {
            DestinationStyle style = getItemAt(position);
            holder.titleView.setText(style.getTitle());
            holder.subNameView.setText(style.getSubName());
            loadImage(holder.coverView, style.getCoverImg());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Returns a fixed false, so this adapter never asks for dividers to be hidden.
     */
    @Override
    protected boolean isBottomLineHidden() {
        return false;
    }

    static class StyleViewHolder {
        WDImageView coverView;
        TextView titleView;
        TextView subNameView;
    }
}
