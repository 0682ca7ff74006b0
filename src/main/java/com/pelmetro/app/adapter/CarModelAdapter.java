/*
 * Shows a list of car models, one text row each, keeping each row's name view in a small holder
 * stored as the view's tag so recycled rows skip the lookup.
 */
package com.pelmetro.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelmetro.app.R;
import com.pelmetro.app.base.BaseListAdapter;
import com.pelmetro.app.entity.CarModel;

public class CarModelAdapter extends BaseListAdapter<CarModel> {
    public CarModelAdapter(Context context) {
    }

    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        CarModelViewHolder holder;
        // A view without a tag cannot supply a holder, so it is inflated fresh just like a missing
        // view; otherwise the cached holder is reused.
        if (convertView == null || convertView.getTag() == null) {
            convertView = getLayoutInflater(parent.getContext()).inflate(R.layout.item_car_model, null);
            holder = new CarModelViewHolder();
            holder.modelName = (TextView) findView(convertView, R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (CarModelViewHolder) convertView.getTag();
        }
        CarModel model = getItemAt(position);
        holder.modelName.setText(model.getModel());
        return convertView;
    }

    static class CarModelViewHolder {
        TextView modelName;
    }
}
