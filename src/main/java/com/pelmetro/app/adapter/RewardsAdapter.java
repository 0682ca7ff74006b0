/*
 * A plain BaseAdapter over a list of Entity_Record.RewardsValues that shows each record's end
 * time, remark and score. getCount and getItem read straight from the list, and getItemId returns
 * the position itself. getView keeps the row's views in a RewardsViewHolder stored as the tag, and
 * hides the top divider on the first row. The list passed in is kept by reference and must be
 * non-null, because getCount calls size() on it.
 */
package com.pelmetro.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelmetro.app.R;
import com.pelmetro.app.entity.Entity_Record;

import java.util.List;

/**
 * 积分revadapter
 */
public class RewardsAdapter extends BaseAdapter{
    private Context context;
    private List<Entity_Record.RewardsValues> rewards;
    private Entity_Record.RewardsValues currentReward;


    public RewardsAdapter(Context context, List<Entity_Record.RewardsValues> rewards) {
        super();
        this.context = context;
        this.rewards = rewards;
    }

    @Override
    public int getCount() {
        return rewards.size();
    }

    @Override
    public Object getItem(int position) {
        return rewards.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The size check skips the lookup on an empty list. currentReward then keeps whatever it
        // held from the previous call.
        if (rewards.size() != 0) {
            currentReward = rewards.get(position);
        }

        // Only null is checked, not the tag, so any view passed in must have come from this
        // adapter with a holder already set.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_rewardsrecord, null);
            holder = new RewardsViewHolder();
            holder.dateView = (TextView) convertView.findViewById(R.id.tv_item_rewardsrecord_data);
            holder.contentView = (TextView) convertView.findViewById(R.id.tv_act_rewardsrecord_context);
            holder.countView = (TextView) convertView.findViewById(R.id.tv_item_rewardsrecord_count);

            View line_rew = convertView.findViewById(R.id.v_line_rew);
            // The top divider is hidden for position 0; recycled rows have it set again below.
            if (position == 0)line_rew.setVisibility(View.INVISIBLE);
            else line_rew.setVisibility(View.VISIBLE);


            convertView.setTag(holder);
        } else {

            holder = (RewardsViewHolder) convertView.getTag();
            convertView.findViewById(R.id.v_line_rew).setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
        }


        if (currentReward != null) {
            // 数据
            String date = currentReward.getEndTime();
            String content = currentReward.getRemark();
            int count = currentReward.getScore();

            holder.dateView.setText(date);
            holder.contentView.setText(content);
            // The score is shown after a plus sign and a space; for example, a score of 20 shows
            // as "+ 20".
            holder.countView.setText("+ " + count);
        }
        return convertView;
    }
    /**
     * Shared across getView calls, and reassigned in each call before its views are used.
     */
    RewardsViewHolder holder = null;
    static class RewardsViewHolder {
        TextView dateView;
        TextView contentView;
        TextView countView;
    }
}
