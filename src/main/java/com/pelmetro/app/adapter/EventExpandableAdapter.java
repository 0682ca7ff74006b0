/*
 * Drives an ExpandableListView where each group is an Event and its children are that event's
 * applications, plus one extra group after the events that serves as a load-more footer. The group
 * count is events.size() + 1 when there are events. getChildrenCount gives the footer group no
 * children and gives an event with no applications one placeholder child. Child rows carry agree
 * and refuse buttons that send EventLogic action intents through App's API service, and a contact
 * button that opens PrivateMessageActivity. Callers set loadState before the list redraws so
 * getGroupView can build the footer. The expand and collapse callbacks use expandedGroup to close
 * the previously opened event.
 */
package com.pelmetro.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelmetro.app.R;
import com.pelmetro.app.dict.Dictionaries;
import com.pelmetro.app.core.App;
import com.pelmetro.app.entity.Event;
import com.pelmetro.app.entity.EventApply;
import com.pelmetro.app.logic.EventLogic;
import com.pelmetro.app.ui.user.PrivateMessageActivity;
import com.pelmetro.app.utils.NetworkUtils;
import com.pelmetro.app.utils.StringUtils;
import com.pelmetro.app.widget.WDAvatarView;

import java.util.ArrayList;
import java.util.List;

// ExpandableListView 适配器
public class EventExpandableAdapter extends BaseExpandableListAdapter {

    // 加载状态：0 无数据，1 加载中，2 没有更多，5 出错
    protected int loadState = 4;
    /**
     * String resources the footer shows while loading, when nothing more is available, and when
     * the list is empty.
     */
    protected int loadingTextRes = R.string.loading;
    protected int noMoreTextRes = R.string.loading_no_more;
    protected int noDataTextRes = R.string.error_view_no_data;
    /**
     * Replaced by the constructor's list, so the adapter and its caller hold the same list object,
     * and clearEvents empties it for both.
     */
    List<Event> events = new ArrayList<Event>();
    Context context;
    /**
     * Index of the event group opened last, or -1 when none is tracked.
     */
    private int expandedGroup = -1;
    private ExpandableListView listView;
    /**
     * Re-inflated by getGroupView whenever the footer group is drawn in state 0, 1, 2 or 5.
     * showFooter and getFooterView work on the latest instance, so they depend on getGroupView
     * having drawn the footer first.
     */
    private LinearLayout footerView;

    public EventExpandableAdapter(Context context, ExpandableListView listView, List<Event> events) {
        this.context = context;
        this.listView = listView;
        this.events = events;
    }

    public int getLoadState() {
        return loadState;
    }

    public void setLoadState(int loadState) {
        this.loadState = loadState;
    }

    /**
     * Shows the footer's progress bar and text, falling back to the loading string when the
     * message is blank. showLoadingFooter passes an empty string to get exactly that.
     */
    public void showFooter(String message) {
        ProgressBar progressBar = (ProgressBar) footerView.findViewById(R.id.progressbar);
        TextView textView = (TextView) footerView.findViewById(R.id.text);

        footerView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        textView.setVisibility(View.VISIBLE);

        if (StringUtils.isBlank(message)) {
            textView.setText(loadingTextRes);
        } else {
            textView.setText(message);
        }
    }


    /**
     * Emptying the shared list drops getGroupCount to 0, so the footer group disappears as well.
     */
    public void clearEvents() {
        events.clear();
        notifyDataSetChanged();
    }

    public void showLoadingFooter() {
        showFooter("");
    }

