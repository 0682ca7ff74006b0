/*
 * Lists travel journals with a cover, title, view count, author avatar and an optional on-the-way
 * label, keeping the views in a holder stored as the row tag. The avatar view receives the
 * author's name, gender and picture and is bound to the creator id through bindUserSpaceClick.
 * Every binding error is printed without dropping the row.
 */
package com.pelmetro.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelmetro.app.R;
import com.pelmetro.app.base.BaseListAdapter;
import com.pelmetro.app.entity.Travels;
import com.pelmetro.app.widget.WDAvatarView;
import com.pelmetro.app.widget.WDImageView;

public class TravelListAdapter extends BaseListAdapter<Travels> {
    public TravelListAdapter(Context context) {
    }

    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        TravelViewHolder holder;
        if (convertView == null || convertView.getTag() == null) {
            convertView = getLayoutInflater(parent.getContext()).inflate(R.layout.item_travels, null);
            holder = new TravelViewHolder();
            holder.cover = (WDImageView) findView(convertView, R.id.iv_cover);
            holder.title = (TextView) findView(convertView, R.id.tv_title);
            holder.likes = (TextView) findView(convertView, R.id.tv_likes);
            holder.avatar = (WDAvatarView) findView(convertView, R.id.avatar_view);
            holder.onTheWay = (TextView) findView(convertView, R.id.tv_ontheway);
            convertView.setTag(holder);
        } else {
            holder = (TravelViewHolder) convertView.getTag();
        }
        try {
            Travels travels = getItemAt(position);
            holder.title.setText(travels.getTitle());
            // The view count follows a fixed label and a space.
            holder.likes.setText("浏览 " + travels.getViewCount());
            holder.avatar.setUserName(travels.getNickName());
            holder.avatar.setGender(travels.getGender());
            holder.avatar.setAvatarUrl(travels.getAvatarImg());
            holder.avatar.bindUserSpaceClick(travels.getCreatorId());
            loadImage(holder.cover, travels.getLogo());
            // Only a flag of exactly 1 shows the label; any other value hides it, so a recycled
            // row loses an earlier journal's label.
            if (travels.getOnTheWayFlag() == 1) {
                holder.onTheWay.setVisibility(View.VISIBLE);
                String ontheWay = travels.getEndLocation();
                // Locations longer than 8 characters are cut to their first 8 plus "...", so a
                // 10-character location shows 8 characters and the ellipsis; a null location
                // throws here and is caught below.
                if (ontheWay.length() > 8) {
                    ontheWay = ontheWay.substring(0, 8) + "...";
                    holder.onTheWay.setText(ontheWay);
                } else {
                    holder.onTheWay.setText(ontheWay);
                }
            } else {
                holder.onTheWay.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    static class TravelViewHolder {
        WDImageView cover;
        TextView title;
        TextView likes;
        TextView onTheWay;
        WDAvatarView avatar;
    }
}
