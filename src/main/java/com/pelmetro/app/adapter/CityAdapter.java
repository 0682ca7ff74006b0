/*
 * Lists City names and colours the one whose id equals selectedCityId with the active title
 * colour; the rest get the normal title colour. setSelectedCityId stores the id and calls
 * notifyDataSetChanged so that visible rows rebind with the new colours. When showMore is set,
 * getCount reports one more row than the data holds, and the last row's text is replaced by "更多"
 * after binding. Binding errors are caught and printed, and the row is still returned.
 */
package com.pelmetro.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelmetro.app.R;
import com.pelmetro.app.base.BaseListAdapter;
import com.pelmetro.app.entity.City;

/**
 * 城市适配器
 */
public class CityAdapter extends BaseListAdapter<City> {

    private Context context;
    private boolean showMore;
    /**
     * This is 0 until setSelectedCityId is called, so until then only a city whose id is 0
     * matches.
     */
    private long selectedCityId;

    public CityAdapter(Context context, boolean showMore) {
        this.context = context;
        this.showMore = showMore;
    }

    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        CityHolder holder;
        if (convertView == null || convertView.getTag() == null) {
            View layout = getLayoutInflater(parent.getContext()).inflate(R.layout.item_hot_city, null);
            holder = new CityHolder();
            holder.nameView = (TextView) findView(layout, R.id.city_name);
            convertView = layout;
            convertView.setTag(holder);
        } else {
            holder = (CityHolder) convertView.getTag();
        }

        try {
            City city = getItemAt(position);
            holder.nameView.setText(city.getName());
            // The colour is set on both branches because a recycled row may still carry the active
            // colour from an earlier selected city.
            if (city.getId() == selectedCityId) {
                holder.nameView.setTextColor(context.getResources().getColor(R.color.text_title_active));
            } else {
                holder.nameView.setTextColor(context.getResources().getColor(R.color.text_title));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This runs outside the try, so the label is applied even if binding that position threw.
        // For example, with 5 cities and showMore set, getCount is 6 and position 5 shows "更多".
        if(showMore && position == getCount() - 1) {
            holder.nameView.setText("更多");
        }
        return convertView;
    }

    public void setSelectedCityId(long selectedCityId) {
        this.selectedCityId = selectedCityId;
        notifyDataSetChanged();
    }

    @Override
    protected boolean isLoadMoreEnabled() {
        return false;
    }

    // showMore 时末尾多出一项“更多”
    @Override
    public int getCount() {
        return showMore ? super.getCount() + 1 : super.getCount();
    }

    static class CityHolder {
        TextView nameView;
    }
}
