/*
 * Shows popular clubs as tiles with a logo and a name, sizing every logo view to one width and
 * height computed once when the adapter is built. The size is applied only when a tile is
 * inflated; recycled tiles keep it and get only new text and a new image. isSelectable reports
 * false.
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
import com.pelmetro.app.entity.Club;
import com.pelmetro.app.utils.LayoutUtils;
import com.pelmetro.app.widget.WDImageView;

public class HotClubAdapter extends BaseListAdapter<Club> {
    /**
     * Field initialisers run in declaration order, so coverWidth is already computed when
     * coverHeight scales it by the factor on the next line.
     */
    private int coverWidth = LayoutUtils.calcItemWidth(36, 3);
    private int coverHeight = LayoutUtils.scaleValue(coverWidth, 0.83);

    public HotClubAdapter(Context context) {
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        HotClubViewHolder holder;
        if (convertView == null || convertView.getTag() == null) {
            convertView = getLayoutInflater(parent.getContext()).inflate(R.layout.item_club_hot, null);
            holder = new HotClubViewHolder();
            holder.cover = (WDImageView) findView(convertView, R.id.iv_cover);
            try {
                int width = coverWidth;
                int height = coverHeight;
                LayoutUtils.setLayoutSize(holder.cover, width, height);
            } catch (Exception e) {
            }
            holder.name = (TextView) findView(convertView, R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (HotClubViewHolder) convertView.getTag();
        }
        // A failure while reading the club or loading its logo is ignored, and the tile is
        // returned as it stands.
        try {
            Club club = getItemAt(position);
            holder.name.setText(club.getClubName());
            loadImage(holder.cover, club.getLogo());
        } catch (Exception e) {
        }

        return convertView;
    }

    @Override
    protected boolean isSelectable() {
        return false;
    }

    static class HotClubViewHolder {
        WDImageView cover;
        TextView name;
    }
}
