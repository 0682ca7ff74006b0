/*
 * Lists city search results as single text rows showing each city's name, using the layout from
 * getLayoutId and filling it in bindView.
 */
package com.pelmetro.app.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.pelmetro.app.R;
import com.pelmetro.app.base.BaseListAdapter2;
import com.pelmetro.app.entity.City;

import java.util.List;

public class CitySearchAdapter extends BaseListAdapter2<City> {
    public CitySearchAdapter(Context context, List<City> list) {
        super(context, list);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_city_search;
    }

    @Override
    public void bindView(View view, int position) {
        // Only the name is bound; none of the city's other fields are shown.
        TextView text = (TextView) findView(view, R.id.tv_name);
        City city = getItem(position);
        text.setText(city.getName());
    }
}
