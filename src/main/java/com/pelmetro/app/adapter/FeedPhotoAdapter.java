/*
 * Lays out a feed's photos in an unpaged list and sizes each photo view by a layout mode set
 * through setLayoutMode. getItemView reuses or inflates an item_post_photo row, then asks
 * getPhotoSize for the base edge length of the current mode. Mode 1 fits one photo inside a square
 * two thirds of that size and keeps the photo's aspect rate. Every other mode makes the view a
 * square of the full size. The image is loaded only after the size is set.
 */
package com.pelmetro.app.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import com.pelmetro.app.R;
import com.pelmetro.app.base.BaseListAdapter;
import com.pelmetro.app.entity.FeedPhoto;
import com.pelmetro.app.utils.LayoutUtils;
import com.pelmetro.app.utils.StringUtils;
import com.pelmetro.app.widget.WDImageView;

import java.util.Map;

public class FeedPhotoAdapter extends BaseListAdapter<FeedPhoto> {

    static class ViewHolder {
        WDImageView cover;
    }

    /**
     * Defaults to 1, the single-photo layout. getPhotoSize maps 1, 2, 3 and 5 to their own sizes
     * and any other value to the triple size.
     */
    private int layoutMode = 1;

    /**
     * The four edge lengths are computed once, when the adapter is created, by
     * LayoutUtils.calcItemWidth with column counts of 1, 2, 3 and 5.
     */
    private int singleSize = LayoutUtils.calcItemWidth(90, 1);

    private int doubleSize = LayoutUtils.calcItemWidth(92, 2);

    private int tripleSize = LayoutUtils.calcItemWidth(94, 3);

    private int compactSize = LayoutUtils.calcItemWidth(44, 5);

    /**
     * Overwritten by every getPhotoSize call, so it holds only the last size returned.
     */
    private int cachedSize;

    public FeedPhotoAdapter(Context context) {

    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;

        if ((convertView == null) || (convertView.getTag() == null)) {

            convertView = getLayoutInflater(parent.getContext()).inflate(R.layout.item_post_photo, null);
            viewHolder = new ViewHolder();
            viewHolder.cover = (WDImageView) findView(convertView, R.id.iv_cover);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        try {

            FeedPhoto feedPhoto = getItemAt(position);

            // 动态设置宽高

            if (layoutMode == 1) {

                // The single photo is bounded by a square two thirds of the mode-1 size; a size of
                // 900 gives a bound of 600 on each side.
                int w = getPhotoSize() * 2 / 3;
                int h = getPhotoSize() * 2 / 3;

                // Width, height and rate are parsed from the photo URL. The rate works as height
                // over width, because realH below is w * rate.
                Map<String, Double> rateMap = StringUtils.parseSizeRate(feedPhoto.getUrl());

                double realW = rateMap.get("w");

                rateMap.get("h").doubleValue();

                double rate = rateMap.get("rate");

                // A photo narrower than the bound keeps its own width; a wider one is narrowed to
                // the bound.
                if (!(realW > w)) {
                    w = (int) realW;
                }

                int realH = (int) (w * rate);

                // If the height at that width goes past the bound, the height is pinned to the
                // bound and the width shrinks by the rate. With a bound of 600: realW 400 and rate
                // 1.5 give 400 by 600; realW 800 and rate 2.0 give a height of 1200, so the view
                // becomes 300 by 600.
                if (realH > h) {

                    LayoutUtils.setLayoutSize(viewHolder.cover, (int) (h / rate), h);

                } else {

                    LayoutUtils.setLayoutSize(viewHolder.cover, w, realH);

                }

            } else {

                int size = getPhotoSize();

                LayoutUtils.setLayoutSize(viewHolder.cover, size, size);

            }

            loadImage(viewHolder.cover, feedPhoto.getUrl());

        } catch (Exception e) {
            // errors while laying out a single item are ignored
        }

        return convertView;
    }

    public void setLayoutMode(int layoutMode) {
        this.layoutMode = layoutMode;
    }

    /**
     * FeedPhoto无分页
     */
    @Override
    protected boolean isLoadMoreEnabled() {
        return false;
    }

    /**
     * Picks the edge length for the current layoutMode: 1 gives single, 2 double, 3 triple, 5
     * compact, and any other value triple.
     */
    public int getPhotoSize() {

        switch (layoutMode) {

            case 1:
                cachedSize = singleSize;
                break;

            case 2:
                cachedSize = doubleSize;
                break;

            case 3:
                cachedSize = tripleSize;
                break;

            case 5:
                cachedSize = compactSize;
                break;

            default:
                cachedSize = tripleSize;
                break;

        }

        return cachedSize;
    }

}
