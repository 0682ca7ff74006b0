/*
 * Shows an alphabetised city list where one city can be marked as selected and the first city of
 * each initial letter carries a header tag. Rows come from the layout named by getLayoutId and are
 * filled in bindView. findPositionByLetter drives the header check and can also be used to jump to
 * a letter, and setSelectedId redraws the list after the marked id changes.
 */
package com.pelmetro.app.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.pelmetro.app.R;
import com.pelmetro.app.base.BaseListAdapter2;
import com.pelmetro.app.entity.City;

import java.util.List;

public class CityAdapter2 extends BaseListAdapter2<City> {
    /**
     * Id of the marked city; rows whose city id equals it get the select view and the active title
     * colour.
     */
    private long selectedId;

    public CityAdapter2(Context context, List<City> list) {
        super(context, list);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_city;
    }

    // First position whose upper-cased short code starts with the given letter, or -1
    public int findPositionByLetter(int letter) {
        int position = -1;
        for (int i = 0; i < getDataList().size(); i++) {
            City cityName = getDataList().get(i);
            if (cityName.getShortCode().toUpperCase().charAt(0) == letter) {
                position = i;
                break;
            }
        }
        return position;
    }

    public void setSelectedId(long selectedId) {
        this.selectedId = selectedId;
        notifyDataSetChanged();
    }

    @Override
    public void bindView(View view, int position) {
        TextView tag = (TextView) findView(view, R.id.tv_lv_item_tag);
        TextView name = (TextView) findView(view, R.id.tv_name);
        TextView select = (TextView) findView(view, R.id.tv_select);

        City city = getItem(position);
        name.setText(city.getName());
        if (city.getId() == selectedId) {
            select.setVisibility(View.VISIBLE);
            name.setTextColor(context.getResources().getColor(R.color.text_title_active));
        } else {
            name.setTextColor(context.getResources().getColor(R.color.text_title));
            select.setVisibility(View.GONE);
        }
        // A header shows only on the first row of its letter group. For short codes bj, bd, cd the
        // scans return 0, 0 and 2, so rows 0 and 2 get tags and row 1 does not. Each bind rescans
        // the list from the start, and an empty short code throws when its first character is
        // read.
        if (position == findPositionByLetter(city.getShortCode().toUpperCase().charAt(0))) {
            tag.setVisibility(View.VISIBLE);
            tag.setText(city.getShortCode());
        } else {
            tag.setVisibility(View.GONE);
        }
    }
}
