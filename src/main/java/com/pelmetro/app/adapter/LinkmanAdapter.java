package com.pelmetro.app.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelmetro.app.R;
import com.pelmetro.app.base.BaseListAdapter;
import com.pelmetro.app.entity.Linkman;
import com.pelmetro.app.ui.user.UserSpaceActivity;
import com.pelmetro.app.utils.DateUtils;
import com.pelmetro.app.widget.WDImageView;

/**
 * 私信适配器
 */
public class LinkmanAdapter extends BaseListAdapter<Linkman> {

    private Context context;

    public LinkmanAdapter(Context context) {
        this.context = context;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        LinkmanHolder holder;
        // A recycled row without a holder tag gets a fresh layout instead of a cast.
        if (convertView == null || convertView.getTag() == null) {
            View layout = getLayoutInflater(parent.getContext()).inflate(R.layout.item_linkman, null);
            holder = new LinkmanHolder();
            holder.avatarView = (WDImageView) findView(layout, R.id.civ_avatar);
            holder.nameView = (TextView) findView(layout, R.id.tv_name);
            holder.contentView = (TextView) findView(layout, R.id.tv_content);
            holder.timeView = (TextView) findView(layout, R.id.tv_time);
            holder.badgeView = (TextView) findView(layout, R.id.tv_badge);
            convertView = layout;
            convertView.setTag(holder);
        } else {
            holder = (LinkmanHolder) convertView.getTag();
        }

        // If any step throws, the trace is printed and the rest of the binding is skipped.
        try {
            final Linkman linkman = getItemAt(position);
            holder.nameView.setText(linkman.getNickName());
            holder.contentView.setText(linkman.getContent());
            if (linkman.getCreateTime() != null) {
                holder.timeView.setText(DateUtils.formatRelativeTime(linkman.getCreateTime()));
            }
            // The badge is hidden only at exactly 0. Any other count, negatives included, is
            // shown, e.g. 3 shows "3".
            if(linkman.getLetterCount() == 0) {
                holder.badgeView.setVisibility(View.GONE);
            } else {
                holder.badgeView.setVisibility(View.VISIBLE);
                holder.badgeView.setText(linkman.getLetterCount() + "");
            }

            loadImage(holder.avatarView, linkman.getAvatarImg());
            // Replaced on every bind, so a recycled row opens the current linkman's space. The
            // final local is captured by the listener.
            holder.avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, UserSpaceActivity.class);
                    // This key must match the extra name UserSpaceActivity reads.
                    intent.putExtra("intent_target_user_id", linkman.getUserId());
                    // Started without FLAG_ACTIVITY_NEW_TASK, so context should be an Activity. A
                    // non-Activity context can make startActivity throw.
                    context.startActivity(intent);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Returns false, so the base adapter is told this list has no further pages.
     */
    @Override
    protected boolean isLoadMoreEnabled() {
        return false;
    }

    static class LinkmanHolder {
        WDImageView avatarView;
        TextView nameView;
        TextView contentView;
        TextView timeView;
        TextView badgeView;
    }
}
