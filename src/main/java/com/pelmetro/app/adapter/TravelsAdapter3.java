/*
 * Lists travel posts as rows with a cover image, a title, a view count and an author avatar
 * widget. A row is inflated from item_travels when the recycled view is absent or has no tag, and
 * a holder is kept in the tag. For each item, the avatar widget gets the author's name, gender,
 * avatar URL and a click binding to the user id before the cover is loaded. Binding exceptions are
 * printed, and the row is still returned.
 */
package com.pelmetro.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelmetro.app.R;
import com.pelmetro.app.base.BaseListAdapter;
import com.pelmetro.app.entity.HomeDataTravels;
import com.pelmetro.app.listener.ICollectionClickListener;
import com.pelmetro.app.widget.WDAvatarView;
import com.pelmetro.app.widget.WDImageView;

/**
 * 游记适配器
 */
public class TravelsAdapter3 extends BaseListAdapter<HomeDataTravels> {

    private Context context;
    private ICollectionClickListener collectionClickListener;

    public TravelsAdapter3(Context context) {
        this.context = context;
    }

    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        TravelsHolder holder;
        // Only views without a tag are inflated, so the cast below relies on each reused view
        // carrying a TravelsHolder.
        if (convertView == null || convertView.getTag() == null) {
            View layout = getLayoutInflater(parent.getContext()).inflate(R.layout.item_travels, null);
            holder = new TravelsHolder();
            holder.coverView = (WDImageView) findView(layout, R.id.iv_cover);
            holder.titleView = (TextView) findView(layout, R.id.tv_title);
            holder.likesView = (TextView) findView(layout, R.id.tv_likes);
            holder.avatarView = (WDAvatarView) findView(layout, R.id.avatar_view);

            convertView = layout;
            convertView.setTag(holder);
        } else {
            holder = (TravelsHolder) convertView.getTag();
        }

        try {
            HomeDataTravels travels = getItemAt(position);
            holder.titleView.setText(travels.getTitle());
            // The view count is shown with a prefix; for example, 340 views gives "浏览 340".
            holder.likesView.setText("浏览 " + travels.getViewCount());
            holder.avatarView.setUserName(travels.getNickName());
            holder.avatarView.setGender(travels.getGender());
            holder.avatarView.setAvatarUrl(travels.getAvatarImg());
            // This is repeated on every bind with the current item's user id, because the avatar
            // widget may come from a row recycled from another author.
            holder.avatarView.bindUserSpaceClick(travels.getUserId());
            loadImage(holder.coverView, travels.getCover());

        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    public void setCollectionClickListener(ICollectionClickListener collectionClickListener) {
        this.collectionClickListener = collectionClickListener;
    }

    @Override
    protected boolean isLoadMoreEnabled() {
        return false;
    }

    static class TravelsHolder {
        WDImageView coverView;
        TextView titleView;
        TextView likesView;
        WDAvatarView avatarView;
    }
}
