/*
 * Shows feed topics as cards with a cover image, the topic name wrapped in '#' marks and a
 * participant count. Positions are read from the adapter's own topics reference, which is the same
 * list given to setData. A row is inflated from item_alltopic only when no view is recycled, and
 * its holder is kept in the tag. Binding has no try, so an exception from a topic or the image
 * load reaches the list.
 */
package com.pelmetro.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelmetro.app.R;
import com.pelmetro.app.base.BaseListAdapter;
import com.pelmetro.app.entity.FeedTopic;
import com.pelmetro.app.utils.LayoutUtils;
import com.pelmetro.app.widget.WDImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态主题适配器
 */
public class TopicAdapter extends BaseListAdapter<FeedTopic> {

    private ArrayList<FeedTopic> topics;
    private Context context;

    /**
     * items must be an ArrayList or the cast throws ClassCastException. The same list goes to the
     * base adapter and is read directly in getItemView, so both see the same contents.
     */
    public TopicAdapter(List<FeedTopic> items, Context c) {
        this.topics = (ArrayList<FeedTopic>) items;
        context = c;
        setData(topics);
    }

    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        TopicHolder holder;
        if (convertView == null) {
            holder = new TopicHolder();
            convertView = getLayoutInflater(parent.getContext()).
                    inflate(R.layout.item_alltopic, null);
            holder.coverView = (WDImageView) convertView.findViewById(R.id.wi_bg);
            // 调整图片高度
            holder.coverView = LayoutUtils.setAspectRatioLayout(holder.coverView, 0, 2, 0.62);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.userCountView = (TextView) convertView.findViewById(R.id.tv_usercount);
            convertView.setTag(holder);
        } else {
            holder = (TopicHolder) convertView.getTag();
        }
        FeedTopic topic = topics.get(position);
        // For example, a topic named "旅行" is shown as "#旅行#", and a user count of 25 as "25人参加".
        holder.nameView.setText("#" + topic.getName() + "#");
        holder.userCountView.setText(topic.getUserCount() + "人参加");
        loadImage(holder.coverView, topic.getCover());

        return convertView;
    }

    /**
     * This is an inner class, not a static one, so each holder keeps a reference to its enclosing
     * adapter.
     */
    class TopicHolder {
        WDImageView coverView;
        TextView nameView;
        TextView userCountView;
    }
}
