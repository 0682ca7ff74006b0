/*
 * Lets the user toggle topics in a list, keeping the chosen names and ids in the two lists the
 * caller passes in, which are edited in place so the caller reads the result from them. topicNames
 * and topicIds must be parallel by index. Per-position selection lives in a SparseBooleanArray.
 * getView marks true every position whose name is already in selectedNames. Each click flips one
 * position, adds or removes its name and id, and rewrites the hint view with the chosen topics
 * highlighted after a fixed prefix.
 */
package com.pelmetro.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelmetro.app.R;
import com.pelmetro.app.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 话题选择adapter
 */
public class TopicSelectAdapter extends BaseAdapter {

    private Context context;
    private List<String> topicNames;
    private List<Long> topicIds;
    private ArrayList<String> selectedNames;//选中的话题
    private ArrayList<Long> selectedIds;
    /**
     * Checked against the current list sizes before a name or an id is added; removals are never
     * limited.
     */
    private int maxTopics = 6;
    private String topicPrefix = "你正在参与话题 ";
    private ForegroundColorSpan highlightSpan;
    private SpannableStringBuilder topicText;
    private SparseBooleanArray selectedStates = new SparseBooleanArray();
    private TextView hintView;
    private boolean selectedNow;

    /**
     * Adapter-wide reference reassigned on every getView call; click listeners use the final
     * currentHolder copy so each one keeps its own row's views.
     */
    TopicSelectViewHolder holder = null;

    public TopicSelectAdapter(Context context, List<String> topicNames, List<Long> topicIds,
                              ArrayList<String> selectedNames, ArrayList<Long> selectedIds, TextView hintView) {
        this.context = context;
        this.topicNames = topicNames;
        this.topicIds = topicIds;
        this.selectedNames = selectedNames;
        this.selectedIds = selectedIds;
        this.hintView = hintView;
    }

    /**
     * Joins the selected names as "#name#   " each, hides the hint when none are selected, and
     * ends by letting updateTopicText replace the plain text with a highlighted version.
     */
    private void updateHint() {
        String text = "";
        if (selectedNames.size() > 0) {
            for (int i = 0; i < selectedNames.size(); i++) {
                text += "#" + selectedNames.get(i) + "#   ";
            }
        }
        if (TextUtils.isEmpty(text)) {
            hintView.setVisibility(View.GONE);
        } else {
            hintView.setVisibility(View.VISIBLE);
            hintView.setText(topicPrefix + text);
        }
        updateTopicText(text);
    }

    public void setSelectedState(int pos, boolean selected) {
        selectedStates.put(pos, selected);
    }

    /**
     * The highlight starts at offset 8, the length of topicPrefix, so only the topic part is
     * coloured: selecting "A" gives a 14-character text with the span over 8 to 14.
     */
    public void updateTopicText(String topics) {
        String text = topicPrefix + topics;
        int len = text.length();
        topicText = new SpannableStringBuilder(text);
        // One span object is created lazily and reused; setting it on a new builder each time
        // moves it to the latest text.
        if (highlightSpan == null) {
            highlightSpan = new ForegroundColorSpan(Color.rgb(40, 183, 185));
        }
        if (len >= 8) {
            topicText.setSpan(highlightSpan, 8, len, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        hintView.setText(topicText);
    }

    /**
     * Positions never stored read as false, the SparseBooleanArray default.
     */
    public boolean isSelected(int pos) {
        return selectedStates.get(pos);
    }

    @Override
    public int getCount() {
        return topicNames.size() > 0 ? topicNames.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return topicNames.size() > 0 ? topicNames.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_add_topics, null);
            holder = new TopicSelectViewHolder();
            holder.titleText = (TextView) convertView.findViewById(R.id.tv_item_topics);
            convertView.setTag(holder);
        } else {
            holder = (TopicSelectViewHolder) convertView.getTag();
        }
        final TopicSelectViewHolder currentHolder = holder;

        updateHint();
        if (topicNames.size() > 0) {
            currentHolder.titleText.setText("# " + topicNames.get(position) + " #");
        }

        // Scans every name against every selected name on each row bind and only ever marks true;
        // positions become unselected only in the click handler.
        if (topicNames.size() > 0 && selectedNames.size() > 0) {
            for (int j = 0; j < topicNames.size(); j++) {
                String key = topicNames.get(j);
                for (int i = 0; i < selectedNames.size(); i++) {
                    if (key.equals(selectedNames.get(i))) {
                        setSelectedState(j, true);
                    }
                }
            }
        }

        currentHolder.titleText.setSelected(isSelected(position));
        updateHint();

        holder.titleText.setOnClickListener(new View.OnClickListener() {
            private Long topicId;
            private String topicName;

            @Override
            public void onClick(View v) {
                // The state is read at click time, not at bind time, so a tap always toggles the
                // current value.
                selectedNow = isSelected(position);
                topicId = topicIds.get(position);
                topicName = topicNames.get(position);
                if (selectedNow) {
                    currentHolder.titleText.setSelected(false);
                    setSelectedState(position, false);
                    if (selectedNames.size() > 0 && selectedNames.contains(topicName)) {
                        selectedNames.remove(topicName);
                    }
                    if (selectedIds.size() > 0 && selectedIds.contains(topicId)) {
                        selectedIds.remove(topicId);
                    }
                } else {
                    // A new name is added only while fewer than maxTopics names are selected;
                    // otherwise the view and state stay unchanged and a toast is shown.
                    if (selectedNames.size() < maxTopics) {
                        currentHolder.titleText.setSelected(true);
                        setSelectedState(position, true);
                        if (!selectedNames.contains(topicName)) {
                            selectedNames.add(topicName);
                        }
                    } else {
                        ToastUtils.showAtBottom(context, "最多只能添加五个话题！");
                    }

                    // The id is added only when the position ended up selected just above, so a
                    // rejected tap adds no id and the two lists stay in step.
                    if (isSelected(position) && selectedIds.size() < maxTopics && !selectedIds.contains(topicId)) {
                        selectedIds.add(topicId);
                    }
                }
                updateHint();
            }
        });
        return convertView;
    }

    static class TopicSelectViewHolder {
        TextView titleText;//话题标题
    }

}
