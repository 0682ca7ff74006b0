/*
 * Lists the users who liked a post, showing avatar, nickname, city, distance from the current user
 * and a follow button. The user's position is read once in the constructor from the app's last
 * known location. Rows compare against it, and if none was known the distance text is never set.
 * Follow clicks are passed to an IItemClickListener with the row position, and setFansState
 * updates one row's follow flag and refreshes the list.
 */
package com.pelmetro.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;
import com.pelmetro.app.R;
import com.pelmetro.app.base.BaseListAdapter;
import com.pelmetro.app.core.App;
import com.pelmetro.app.entity.Friend;
import com.pelmetro.app.entity.PostLikeUser;
import com.pelmetro.app.entity.User;
import com.pelmetro.app.listener.IItemClickListener;
import com.pelmetro.app.utils.LocationUtils;
import com.pelmetro.app.utils.StringUtils;
import com.pelmetro.app.widget.WDImageView;

/**
 * 点赞用户列表
 */
public class PostLikeUserAdapter2 extends BaseListAdapter<PostLikeUser> {

	private Context context;
	/**
	 * Null when no location was available at construction; it is never refreshed afterwards.
	 */
	private LatLng userLatLng;
	/**
	 * Read at bind time, so it must be set before rows are drawn for their buttons to get a click
	 * handler.
	 */
	private IItemClickListener listener;

	public PostLikeUserAdapter2(Context context) {
		this.context = context;

		AMapLocation location = App.getInstance().getLastLocation();
		if (location != null) {
			userLatLng = new LatLng(location.getLatitude(), location.getLongitude());
		}
	}

	/**
	 * isFans is mapped to 1 or 0 for Friend.getFriendApplyStatus, which supplies the label; a
	 * followed user gets the gray background and anyone else the green one.
	 */
	private void updateFollowButton(boolean isFans, TextView followButton) {
		followButton.setText(Friend.getFriendApplyStatus(isFans ? 1:0, false));

		if (isFans) {
			followButton.setBackgroundResource(R.drawable.selector_btn_bg_gray);
		} else {
			followButton.setBackgroundResource(R.drawable.selector_btn_bg_green);
		}
	}

	@Override
	protected View getItemView(final int position, View convertView, ViewGroup parent) {

		PostLikeUserHolder holder = null;

		if (convertView == null || convertView.getTag() == null) {
			convertView = getLayoutInflater(parent.getContext()).inflate(R.layout.item_post_like_users, null);
			holder = new PostLikeUserHolder();
			holder.avatar = (WDImageView) findView(convertView, R.id.civ_avatar);
			holder.name = (TextView) findView(convertView, R.id.tv_name);
			holder.location = (TextView) findView(convertView, R.id.tv_location);
			holder.distance = (TextView) findView(convertView, R.id.tv_distance);
			holder.followButton = (TextView) findView(convertView, R.id.tv_follow);
			convertView.setTag(holder);

		} else {
			holder = (PostLikeUserHolder) convertView.getTag();
		}

		try {
			PostLikeUser user = getItemAt(position);
			loadImage(holder.avatar, user.getAvatarImg());
			holder.name.setText(user.getNickName());
			holder.location.setText(user.getUserCity());
			if (userLatLng != null) {
				String distance = LocationUtils.formatDistance(userLatLng, user.getLocationBaiduLat(), user.getLocationBaiduLng());
				holder.distance.setText(distance + "");
				// The view is hidden when the formatted distance is blank, e.g. when the other
				// user's coordinates give no result.
				if (StringUtils.isBlank(distance)) {
					holder.distance.setVisibility(View.GONE);
				} else {
					holder.distance.setVisibility(View.VISIBLE);
				}
			}

			User loginUser = App.getInstance().loadUser();
			// The row is the signed-in user's own when their id equals the liker's creator id;
			// with no signed-in user the button always shows.
			if (loginUser != null && loginUser.getId() == user.getCreatorId()) {
				// 自己不显示关注按钮
				holder.followButton.setVisibility(View.GONE);
			} else {
				// 他人显示关注按钮
				holder.followButton.setVisibility(View.VISIBLE);
			}

			// The label and background are set even when the button is hidden, so they are correct
			// if the row is reused for another user.
			updateFollowButton(user.isFans(), holder.followButton);

			if (listener != null) {
				holder.followButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						listener.onAdapterItemClick(v, position);
					}
				});
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	/**
	 * 更新关注状态
	 * @param position index
	 * @param isFans 是否被关注
	 */
	public void setFansState(int position, boolean isFans) {
		PostLikeUser user = getItemAt(position);
		// Refreshes only when an item exists at that position.
		if (user != null) {
			user.setIsFans(isFans);
			notifyDataSetChanged();
		}
	}

	public void setOnItemClickListener(IItemClickListener listener) {
		this.listener = listener;
	}

	static class PostLikeUserHolder {
		WDImageView avatar;
		TextView name;
		TextView location;
		TextView distance;
		TextView followButton;
	}
}
