/*
 * Builds photo cells for a list or grid of feed photos, sizing each cell by the column count set
 * through setSpanCount. With one column, the cell is scaled from size data parsed out of the photo
 * URL and capped at two thirds of the single-column width; with more columns, cells are squares of
 * a precomputed width. Row views are reused through a tagged holder, and images are loaded with
 * loadImage.
 */
package com.pelmetro.app.adapter;

import android.annotation.TargetApi;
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

public class FeedPhotoAdapter2 extends BaseListAdapter<FeedPhoto> {

    /**
     * The default of 1 selects the single-column, aspect-ratio sizing path until setSpanCount
     * changes it.
     */
    private int spanCount = 1;
    private int itemSize;

    /**
     * All column widths are computed once, when the adapter is constructed.
     */
    private int singleColumnSize = LayoutUtils.calcItemWidth(90, 1);
    private int twoColumnSize = LayoutUtils.calcItemWidth(30, 2);
    private int threeColumnSize = LayoutUtils.calcItemWidth(30, 3);
    private int fiveColumnSize = LayoutUtils.calcItemWidth(44, 5);

    static class PhotoViewHolder {
        WDImageView coverView;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        PhotoViewHolder holder;
        // A recycled view without a tag is treated like a new one and inflated again.
        if (convertView == null || convertView.getTag() == null) {
            convertView = getLayoutInflater(parent.getContext()).inflate(R.layout.item_post_photo, null);
            holder = new PhotoViewHolder();
            holder.coverView = (WDImageView) findView(convertView, R.id.iv_cover);
            convertView.setTag(holder);
        } else {
            holder = (PhotoViewHolder) convertView.getTag();
        }
        // Any exception from reading the item or parsing its size skips both sizing and image
        // loading, and the view is returned as it is.
        try {
            FeedPhoto item = getItem(position);
            // 如果每行只有一个照片,尝试根据实际尺寸调整
            if (spanCount == 1) {
                // Uses the same clamping as FeedAdapter2.resizeImage: cap the width first, derive
                // the height from the rate, then cap the height and shrink the width to match.
                final int MAX_WIDTH = getItemSize() * 2 / 3;
                final int MAX_HEIGHT = getItemSize() * 2 / 3;
                Map<String, Double> res = StringUtils.parseSizeRate(item.getUrl());
                double w = res.get("w");
                double h = res.get("h");
                double rate = res.get("rate");
                if (w > MAX_WIDTH) {
                    w = MAX_WIDTH;
                } else {
                    w = (int) w;
                }
                // 尺寸按整数像素计算
                h = (int) (w * rate);
                if (h > MAX_HEIGHT) {
                    h = MAX_HEIGHT;
                    w = h / rate;
                    LayoutUtils.setLayoutSize(holder.coverView, (int) w, (int) h);
                } else {
                    LayoutUtils.setLayoutSize(holder.coverView, (int) w, (int) h);
                }
            } else {
                // In multi-column mode the URL's size data is ignored and each cell is a square.
                int itemSize = getItemSize();
                LayoutUtils.setLayoutSize(holder.coverView, itemSize, itemSize);
            }

            loadImage(holder.coverView, item.getUrl());
        } catch (Exception e) {
            // 尺寸信息缺失或解析失败时保持默认显示
        }
        return convertView;
    }

    public void setSpanCount(int spanCount) {
        this.spanCount = spanCount;
    }

    /**
     * Also stores the chosen size in itemSize as a side effect.
     */
    public int getItemSize() {
        switch (spanCount) {
            case 1:
                itemSize = singleColumnSize;
                break;
            case 2:
                itemSize = twoColumnSize;
                break;
            case 3:
                itemSize = threeColumnSize;
                break;
            case 5:
                itemSize = fiveColumnSize;
                break;
            // Any unsupported count, such as 4, falls back to the three-column width.
            default:
                itemSize = threeColumnSize;
                break;
        }
        return itemSize;
    }

    @Override
    protected boolean isLoadMoreEnabled() {
        // Returns false, so this adapter asks its base class for no load-more behaviour.
        return false;
    }

}
