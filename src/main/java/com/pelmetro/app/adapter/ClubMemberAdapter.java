/*
 * Shows club members (Talent) as rows with an avatar image and a nickname, and reuses rows through
 * a holder kept in the view tag. A row is inflated from item_club_member only when the recycled
 * view is absent or has no tag. Binding exceptions are caught and discarded without logging, so a
 * row that fails keeps whatever text and image it had. The constructor ignores its Context, and
 * inflation uses the parent's context. Load-more is turned off.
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
import com.pelmetro.app.entity.Talent;
import com.pelmetro.app.widget.WDImageView;

/**
 * 俱乐部成员
 */
public class ClubMemberAdapter extends BaseListAdapter<Talent> {

    public ClubMemberAdapter(Context context) {
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        ClubMemberHolder holder;
        if (convertView == null || convertView.getTag() == null) {
            View layout = getLayoutInflater(parent.getContext()).
                    inflate(R.layout.item_club_member, null);
            holder = new ClubMemberHolder();
            holder.avatarView = (WDImageView) findView(layout, R.id.civ_avatar);
            holder.usernameView = (TextView) findView(layout, R.id.tv_username);
            convertView = layout;
            convertView.setTag(holder);
        }
        else {
            holder = (ClubMemberHolder) convertView.getTag();
        }

        try {
            Talent talent = getItemAt(position);
            holder.usernameView.setText(talent.getNickName());
            loadImage(holder.avatarView, talent.getAvatarImg());
        } catch (Exception e) {
        }
        return convertView;
    }

    @Override
    protected boolean isLoadMoreEnabled() {
        return false;
    }

    static class ClubMemberHolder {
        WDImageView avatarView;
        TextView usernameView;
    }
}
