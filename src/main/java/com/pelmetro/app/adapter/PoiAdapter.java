/*
 * Lists AMap PoiItem search results as rows with a title and an address made of the city and the
 * snippet, and colours the current keyword red in the title. The keyword comes from setKeyword and
 * is read at bind time, so without a notifyDataSetChanged a change shows only on rows bound later.
 * Rows are inflated from item_landmark when no view is recycled and reuse a holder kept in the
 * tag. A null item is skipped, so the recycled row keeps its old text, and binding exceptions are
 * printed.
 */
package com.pelmetro.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.pelmetro.app.R;
import com.pelmetro.app.base.BaseListAdapter;
import com.pelmetro.app.utils.StringUtils;

/**
 * 高德POI地点适配器
 */
public class PoiAdapter extends BaseListAdapter<PoiItem> {

    private Context context;
    private String keyword;

    public PoiAdapter(Context context) {
        this.context = context;
    }

    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        PoiHolder holder;
        if (convertView == null) {
            holder = new PoiHolder();
            convertView = View.inflate(context, R.layout.item_landmark, null);
            holder.titleView = (TextView) findView(convertView, R.id.tv_name);
            holder.addressView = (TextView) findView(convertView, R.id.tv_address);
            convertView.setTag(holder);
        } else {
            holder = (PoiHolder) convertView.getTag();
        }

        try {
            PoiItem poiItem = getItemAt(position);
            if (poiItem != null) {
                String title = poiItem.getTitle();
                // 标题中的关键字标红
                if (keyword != null && !StringUtils.isBlank(keyword) && title.contains(keyword)) {
                    SpannableStringBuilder builder = new SpannableStringBuilder(title);
                    ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
                    // Only the first match is coloured. For example, title "北京站南广场" with keyword
                    // "南广场" gives start 3 and end 3+3=6, so characters 3 to 5 turn red.
                    int start = title.indexOf(keyword);
                    int end = title.indexOf(keyword.trim()) + keyword.length();
                    // With SPAN_EXCLUSIVE_INCLUSIVE, text inserted right after the span would also
                    // be red, but this builder is not edited after the span is set.
                    builder.setSpan(redSpan, start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    holder.titleView.setText(builder);
                } else {
                    holder.titleView.setText(title);
                }
                // The two parts are joined without a separator; for example, city "北京市" and
                // snippet "朝阳区" give "北京市朝阳区".
                holder.addressView.setText(poiItem.getCityName() + poiItem.getSnippet());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    static class PoiHolder {
        TextView titleView;
        TextView addressView;
    }
}
