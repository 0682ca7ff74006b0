/*
 * Lists club members with avatar, nickname and level title, keeping the three views in a holder
 * stored as the row tag. Binding is wrapped so that a failure on one member is printed and the row
 * is still returned, and isSelectable reports false.
 */
package com.pelmetro.app.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelmetro.app.R;
import com.pelmetro.app.base.BaseListAdapter;
import com.pelmetro.app.entity.ClubMember;
import com.pelmetro.app.widget.WDImageView;

public class ClubMemberAdapter3 extends BaseListAdapter<ClubMember> {
    public ClubMemberAdapter3(Context context) {
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        ClubMemberViewHolder holder;
        if (convertView == null || convertView.getTag() == null) {
            convertView = getLayoutInflater(parent.getContext()).inflate(R.layout.item_club_member, null);
            holder = new ClubMemberViewHolder();
            holder.avatar = (WDImageView) findView(convertView, R.id.civ_avatar);
            holder.username = (TextView) findView(convertView, R.id.tv_username);
            holder.levelName = (TextView) findView(convertView, R.id.tv_level_name);
            convertView.setTag(holder);
        } else {
            holder = (ClubMemberViewHolder) convertView.getTag();
        }
        try {
            ClubMember member = getItemAt(position);
            holder.username.setText(member.getNickName());
            // Only a positive level has a title; a zero or negative level clears and hides the
            // label, so a recycled row does not keep the previous member's title.
            if (member.getLevel() > 0) {
                String title = ClubMember.getMemberTitle(member.getLevel());
                holder.levelName.setText(title);
                holder.levelName.setVisibility(View.VISIBLE);
            } else {
                holder.levelName.setText("");
                holder.levelName.setVisibility(View.GONE);
            }
            loadImage(holder.avatar, member.getAvatarImg());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    @Override
    protected boolean isSelectable() {
        return false;
    }

    static class ClubMemberViewHolder {
        WDImageView avatar;
        TextView username;
        TextView levelName;
    }
}
