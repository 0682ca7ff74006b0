/*
 * Lists TaskInfo rules, showing the short description in the name view and the full description in
 * the score view. A row is inflated from inc_item_level_rule only when no view is recycled. The
 * holder finds both TextViews in its constructor and is kept in the tag. Load-more is turned off.
 */
package com.pelmetro.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelmetro.app.R;
import com.pelmetro.app.base.BaseListAdapter;
import com.pelmetro.app.entity.TaskInfo;

public class LevelRuleAdapter extends BaseListAdapter<TaskInfo> {

    private Context context;

    public LevelRuleAdapter(Context context) {
        this.context = context;
    }

    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        LevelRuleHolder holder;
        // Any recycled view is assumed to carry a LevelRuleHolder tag, which holds because every
        // view created here gets one.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.inc_item_level_rule, null);
            holder = new LevelRuleHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (LevelRuleHolder) convertView.getTag();
        }
        // No try surrounds binding here, so an exception from getItemAt, or a null info,
        // propagates to the list.
        TaskInfo info = getItemAt(position);
        holder.nameView.setText(info.getShortDesc());
        holder.scoreView.setText(info.getDesc());
        return convertView;
    }

    @Override
    protected boolean isLoadMoreEnabled() {
        return false;
    }

    static class LevelRuleHolder {
        TextView nameView;
        TextView scoreView;

        public LevelRuleHolder(View view) {
            nameView = (TextView) view.findViewById(R.id.tv_name);
            scoreView = (TextView) view.findViewById(R.id.tv_score);
        }
    }
}
