/*
 * Binds Travels items through BaseListAdapter2 by supplying the layout id and a bindView method.
 * bindView looks up the views on each call, loads the logo image as the cover and sets the title.
 * The layout's bottom divider is hidden on every row.
 */
package com.pelmetro.app.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.pelmetro.app.R;
import com.pelmetro.app.base.BaseListAdapter2;
import com.pelmetro.app.entity.Travels;
import com.pelmetro.app.widget.WDImageView;

import java.util.List;

/**
 * 活动关联的游记 adapter
 */
public class TravelsAdapter extends BaseListAdapter2<Travels> {
    public TravelsAdapter(Context context, List<Travels> list) {
        super(context, list);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_event_travels;
    }

    @Override
    public void bindView(View contentView, int position) {

        WDImageView iv_event_travels_cover  = (WDImageView) findView(contentView,R.id.iv_cover);
        TextView tv_event_travels_name = (TextView) findView(contentView,R.id.tv_name);
        View bottomline = findView(contentView, R.id.bottom_line);
        Travels travels = getItem(position);

        loadImage(iv_event_travels_cover, travels.getLogo());
        tv_event_travels_name.setText(travels.getTitle());

        // Hidden whatever the position, so no row in this list shows the divider.
        bottomline.setVisibility(View.GONE);

    }
}