    public View getFooterView() {
        return footerView;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // With 3 events the group count is 4, so group 3 is the footer and has no child object.
        if (getGroupCount() > 0 && groupPosition == getGroupCount() - 1) {
            return null;
        } else {
            // An event whose application list is null or empty yields null here, even though
            // getChildrenCount reports one placeholder child for it.
            if (events == null || events.get(groupPosition) == null || events.get(groupPosition).getEventApplys() == null || events.get(groupPosition).getEventApplys().size() <= 0) {
                return null;
            } else {
                return events.get(groupPosition).getEventApplys().get(childPosition);

            }
        }
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        // Type 1 marks the placeholder child of an event without applications; type 0 marks a real
        // application.
        int type = 0;
        if (events == null || events.get(groupPosition) == null || events.get(groupPosition).getEventApplys() == null || events.get(groupPosition).getEventApplys().size() <= 0) {
            type = 1;
        }

        EventApplyGroupHolder holder;
        // Unlike getGroupView, this assumes any non-null convertView carries an
        // EventApplyGroupHolder tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_user_event_apply, null);
            holder = new EventApplyGroupHolder();
            holder.avatarView = (WDAvatarView) convertView.findViewById(R.id.avatar_view);
            holder.dateView = (TextView) convertView.findViewById(R.id.tv_event_date);
            holder.textView = (TextView) convertView.findViewById(R.id.tv_text);
            holder.agreeButton = (TextView) convertView.findViewById(R.id.tv_agree);
            holder.refuseButton = (TextView) convertView.findViewById(R.id.tv_refuse);
            holder.contactButton = (TextView) convertView.findViewById(R.id.tv_contact);
            holder.userInfoView = convertView.findViewById(R.id.apply_user_info);
            holder.emptyView = (TextView) convertView.findViewById(R.id.tv_empty);
            convertView.setTag(holder);
        } else {
            holder = (EventApplyGroupHolder) convertView.getTag();
        }
        try {
            // The user block and the empty text swap visibility on each bind, because a recycled
            // view may have shown the other kind.
            if (type == 0) {
                holder.userInfoView.setVisibility(View.VISIBLE);
                holder.emptyView.setVisibility(View.GONE);
                // 绑定数据
                final EventApply apply = events.get(groupPosition).getEventApplys().get(childPosition);
                holder.avatarView.setUserName(apply.getNickName(), R.color.text_title);
                holder.avatarView.setAvatarUrl(apply.getAvatarImg());
                holder.avatarView.setGender(apply.getGender());
                holder.avatarView.bindUserSpaceClick(apply.getUserId());
                holder.avatarView.setTitle(events.get(groupPosition).getTitle());
                // The dates come from the parent event rather than the application, with hyphens
                // turned into dots.
                holder.dateView.setText(events.get(groupPosition).getStartDate().replaceAll("-", ".") + "--" + events.get(groupPosition).getEndDate().replaceAll("-", "."));

                // The agree and refuse clicks only start the API service with the event id and the
                // application id. The list shows the outcome only after the caller updates events
                // and refreshes.
                holder.agreeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(EventLogic.actionEventApplyAgreed);
                        i.putExtra("intent_event_id", events.get(groupPosition).getId());
                        i.putExtra("intent_apply_id", apply.getId());
                        App.getInstance().startApiService(i);
                    }
                });
                holder.refuseButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(EventLogic.actionEventApplyRefuse);
                        i.putExtra("intent_event_id", events.get(groupPosition).getId());
                        i.putExtra("intent_apply_id", apply.getId());
                        App.getInstance().startApiService(i);
                    }
                });
                holder.contactButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(context, PrivateMessageActivity.class);
                        i.putExtra("intent_target_user_id", apply.getUserId());
                        i.putExtra("intent_target_user_name", apply.getNickName());
                        i.putExtra("intent_target_user_avatar", apply.getAvatarImg());
                        context.startActivity(i);
                    }
                });
                // Unanswered applications show agree and refuse. Answered ones (status 1 to 3)
                // hide both and show the Dictionaries.auditStatuses label plus the contact button.
                if (apply.getStatus() == 0) {// 未回应
                    holder.textView.setVisibility(View.GONE);
                    holder.agreeButton.setVisibility(View.VISIBLE);
                    holder.refuseButton.setVisibility(View.VISIBLE);
                    holder.contactButton.setVisibility(View.GONE);
                }
                if (apply.getStatus() == 1 || apply.getStatus() == 2 || apply.getStatus() == 3) {// 显示状态文字
                    holder.textView.setVisibility(View.VISIBLE);
                    holder.textView.setText(Dictionaries.auditStatuses.get(apply.getStatus()));
                    holder.agreeButton.setVisibility(View.GONE);
                    holder.refuseButton.setVisibility(View.GONE);
                    holder.contactButton.setVisibility(View.VISIBLE);
                }
            } else {
                holder.userInfoView.setVisibility(View.GONE);
                holder.emptyView.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            // Binding errors are only logged, and the view is returned as far as it got.
            e.printStackTrace();
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        if (getGroupCount() > 0 && groupPosition == getGroupCount() - 1) {// 最后一组是加载提示栏，没有子项
            return 0;
        } else {
            // Returning 1 here makes getChildView render the empty placeholder for an event with
            // no applications.
            if (events == null || events.get(groupPosition) == null || events.get(groupPosition).getEventApplys() == null || events.get(groupPosition).getEventApplys().size() <= 0) {
                return 1;
            } else {
                return events.get(groupPosition).getEventApplys().size();
            }
        }
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Positions past the events are not checked here; getGroupView calls this only for
        // positions below the footer group.
        return events != null && events.size() > 0 ? events.get(groupPosition) : null;
    }

    @Override
    public int getGroupCount() {
        // Returns 0 rather than 1 for an empty list, so no footer group appears when there are no
        // events.
        return events != null && events.size() > 0 ? events.size() + 1 : 0;// 多出的一组用作加载提示栏
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }


    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        EventGroupHolder holder;
        // A footer view carries no tag, so when it is recycled it is re-inflated here as an
        // ordinary group row.
        if (convertView == null || convertView.getTag() == null) {

            convertView = LayoutInflater.from(context).inflate(R.layout.item_user_event, null);

            holder = new EventGroupHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_event_title);
            holder.dateView = (TextView) convertView.findViewById(R.id.tv_event_date);
            convertView.setTag(holder);
        } else {
            holder = (EventGroupHolder) convertView.getTag();
        }
        // The footer branch ignores the holder just prepared and returns footerView instead.
        if (groupPosition == getGroupCount() - 1) {// 最后一组显示加载提示栏
            // Only these four states rebuild the footer; any other loadState leaves footerView as
            // the last one built.
            if (getLoadState() == 1 || getLoadState() == 2 || loadState == 0 || getLoadState() == 5) {
                footerView = (LinearLayout) LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.load_more_list_footer, null);

                ProgressBar progressBar = (ProgressBar) footerView.findViewById(R.id.progressbar);
                TextView footerText = (TextView) footerView.findViewById(R.id.text);

                switch (getLoadState()) {
                    case 0:
                        progressBar.setVisibility(View.GONE);
                        footerView.setVisibility(View.VISIBLE);
                        footerText.setText(noDataTextRes);
                        break;
                    case 1:
                        // On the freshly inflated footer this shows the progress bar and the
                        // loading string.
                        showLoadingFooter();
                        break;
                    case 2:
                        footerView.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        footerText.setVisibility(View.VISIBLE);
                        footerText.setText(noMoreTextRes);
                        break;
                    case 5:
                        footerView.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        footerText.setVisibility(View.VISIBLE);
                        // The error state separates a failed request from having no network at
                        // all.
                        if (NetworkUtils.isNetworkAvailable()) {
                            footerText.setText("加载出错了");
                        } else {
                            footerText.setText("没有可用的网络");
                        }

                        break;
                    default:
                        progressBar.setVisibility(View.GONE);
                        footerView.setVisibility(View.GONE);
                        footerText.setVisibility(View.GONE);
                        break;
                }
            }
            convertView = footerView;
        } else {
            // Group rows join start and end dates with a single hyphen, while child rows use a
            // double one.
            final Event event = (Event) getGroup(groupPosition);
            holder.titleView.setText(event.getTitle());
            holder.dateView.setText(event.getStartDate().replaceAll("-", ".") + "-" + event.getEndDate().replaceAll("-", "."));
            // The arrow follows the isExpanded flag passed in by the list. setBounds is needed
            // because setCompoundDrawables draws using the drawable's bounds.
            if (isExpanded) {
                Drawable drawable = context.getResources().getDrawable(R.mipmap.ic_arrow_up);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                holder.dateView.setCompoundDrawables(null, null, drawable, null);
            } else {
                Drawable drawable = context.getResources().getDrawable(R.mipmap.ic_arrow_down);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                holder.dateView.setCompoundDrawables(null, null, drawable, null);
            }
        }
        return convertView;
    }


    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, so they are not stable across data changes.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        // The footer group sits at index events.size(), so it is never collapsed or expanded here.
        if (events == null || events.size() <= 0 || groupPosition != events.size())//不是最后的加载提示栏时，收缩
        {
            listView.collapseGroup(groupPosition);
            if (expandedGroup == groupPosition) {
                expandedGroup = -1;
            }
        }
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        if (events == null || events.size() <= 0 || groupPosition != events.size())//不是最后的加载提示栏时，展开
        {
            // The previously tracked group is collapsed first so only one event stays open. That
            // call resets expandedGroup to -1 before the new index is stored.
            if (expandedGroup != -1) {
                onGroupCollapsed(expandedGroup);
            }
            listView.expandGroup(groupPosition);
            expandedGroup = groupPosition;
        }
    }

    /**
     * Caches the title and date views of an event row.
     */
    static class EventGroupHolder {
        TextView titleView;
        TextView dateView;
    }

    /**
     * Caches every child view of an application row, including the placeholder text used when an
     * event has no applications.
     */
    static class EventApplyGroupHolder {
        WDAvatarView avatarView;
        TextView dateView;
        TextView textView;
        TextView agreeButton;
        TextView refuseButton;
        TextView contactButton;
        View userInfoView;
        TextView emptyView;
    }
}
