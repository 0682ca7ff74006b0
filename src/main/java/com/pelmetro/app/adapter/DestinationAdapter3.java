/*
 * Shows city destinations as rows with a cover image and a name, sizing the image through
 * LayoutUtils with the same arguments CityDetailRecNavAdapter uses before loading it.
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

public class DestinationAdapter3 extends BaseListAdapter2<Destination> {

    public DestinationAdapter3(Context context, List<Destination> list) {
        super(context, list);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_city_detail_destination;
    }

    @Override
    public void bindView(View view, int position) {
        WDImageView icon = LayoutUtils.setAspectRatioLayout((WDImageView) findView(view, R.id.iv_recnav), 27, 2, 0.539);
        TextView title = (TextView) findView(view, R.id.tv_name);

        Destination destination = getItem(position);
        // Errors from image loading or from the destination's fields are printed; if loading
        // fails, the title is left unset for that bind.
        try {
            loadImage(icon, destination.getCoverImg());
            title.setText(destination.getName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
