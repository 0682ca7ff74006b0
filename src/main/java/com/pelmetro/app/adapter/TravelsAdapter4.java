/*
 * Shows each Travels item as a row with a cover image loaded from its logo and its title. When a
 * row is first inflated, LayoutUtils.setAspectRatioLayout sizes the cover image and the divider
 * view gets the same height. That sizing is done once per inflated view and carries over to
 * recycled rows, which only rebind the image and title.
 */
package com.pelmetro.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelmetro.app.R;
import com.pelmetro.app.base.BaseListAdapter;
import com.pelmetro.app.entity.Travels;
import com.pelmetro.app.utils.LayoutUtils;
import com.pelmetro.app.widget.WDImageView;

//足迹列表适配器
public class TravelsAdapter4 extends BaseListAdapter<Travels> {

    private Context context;

    public TravelsAdapter4(Context context) {
        this.context = context;
    }

    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        TravelsHolder holder;
        if (convertView == null || convertView.getTag() == null) {
            convertView = getLayoutInflater(context).inflate(R.layout.item_my_travels, null);
            holder = new TravelsHolder();
            holder.coverImage = (WDImageView) findView(convertView, R.id.iv_travels);
            holder.dividerView = (TextView) findView(convertView, R.id.shuxian);
            // The returned view replaces the looked-up one in the holder. Its layout height is
            // read right after and copied to the divider, so the two stay the same height.
            holder.coverImage = LayoutUtils.setAspectRatioLayout(holder.coverImage, 20, 1, 0.5493);
            int imageHeight = holder.coverImage.getLayoutParams().height;

            ViewGroup.LayoutParams layoutParams = holder.dividerView.getLayoutParams();
            layoutParams.height = imageHeight;
            holder.dividerView.setLayoutParams(layoutParams);

            holder.titleView = (TextView) findView(convertView, R.id.tv_title);
            convertView.setTag(holder);
        } else {
            holder = (TravelsHolder) convertView.getTag();
        }
        try {
            // 绑定数据
            Travels travel = getItemAt(position);
            // Only the image and the title are rebound; the sizing set at inflation is kept.
            loadImage(holder.coverImage, travel.getLogo());
            holder.titleView.setText(travel.getTitle());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    static class TravelsHolder {
        WDImageView coverImage;
        TextView titleView;
        TextView dividerView;
    }
}
