/*
 * Shows contacts to invite or add, reusing the item_friend_fans row with its button always
 * visible. The constructor keeps the click listener and reads the app's last known location once.
 * getItemView binds the avatar, name, gender, city title and distance subtitle. It then styles the
 * button from the friend's invited flag in mode 0 or added flag in mode 1, and sends clicks to the
 * listener with the row position. setMode and updateStatus both call notifyDataSetChanged, so
 * visible rows are rebound with the new state.
 */
package com.pelmetro.app.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;
import com.pelmetro.app.R;
import com.pelmetro.app.base.BaseListAdapter;
import com.pelmetro.app.core.App;
import com.pelmetro.app.entity.City;
import com.pelmetro.app.entity.Friend;
import com.pelmetro.app.listener.IFriendItemClickListener;
import com.pelmetro.app.logic.CityLogic;
import com.pelmetro.app.utils.LocationUtils;
import com.pelmetro.app.utils.LogUtils;
import com.pelmetro.app.utils.StringUtils;
import com.pelmetro.app.widget.WDAvatarView;

public class FriendInviteAdapter extends BaseListAdapter<Friend> {
    static class ViewHolder {
        WDAvatarView avatarView;
        TextView inviteButton;
    }

    private IFriendItemClickListener listener;

    /**
     * Values other than 0 and 1 skip the button styling, so a reused row keeps its old text and
     * background.
     */
    private int mode = 0;// 0-邀请,1-添加

    private LatLng location;

    public FriendInviteAdapter(Context context, IFriendItemClickListener l) {
        this.listener = l;
        AMapLocation curLocation = App.getInstance().getLastLocation();
        if (null != curLocation) {
            location = new LatLng(curLocation.getLatitude(), curLocation.getLongitude());
        }
    }

    /**
     * The third parameter receives the mode: 0 picks the invite wording and 1 the add wording. The
     * button is green when the action is not yet done and gray when it is; any other value changes
     * only the background.
     */
    private void setInviteButton(boolean isInvited, TextView inviteButton, int position) {
        if (!isInvited) {
            inviteButton.setBackgroundResource(R.drawable.selector_btn_bg_green);
            if (position == 0) {
                inviteButton.setText("邀请");
            } else if (position == 1) {
                inviteButton.setText("添加");
            }
        } else {
            inviteButton.setBackgroundResource(R.drawable.selector_btn_bg_gray);
            if (position == 0) {
                inviteButton.setText("已邀请");
            } else if (position == 1) {
                inviteButton.setText("已添加");
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected View getItemView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        if ((convertView == null) || (convertView.getTag() == null)) {
            convertView = getLayoutInflater(parent.getContext()).inflate(R.layout.item_friend_fans, null);
            viewHolder = new ViewHolder();
            viewHolder.inviteButton = (TextView) findView(convertView, R.id.tv_btn_apply);
            viewHolder.avatarView = (WDAvatarView) findView(convertView, R.id.avatar_view);
            // The button is made visible once, at inflation, and is never hidden by this adapter.
            viewHolder.inviteButton.setVisibility(View.VISIBLE);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        try {
            final Friend data = getItemAt(position);
            viewHolder.avatarView.setUserName(data.getNickName(), R.color.text_title);
            viewHolder.avatarView.setGender(data.getGender());
            viewHolder.avatarView.setAvatarUrl(data.getAvatarImg());
            viewHolder.avatarView.bindUserSpaceClick(data.getId());
            City userCity = CityLogic.findCityById(StringUtils.parseLong(data.getUserCity()));
            String city = "";
            if (userCity != null) {
                city = userCity.getName();
            }
            viewHolder.avatarView.setTitle(city);
            // When no last location was available at construction, the subtitle is not set.
            if (null != location) {
                String distance = LocationUtils.formatDistance(location, data.getLocationBaiduLat(),
                        data.getLocationBaiduLng());
                viewHolder.avatarView.setSubTitle("" + distance);
            }

            if (mode == 0) {
                setInviteButton(data.isInvited(), viewHolder.inviteButton, 0);
            } else if (mode == 1) {
                setInviteButton(data.isAdded(), viewHolder.inviteButton, 1);
            }

            // A new listener is set on each bind so that a click reports this row's position; the
            // position is also logged.
            viewHolder.inviteButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    LogUtils.logInfo("app", "position=" + position);
                    listener.onFriendItemApplyClick(v, position);

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * 0-邀请,1-添加
     */
    public void setMode(int mode) {
        this.mode = mode;
        notifyDataSetChanged();
    }

    /**
     * This mode argument is separate from the adapter's current mode: 0 writes the invited flag, 1
     * writes the added flag, and other values change nothing but still redraw. A missing item
     * skips both the write and the redraw.
     */
    public void updateStatus(int position, boolean isInvited, int mode) {
        Friend friend = getItemAt(position);
        if (friend != null) {
            if (mode == 0) {
                friend.setIsInvited(isInvited);
            } else if (mode == 1) {
                friend.setIsAdded(isInvited);
            }
            notifyDataSetChanged();
        }
    }
}
