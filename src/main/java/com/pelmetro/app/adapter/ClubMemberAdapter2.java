/*
 * Shows club members as a list, one row per UserSearch entry with the member's nickname and avatar
 * image. getItemView reuses a row only if it already carries a ClubMemberHolder tag, and otherwise
 * inflates a new row and caches its views in a holder. isSelectable returns false for every row.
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
import com.pelmetro.app.entity.UserSearch;
import com.pelmetro.app.widget.WDImageView;

/**
 * 社团成员适配器
 */

public class ClubMemberAdapter2 extends BaseListAdapter<UserSearch> {


	public ClubMemberAdapter2(Context context) {
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	protected View getItemView(int position, View convertView, ViewGroup parent) {

		ClubMemberHolder holder = null;

		// A recycled view without a holder tag is treated like a missing one, so the cast in the
		// else branch only ever meets views this adapter tagged.
		if (convertView == null || convertView.getTag() == null) {
			convertView = getLayoutInflater(parent.getContext()).inflate(R.layout.item_club_member, null);
			holder = new ClubMemberHolder();
			holder.avatar = (WDImageView) findView(convertView, R.id.civ_avatar);
			holder.username = (TextView) findView(convertView, R.id.tv_username);
			convertView.setTag(holder);

		} else {
			holder = (ClubMemberHolder) convertView.getTag();
		}

		// A failure while binding is swallowed, so the row keeps whatever text and image it showed
		// before.
		try {
			UserSearch userSearch = getItemAt(position);
			holder.username.setText(userSearch.getNickName());
			loadImage(holder.avatar, userSearch.getAvatarImg());
		} catch (Exception e) {
		}
		return convertView;
	}

	@Override
	protected boolean isSelectable() {
		return false;
	}

	static class ClubMemberHolder {
		WDImageView avatar;
		TextView username;
	}

}
