/*
 * Binds Destination items through BaseListAdapter2 by overriding getLayoutId and bindView.
 * bindView looks up the views on every call, resizes the cover with
 * LayoutUtils.setAspectRatioLayout, then loads the cover image and sets the name.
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

public class HotDestinationAdapter extends BaseListAdapter2<Destination> {
    private Context context;
    public HotDestinationAdapter(Context context, List<Destination> list) {
        super(context, list);
        this.context = context;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_hot_destination;
    }

    @Override
    public void bindView(View convertView , int position) {

        // The resize runs on every bind, not once per inflation, and the image is loaded into the
        // view that LayoutUtils returns.
        WDImageView iv_cover = LayoutUtils.setAspectRatioLayout((WDImageView) findView(convertView,R.id.tv_city_cover), 20, 1, 0.3676);
        TextView tv_name = (TextView) findView(convertView,R.id.tv_name);
        Destination destination = getItem(position);
        loadImage(iv_cover, destination.getCoverImg());
        tv_name.setText(destination.getName());
    }
}
