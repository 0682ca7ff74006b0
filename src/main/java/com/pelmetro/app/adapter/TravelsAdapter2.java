/*
 * Binds travel notes into list rows. getItemView reuses or inflates an item_guide_travels_list row
 * tagged with a ViewHolder. It then loads the logo as the cover and sets the title and a
 * view-count label from the Travels at that position. A binding error is printed and the row is
 * returned as it stands.
 */
package com.pelmetro.app.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelmetro.app.R;
import com.pelmetro.app.base.BaseListAdapter;
import com.pelmetro.app.entity.Travels;
import com.pelmetro.app.widget.WDImageView;

public class TravelsAdapter2 extends BaseListAdapter<Travels> {

    static class ViewHolder {
        WDImageView cover;

        TextView nameText;

        TextView countText;
    }

    private Context context;

    public TravelsAdapter2(Context context) {
        this.context = context;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        // A row is reused only when it carries a holder tag; otherwise a new row is inflated and
        // tagged, which keeps the cast valid.
        if ((convertView != null) && (convertView.getTag() != null)) {

            viewHolder = (ViewHolder) convertView.getTag();

        } else {

            convertView = getLayoutInflater(parent.getContext()).inflate(R.layout.item_guide_travels_list, null);

            viewHolder = new ViewHolder();

            viewHolder.cover = (WDImageView) findView(convertView, R.id.iv_cover);
            viewHolder.nameText = (TextView) findView(convertView, R.id.tv_name);
            viewHolder.countText = (TextView) findView(convertView, R.id.tv_count);

            convertView.setTag(viewHolder);
        }

        try {
            Travels f = getItemAt(position);

            loadImage(viewHolder.cover, f.getLogo());

            viewHolder.nameText.setText(f.getTitle());

            // The count follows a fixed label and a space.
            viewHolder.countText.setText("浏览 " + f.getViewCount());

        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }
}
