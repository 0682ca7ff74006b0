/*
 * Shows Destination names in single-text rows and, when built with loadMore set to true, adds one
 * extra trailing row labelled "更多". getCount adds one to the base count in that mode, so the last
 * position has no backing item. getItemView still tries to fetch an item there; the null check and
 * the catch absorb that fetch, and the label is then written after the try. isLoadMoreEnabled
 * still returns false, independent of the loadMore flag.
 */
package com.pelmetro.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelmetro.app.R;
import com.pelmetro.app.base.BaseListAdapter;
import com.pelmetro.app.entity.Destination;

public class DestinationAdapter4 extends BaseListAdapter<Destination> {
    //  目的地 分页加载的判断
    private boolean       loadMore;

    /**
     * The context argument is not kept; only the loadMore flag is stored.
     */
    public DestinationAdapter4(Context context, boolean loadMore) {
        this.loadMore = loadMore;
    }

    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        DestinationHolder holder;
        if ((convertView == null) || (convertView.getTag() == null)) {
            convertView = getLayoutInflater(parent.getContext())
                                  .inflate(R.layout.item_destination_city, null);
            holder = new DestinationHolder();
            holder.name = (TextView) findView(convertView, R.id.city_name);
            convertView.setTag(holder);
        } else {
            holder = (DestinationHolder) convertView.getTag();
        }
        try {
            final Destination destination = getItemAt(position);
            if (destination != null) {
                holder.name.setText(destination.getName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This runs after the try block, so the label is applied even when fetching the extra
        // position failed. With 3 destinations, getCount is 4 and position 3 shows "更多".
        if (loadMore && position == getCount() - 1) {
            holder.name.setText("更多");
        }
        return convertView;
    }

    @Override
    protected boolean isLoadMoreEnabled() {
        return false;
    }


    @Override
    public int getCount() {
        // With loadMore true, 5 items in the base adapter report 6 rows; with false the base count
        // is returned unchanged.
        return loadMore ? super.getCount() + 1 : super.getCount();
    }


    static class DestinationHolder {
        TextView name;
    }
}
