/*
 * Binds DestinationColumn entries to rows that show a cover image and a title. getItemView
 * inflates the row layout once, caches the cover and title views in a DestinationColumnHolder
 * stored as the view tag, and on later calls reuses the holder from recycled rows. Any exception
 * during binding is printed and the row is returned with its previous contents.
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
import com.pelmetro.app.entity.DestinationColumn;
import com.pelmetro.app.widget.WDImageView;

public class DestinationColumnAdapter extends BaseListAdapter<DestinationColumn> {

    private Context context;

    public DestinationColumnAdapter(Context context) {
        this.context = context;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        DestinationColumnHolder holder;
        // Rows without a tag are inflated fresh, so only views that already hold a
        // DestinationColumnHolder reach the cast in the else branch.
        if ((convertView == null) || (convertView.getTag() == null)) {
            convertView = getLayoutInflater(parent.getContext())
                                  .inflate(R.layout.item_destination_column, null);
            holder = new DestinationColumnHolder();
            holder.cover = (WDImageView) findView(convertView, R.id.tv_city_cover);
            holder.name = (TextView) findView(convertView, R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (DestinationColumnHolder) convertView.getTag();
        }
        // The image is requested before the title is set, so a failure in loadImage also leaves
        // the title from the row's previous use.
        try {
            final DestinationColumn column = getItemAt(position);
            loadImage(holder.cover, column.getImage());
            holder.name.setText(column.getTitle());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    static class DestinationColumnHolder {
        WDImageView cover;
        TextView    name;
    }
}
