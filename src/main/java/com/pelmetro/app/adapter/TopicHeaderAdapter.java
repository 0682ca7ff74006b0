/*
 * Supplies a sticky-header list of topics in which each topic's isHot value is its header id, so
 * consecutive topics with the same value share one header, labelled hot for 1 and latest for any
 * other value. Rows show the topic name between # marks with a divider, except the row at index
 * normalCount - 1. normalCount is the number of isHot == 0 topics, counted once in the
 * constructor. The list is kept by reference, so later changes to it are not reflected in
 * normalCount.
 */
package com.pelmetro.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmetro.app.R;
import com.pelmetro.app.entity.FeedTopic;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * 热榜adapter
 */
public class TopicHeaderAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    private List<FeedTopic> topics;
    private LayoutInflater inflater;
    private final int normalCount;

    public TopicHeaderAdapter(Context context, List<FeedTopic> topics) {
        inflater = LayoutInflater.from(context);
        this.topics = topics;
        // topics must be non-null here, since the count iterates it directly.
        normalCount = countNormalTopics(this.topics);
    }

    /**
     * 查找最新话题的数据个数
     */
    private int countNormalTopics(List<FeedTopic> topics) {
        int count = 0;
        for (FeedTopic topic : topics) {
            if (topic.getIsHot() == 0) {
                count++;
            }
        }
        return count;
    }

    @Override
    public long getHeaderId(int position) {
        // The sticky header library groups adjacent rows by this id, so hot and non-hot topics
        // must be contiguous to get one header each.
        return this.topics.get(position).getIsHot();
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = inflater.inflate(R.layout.item_hotlist_header, parent, false);
            holder.titleText = (TextView) convertView.findViewById(R.id.header_text);// header标头
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        // header text depends on whether the topic is hot
        if (this.topics.get(position).getIsHot() == 1) {
            holder.titleText.setText("热门话题");
        } else {
            holder.titleText.setText("最新话题");
        }
        return convertView;
    }

    @Override
    public int getCount() {
        return this.topics.size();
    }

    @Override
    public Object getItem(int position) {
        return this.topics.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NormalHeaderViewHolder holder;
        if (convertView == null) {
            holder = new NormalHeaderViewHolder();
            convertView = inflater.inflate(R.layout.item_hotlist_header_nomal, parent, false);
            holder.titleText = (TextView) convertView.findViewById(R.id.header_text);
            holder.dividerLine = (ImageView) convertView.findViewById(R.id.line);

            convertView.setTag(holder);
        } else {
            holder = (NormalHeaderViewHolder) convertView.getTag();
        }

        // hide divider line for the item at index normalCount - 1
        if (position == (normalCount - 1)) {
            holder.dividerLine.setVisibility(View.GONE);
        } else {
            holder.dividerLine.setVisibility(View.VISIBLE);
        }

        //set topic title
        holder.titleText.setText("#" + this.topics.get(position).getName() + "#");

        return convertView;
    }

    private class HeaderViewHolder {
        TextView titleText;
    }

    private class NormalHeaderViewHolder {
        TextView titleText;
        ImageView dividerLine;
    }
}
