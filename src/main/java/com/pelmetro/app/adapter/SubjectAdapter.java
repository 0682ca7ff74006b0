/*
 * Shows Subject entries as list rows from item_subjects, each with a cover image, a title and a
 * sub name. A SubjectViewHolder is stored as the convertView's tag, so a reused row skips the view
 * lookups. Any exception thrown while filling a row is printed, and the row is returned as far as
 * it got.
 */
package com.pelmetro.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelmetro.app.R;
import com.pelmetro.app.base.BaseListAdapter;
import com.pelmetro.app.entity.Subject;
import com.pelmetro.app.widget.WDImageView;

public class SubjectAdapter extends BaseListAdapter<Subject> {
    private Context context;

    public SubjectAdapter(Context context)
    {
        this.context = context;
    }

    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent)
    {
        SubjectViewHolder holder = null;
        // A row is inflated when there is no convertView or it carries no tag, so only views that
        // hold a SubjectViewHolder are cast.
        if (convertView == null || convertView.getTag() == null)
        {
            convertView = getLayoutInflater(parent.getContext()).inflate(R.layout.item_subjects, null);
            holder = new SubjectViewHolder();
            holder.coverView = (WDImageView) findView(convertView, R.id.iv_subject);
            holder.titleView = (TextView) findView(convertView, R.id.tv_title);
            holder.subNameView = (TextView) findView(convertView, R.id.tv_subname);
            convertView.setTag(holder);
        }
        else
        {
            holder = (SubjectViewHolder) convertView.getTag();
        }

        // An exception from any binding step, such as a null item, is printed rather than thrown,
        // and the row keeps whatever values were set before it.
        try
        {
            Subject subject = getItemAt(position);
            holder.titleView.setText(subject.getTitle());
            holder.subNameView.setText(subject.getSubName());
            loadImage(holder.coverView, subject.getCoverImg());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return convertView;
    }


    static class SubjectViewHolder {
        WDImageView coverView;
        TextView titleView;
        TextView subNameView;
    }
}
