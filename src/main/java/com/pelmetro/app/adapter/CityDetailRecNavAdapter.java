/*
 * Shows a fixed four-entry navigation list for a city page. Each row takes its number from the
 * item, while its title, subtitle and number label are constant strings chosen by position, so the
 * items must arrive in the order that positions 0 to 3 expect.
 */
package com.pelmetro.app.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmetro.app.R;
import com.pelmetro.app.base.BaseListAdapter2;
import com.pelmetro.app.entity.CityDetailRecNav;
import com.pelmetro.app.utils.LayoutUtils;

import java.util.List;

public class CityDetailRecNavAdapter extends BaseListAdapter2<CityDetailRecNav> {

    public CityDetailRecNavAdapter(Context context, List<CityDetailRecNav> list) {
        super(context, list);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_city_detail_recnav;
    }

    @Override
    public void bindView(View view, int position) {
        // The image is resized through LayoutUtils on every bind, recycled rows included.
        LayoutUtils.setAspectRatioLayout((ImageView) findView(view, R.id.iv_recnav), 27, 2, 0.539);
        TextView subtitle = (TextView) findView(view, R.id.tv_subtitle);
        TextView title = (TextView) findView(view, R.id.tv_title);
        TextView numdes = (TextView) findView(view, R.id.tv_num_des);
        TextView number = (TextView) findView(view, R.id.tv_number);

        CityDetailRecNav recNav = getItem(position);
        number.setText(recNav.getNum());

        // Positions above 3 match no case and keep whatever texts the layout or a recycled row
        // already held; only the number is updated for them.
        switch (position) {
            case 0:
                title.setText("查看攻略");
                subtitle.setText("出行前必读");
                numdes.setText("本离线");
                break;
            case 1:
                title.setText("相关游记");
                subtitle.setText("自驾真实体验");
                numdes.setText("篇精品");
                break;
            case 2:
                title.setText("车友会");
                subtitle.setText("当地自驾车友会");
                numdes.setText("个车友会");
                break;
            case 3:
                title.setText("特价");
                subtitle.setText("自驾途中优惠信息");
                numdes.setText("篇精品");
                break;
        }
    }
}
