/*
 * Renders destination entries through BaseListAdapter2. getLayoutId names the
 * item_destination_strategy row layout, and bindView fills an already inflated row for the given
 * position with the cover, name, short description and travel-note count. The data list is passed
 * in through the constructor.
 */
package com.pelmetro.app.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.pelmetro.app.R;
import com.pelmetro.app.base.BaseListAdapter2;
import com.pelmetro.app.entity.Destination;
import com.pelmetro.app.utils.LayoutUtils;
import com.pelmetro.app.widget.WDImageView;

import java.util.List;

public class DestinationAdapter2 extends BaseListAdapter2<Destination> {
    public DestinationAdapter2(Context context, List<Destination> data) {
        super(context, data);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_destination_strategy;
    }

    @Override
    public void bindView(View v, int position) {
        // Views are looked up on every bind, with no holder. The cover is first given an
        // aspect-ratio layout by LayoutUtils with the arguments 26, 2 and 1.15, and its image
        // loads after that.
        WDImageView cover = LayoutUtils.setAspectRatioLayout((WDImageView) findView(v, R.id.iv_cover), 26, 2, 1.15);
        TextView name = (TextView) findView(v, R.id.tv_name);
        TextView des = (TextView) findView(v, R.id.tv_des);
        TextView num = (TextView) findView(v, R.id.tv_num);

        Destination destination = getItem(position);
        loadImage(cover, destination.getCoverImg());
        name.setText(destination.getName());
        des.setText(destination.getShortDes());
        // The count is appended after a fixed label and a space, so a count of 12 shows the label
        // followed by 12.
        num.setText("游记 " + destination.getTravelsNum());
    }
}
