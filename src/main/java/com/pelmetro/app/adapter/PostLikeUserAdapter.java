/*
 * Shows the avatars of users who liked a post, one image per row, sizing each avatar to 34dp
 * square when the row is first inflated. Load-more is switched off for this list. A failed bind is
 * printed and does not stop the rest of the list.
 */
package com.pelmetro.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.pelmetro.app.R;
import com.pelmetro.app.base.BaseListAdapter;
import com.pelmetro.app.entity.PostLikeUser;
import com.pelmetro.app.utils.LayoutUtils;
import com.pelmetro.app.utils.MiscUtils;
import com.pelmetro.app.widget.WDImageView;

public class PostLikeUserAdapter extends BaseListAdapter<PostLikeUser> {

	private Context context;
	
	public PostLikeUserAdapter(Context context) {
		this.context = context;

	}

	@Override
	protected View getItemView(int position, View convertView, ViewGroup parent) {

		LikeUserViewHolder viewHolder;
		if (convertView == null || convertView.getTag() == null) {
			convertView = getLayoutInflater(parent.getContext()).inflate(R.layout.item_post_like_user, null);

			viewHolder = new LikeUserViewHolder();
			viewHolder.avatar = (WDImageView) findView(convertView, R.id.civ_avatar);
			//设置头像大小为34dp
			LayoutUtils.setLayoutSize(viewHolder.avatar, MiscUtils.dpToPx(this.context, 34),MiscUtils.dpToPx(this.context, 34));

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (LikeUserViewHolder) convertView.getTag();
		}

		try {
			PostLikeUser bean = getItemAt(position);
			loadImage(viewHolder.avatar, bean.getAvatarImg());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}
	
	@Override
	protected boolean isLoadMoreEnabled() {
		return false;
	}

	static class LikeUserViewHolder {
		WDImageView avatar;
	}
}
