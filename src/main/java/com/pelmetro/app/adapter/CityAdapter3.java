/*
 * Binds a list of City entities to rows showing a cover image, the city name and the full code.
 * getItemView reuses a recycled row only when it carries a holder tag; otherwise it inflates a new
 * row and caches its child views in a CityHolder for later reuse. isLoadMoreEnabled returns false
 * for this list.
 */
package com.pelmetro.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelmetro.app.R;
import com.pelmetro.app.base.BaseListAdapter;
import com.pelmetro.app.entity.City;
import com.pelmetro.app.widget.WDImageView;

public class CityAdapter3 extends BaseListAdapter<City> {

    private Context context;

    public CityAdapter3(Context context) {
        this.context = context;
    }

    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        CityHolder holder;
        // A recycled row without a tag is handled the same as no row, so the cast in the else
        // branch only runs on views that were given a holder.
        if ((convertView == null) || (convertView.getTag() == null)) {
            convertView = getLayoutInflater(parent.getContext())
                                  .inflate(R.layout.item_destination_cities, null);
            holder = new CityHolder();
            holder.cover = (WDImageView) findView(convertView, R.id.tv_city_cover);
            holder.name = (TextView) findView(convertView, R.id.tv_name);
            holder.enName = (TextView) findView(convertView, R.id.tv_enname);
            convertView.setTag(holder);
        } else {
            holder = (CityHolder) convertView.getTag();
        }
        // If fetching or binding throws, the stack trace is printed and the row is returned as it
        // is, so a recycled row can still show text or an image from its previous item.
        try {
            final City city = getItemAt(position);
            holder.name.setText(city.getName());
            // The enName view is filled from getFullCode, not from a name field.
            holder.enName.setText(city.getFullCode());
            loadImage(holder.cover, city.getCoverImg());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    @Override
    protected boolean isLoadMoreEnabled() {
        return false;
    }

    static class CityHolder {
        TextView  name;
        TextView  enName;
        WDImageView cover;
    }
}
