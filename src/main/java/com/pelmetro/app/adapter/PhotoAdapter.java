/*
 * Shows CommonPhoto entries as rows holding one image view each. getItemView inflates the photo
 * layout once per new row and keeps the image view in a PhotoHolder on the tag. For each photo it
 * first resizes the view from the photo URL, then loads the image into it. isLoadMoreEnabled
 * returns false.
 */
package com.pelmetro.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.pelmetro.app.R;
import com.pelmetro.app.base.BaseListAdapter;
import com.pelmetro.app.entity.CommonPhoto;
import com.pelmetro.app.utils.LayoutUtils;
import com.pelmetro.app.widget.WDImageView;

public class PhotoAdapter extends BaseListAdapter<CommonPhoto> {

    /**
     * The context argument is not stored.
     */
    public PhotoAdapter(Context context) {
    }

    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        PhotoHolder holder;
        if ((convertView == null) || (convertView.getTag() == null)) {
            convertView = getLayoutInflater(parent.getContext())
                                  .inflate(R.layout.item_event_photo, null);
            holder = new PhotoHolder();
            holder.photo = (WDImageView) findView(convertView, R.id.iv_photo);
            convertView.setTag(holder);
        } else {
            holder = (PhotoHolder) convertView.getTag();
        }
        try {
            final CommonPhoto photo = getItemAt(position);
            // The inner try keeps a sizing failure from skipping loadImage; the error is printed
            // and the image still loads at the view's current size.
            try {
                LayoutUtils.setSizeFromRatio(holder.photo, photo.getUrl(), 20);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Any exception from fetching the item or loading the image reaches the outer catch,
            // which discards it without logging.
            loadImage(holder.photo, photo.getUrl());
        } catch (Exception e) {
            // ignored
        }
        return convertView;
    }

    @Override
    protected boolean isLoadMoreEnabled() {
        return false;
    }

    static class PhotoHolder {
        WDImageView photo;
    }
}
