/*
 * Shows SubjectItems entries as list rows from item_subjectitems, each with a cover, a title and a
 * description, and reports itself not selectable to BaseListAdapter. A SubjectItemsViewHolder kept
 * as the convertView's tag lets reused rows skip view lookups. Each bind logs the item, and any
 * exception while filling the row is printed instead of thrown.
 */
package com.pelmetro.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelmetro.app.R;
import com.pelmetro.app.base.BaseListAdapter;
import com.pelmetro.app.entity.SubjectItems;
import com.pelmetro.app.utils.LogUtils;
import com.pelmetro.app.widget.WDImageView;

public class SubjectItemsAdapter extends BaseListAdapter<SubjectItems> {

    private Context context;

    public SubjectItemsAdapter(Context context)
    {
        this.context = context;
    }

    @Override
    protected boolean isSelectable()
    {
        return false;
    }

    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent)
    {
        SubjectItemsViewHolder holder = null;
        // A row is inflated when there is no convertView or it has no tag, so only tagged views
        // are cast to the holder.
        if (convertView == null || convertView.getTag() == null)
        {
            convertView = getLayoutInflater(parent.getContext()).inflate(R.layout.item_subjectitems, null);
            holder = new SubjectItemsViewHolder();
            holder.coverView = (WDImageView) findView(convertView, R.id.iv_subjectitems);
            holder.titleView = (TextView) findView(convertView, R.id.tv_title);
            holder.descView = (TextView) findView(convertView, R.id.tv_desc);
            convertView.setTag(holder);
        }
        else
        {
            holder = (SubjectItemsViewHolder) convertView.getTag();
        }
        // Binding errors are printed and the partly filled row is still returned.
        try
        {
            SubjectItems item = getItemAt(position);

            // item.toString() is logged on every bind; a null item throws here and is caught
            // below.
            LogUtils.logInfo("subjectitme",item.toString());
            holder.titleView.setText(item.getTitle());
            holder.descView.setText(item.getDes());
            loadImage(holder.coverView, item.getCover());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return convertView;
    }

    static class SubjectItemsViewHolder {
        WDImageView coverView;
        TextView titleView;
        TextView descView;
    }
}
