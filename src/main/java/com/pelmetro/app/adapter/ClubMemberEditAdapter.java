/*
 * Shows each ClubMember as a plain row with nickname and avatar in the item_club_member_for_edit
 * layout, recycling rows through a tagged ViewHolder. It overrides the base adapter's isSelectable
 * to return false.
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

public class ClubMemberEditAdapter extends BaseListAdapter<ClubMember> {

	public ClubMemberEditAdapter(Context cxt) {
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	protected View getItemView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// The tag check reuses a recycled view only if it already holds a ViewHolder made by this
		// method. Otherwise the row is inflated and its views are cached.
		if (convertView != null && convertView.getTag() != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = getLayoutInflater(parent.getContext()).inflate(
					R.layout.item_club_member_for_edit, null);
			holder = new ViewHolder();

			holder.avatar = (WDImageView) findView(convertView, R.id.civ_avatar);
			holder.nickName = (TextView) findView(convertView, R.id.tv_username);
			convertView.setTag(holder);
		}
		// A failure while reading the member or loading its avatar is caught, and the row is still
		// returned.
		try {
			ClubMember item = getItemAt(position);
			holder.nickName.setText(item.getNickName());

			loadImage(holder.avatar, item.getAvatarImg());
		} catch (Exception e) {
		}
		return convertView;
	}

	@Override
	protected boolean isSelectable() {
		return false;
	}

	static class ViewHolder {
		TextView nickName;
		WDImageView avatar;
	}

}
