/*
 * Fills a grid with square photo thumbnails loaded from each PostDetailPhoto's full URL. The side
 * length is computed once in the constructor and applied to every newly inflated cover. The
 * adapter reports itself as not selectable.
 */
package com.pelmetro.app.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import com.pelmetro.app.R;
import com.pelmetro.app.base.BaseListAdapter;
import com.pelmetro.app.entity.PostDetailPhoto;
import com.pelmetro.app.utils.LayoutUtils;
import com.pelmetro.app.widget.WDImageView;

public class PostPhotoAdapter extends BaseListAdapter<PostDetailPhoto> {

    private int imageSize;

    public PostPhotoAdapter(Context cxt) {
        // The side length comes from LayoutUtils.calcItemWidth with 44 and 5, computed once and
        // shared by every cell.
        this.imageSize = LayoutUtils.calcItemWidth(44, 5);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected View getItemView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView != null && convertView.getTag() != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = getLayoutInflater(parent.getContext()).inflate(
                    R.layout.item_post_photo, null);
            holder = new ViewHolder();
            holder.cover = (WDImageView) findView(convertView, R.id.iv_cover);
            // The size is set only at inflation; a reused view already has it.
            LayoutUtils.setLayoutSize(holder.cover, imageSize, imageSize);
            convertView.setTag(holder);
        }
        // A load failure is caught, and the cell is returned as it is.
        try {
            PostDetailPhoto item = getItemAt(position);
            loadImage(holder.cover, item.getFullUrl());
        } catch (Exception e) {
        }
        return convertView;
    }

    @Override
    protected boolean isSelectable() {
        return false;
    }

    static class ViewHolder {
        WDImageView cover;
    }
}
