/*
 * Shows special-sale items with a cover image, degree, struck-through earlier price, current price
 * and name, using a holder stored as the row tag. The strike-through is applied on each bind, and
 * binding errors are printed without stopping the row from being returned.
 */
package com.pelmetro.app.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelmetro.app.R;
import com.pelmetro.app.base.BaseListAdapter;
import com.pelmetro.app.entity.SpecialSale;
import com.pelmetro.app.widget.WDImageView;

public class SpecialSaleAdapter extends BaseListAdapter<SpecialSale> {
    private Context context;

    public SpecialSaleAdapter(Context context) {
        this.context = context;
    }

    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        SpecialSaleViewHolder holder;
        if (convertView == null || convertView.getTag() == null) {
            convertView = getLayoutInflater(parent.getContext()).inflate(R.layout.item_equipment_list, null);
            holder = new SpecialSaleViewHolder();
            holder.cover = (WDImageView) findView(convertView, R.id.iv_cover);
            holder.degree = (TextView) findView(convertView, R.id.tv_degree);
            holder.preprice = (TextView) findView(convertView, R.id.tv_preprice);
            holder.price = (TextView) findView(convertView, R.id.tv_price);
            holder.name = (TextView) findView(convertView, R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (SpecialSaleViewHolder) convertView.getTag();
        }
        try {
            // The paint flag is set before the item is read, so even a row whose item fails to
            // bind draws the earlier price struck through.
            holder.preprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            SpecialSale sale = getItemAt(position);
            // Concatenating with an empty string passes the degree to setText as a String,
            // whatever its type.
            holder.degree.setText(sale.getDegree() + "");
            // The price is shown after a full-width yuan sign; for example, 99 displays as ￥99.
            holder.price.setText("￥" + sale.getUnitPrice());
            holder.name.setText(sale.getName());
            loadImage(holder.cover, sale.getCoverImg());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    static class SpecialSaleViewHolder {
        WDImageView cover;
        TextView degree;
        TextView preprice;
        TextView price;
        TextView name;
    }
}
