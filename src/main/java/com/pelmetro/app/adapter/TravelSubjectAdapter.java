/*
 * Renders each Subject as a travel-note row with a cover image, a title and a note count, and
 * reuses rows through a holder kept in the view tag. A row is inflated from
 * item_home_travels_subjects only when the recycled view is missing or has no tag; otherwise the
 * tagged holder is reused. Exceptions while binding are caught and printed, and the row is still
 * returned. Load-more is turned off.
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

/**
 * 游记专题适配器
 */
public class TravelSubjectAdapter extends BaseListAdapter<Subject> {

    private Context context;

    public TravelSubjectAdapter(Context context) {
        this.context = context;
    }

    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        TravelSubjectHolder holder;
        // A view without a tag is inflated again, so the cast in the else branch only sees views
        // tagged here.
        if (convertView == null || convertView.getTag() == null) {
            View layout = getLayoutInflater(parent.getContext())
                    .inflate(R.layout.item_home_travels_subjects, null);
            holder = new TravelSubjectHolder();
            holder.coverView = (WDImageView) findView(layout, R.id.iv_cover);
            holder.maskView = (WDImageView) findView(layout, R.id.bg_mask);
            holder.numView = (TextView) findView(layout, R.id.tv_num);
            holder.titleView = (TextView) findView(layout, R.id.tv_title);
            convertView = layout;
            convertView.setTag(holder);
        } else {
            holder = (TravelSubjectHolder) convertView.getTag();
        }

        try {
            Subject subject = getItemAt(position);
            holder.titleView.setText(subject.getTitle());
            // The count label is built by concatenation; for example, an item count of 8 gives "游记
            // 8".
            holder.numView.setText("游记 " + subject.getItemCount());
            loadImage(holder.coverView, subject.getCoverImg());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    @Override
    protected boolean isLoadMoreEnabled() {
        return false;
    }

    static class TravelSubjectHolder {
        WDImageView coverView;
        WDImageView maskView;
        TextView numView;
        TextView titleView;
    }
}
