/*
 * Shows the users who liked a post, one recycled row each with avatar, nickname, city, distance
 * from the device and a follow-status button. The device location is captured once when the
 * adapter is built. The follow button is hidden on the logged-in user's own row, and its taps go
 * with the row position to the listener set through setItemClickListener. After the caller changes
 * a user's follow state, setFollowed writes it into the model and redraws the list.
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
import com.pelmetro.app.entity.User;
import com.pelmetro.app.listener.IItemClickListener;
import com.pelmetro.app.utils.LocationUtils;
import com.pelmetro.app.utils.StringUtils;
import com.pelmetro.app.widget.WDImageView;

/**
 * 话题点赞adapter
 */
public class PostLikeUsersAdapter extends BaseListAdapter<User> {

    private Context context;
    /**
     * Taken once from the last known location at construction; null when none was known, in which
     * case no distance is computed.
     */
    private LatLng location;//当前位置
    private IItemClickListener itemClickListener;

    public PostLikeUsersAdapter(Context ctx) {
        context = ctx;
        AMapLocation lastLocation = App.getInstance().getLastLocation();
        if (lastLocation != null) {
            location = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
        }
    }


    /**
     * The label comes from Friend.getFriendApplyStatus for the status code; only 0 gets the green
     * background, and any other value gets gray.
     */
    private void setFriendStatus(int isFriend, TextView text) {
        text.setText(Friend.getFriendApplyStatus(isFriend, false));
        if (isFriend == 0) {
            text.setBackgroundResource(R.drawable.selector_btn_bg_green);
        } else {
            text.setBackgroundResource(R.drawable.selector_btn_bg_gray);
        }
    }

    @Override
    protected View getItemView(final int position, View convertView, ViewGroup parent) {

        PostLikeUsersViewHolder holder;
        // A view without a holder tag is inflated afresh, so the cast below only runs on rows
        // built here.
        if (convertView == null || convertView.getTag() == null) {
            convertView = getLayoutInflater(parent.getContext()).inflate(R.layout.item_post_like_users, null);
            holder = new PostLikeUsersViewHolder();
            holder.avatarView = (WDImageView) findView(convertView, R.id.civ_avatar);
            holder.nameText = (TextView) findView(convertView, R.id.tv_name);
            holder.locationText = (TextView) findView(convertView, R.id.tv_location);
            holder.distanceText = (TextView) findView(convertView, R.id.tv_distance);
            holder.followText = (TextView) findView(convertView, R.id.tv_follow);
            convertView.setTag(holder);
        } else {
            holder = (PostLikeUsersViewHolder) convertView.getTag();
        }

        // Any exception during binding is printed and swallowed, and the partly bound row is still
        // returned.
        try {
            User user = getItemAt(position);
            loadImage(holder.avatarView, user.getAvatarImg());
            holder.nameText.setText(user.getNickName());
            holder.locationText.setText(user.getUserCity());

            // When no location was captured, the distance view is left as it was; otherwise a
            // blank formatted distance hides it.
            if (location != null) {
                String distance = LocationUtils.formatDistance(location, user.getLocationBaiduLat(), user.getLocationBaiduLng());
                holder.distanceText.setText(distance + "");
                if (StringUtils.isBlank(distance))
                    holder.distanceText.setVisibility(View.GONE);
                else
                    holder.distanceText.setVisibility(View.VISIBLE);
            }

            // Compares the stored user's id with this row's user so nobody is offered a follow
            // button on their own entry.
            User me = App.getInstance().loadUser();
            if (me != null && me.getId() == user.getId()) {
                holder.followText.setVisibility(View.GONE);
            } else {
                holder.followText.setVisibility(View.VISIBLE);
            }
            setFriendStatus(user.getFollowed(), holder.followText);

            if (itemClickListener != null) {
                holder.followText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        itemClickListener.onAdapterItemClick(v, position);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Stores the new follow code on the model and redraws, so setFriendStatus picks it up on the
     * next bind; an item that getItemAt returns as null is ignored.
     */
    public void setFollowed(int position, int followed) {
        User user = getItemAt(position);
        if (user != null) {
            user.setFollowed(followed);
            notifyDataSetChanged();
        }
    }

    // 加好友
    public void setItemClickListener(IItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    static class PostLikeUsersViewHolder {
        WDImageView avatarView;
        TextView nameText;
        TextView locationText;
        TextView distanceText;
        TextView followText;
    }

}
