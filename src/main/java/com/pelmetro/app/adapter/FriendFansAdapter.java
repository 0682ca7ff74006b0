/*
 * Shows friend or fan rows, each with an avatar view and an optional apply button. Both
 * constructors read the app's last known location once into a LatLng, which lets rows show a
 * distance; the Context argument is not kept. getItemView binds the name, gender, avatar and a
 * user-space click. It then shows either city plus distance, when setShowCity is on, or the drive
 * count. When setShowApplyButton is on, it adds an apply button whose color follows the friend's
 * status and whose clicks go to the IFriendItemClickListener. updateStatus changes one friend's
 * status and redraws the list.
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
import com.pelmetro.app.utils.StringUtils;
import com.pelmetro.app.widget.WDAvatarView;

public class FriendFansAdapter extends BaseListAdapter<Friend> {
    /**
     * Read when a row is inflated and again when it is bound, so it should be set before the list
     * first draws; rows inflated earlier keep their button visibility.
     */
    private boolean showApplyButton = false;

    private boolean showCity = false;

    private IFriendItemClickListener listener;

    /**
     * Stays null when the app has no last location, and then no distance subtitle is set.
     */
    private LatLng location;

    public FriendFansAdapter(Context context) {
        loadCurrentLocation();
    }

    /**
     * Use this constructor when apply buttons are shown, because a button click calls listener,
     * which the other constructor leaves null.
     */
    public FriendFansAdapter(Context context, IFriendItemClickListener l) {
        loadCurrentLocation();
        this.listener = l;
    }

    static class ViewHolder {
        WDAvatarView avatarView;
        TextView applyButton;
    }

    /**
     * Status 0 gives a green background, 1 gray and any other value orange. The text comes from
     * Friend.getFriendApplyStatus with false as its second argument.
     */
    private void setApplyStatus(int status, TextView applyButton) {
        applyButton.setText(Friend.getFriendApplyStatus(status, false));
        if (status == 0) {
            applyButton.setBackgroundResource(R.drawable.selector_btn_bg_green);
        } else if (status == 1) {
            applyButton.setBackgroundResource(R.drawable.selector_btn_bg_gray);
        } else {
            applyButton.setBackgroundResource(R.drawable.selector_btn_bg_orange);
        }
    }

    private void loadCurrentLocation() {
        AMapLocation curLocation = App.getInstance().getLastLocation();
        if (null != curLocation) {
            location = new LatLng(curLocation.getLatitude(), curLocation.getLongitude());
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected View getItemView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        if ((convertView == null) || (convertView.getTag() == null)) {
            convertView = getLayoutInflater(parent.getContext()).inflate(R.layout.item_friend_fans, null);
            viewHolder = new ViewHolder();
            viewHolder.avatarView = (WDAvatarView) findView(convertView, R.id.avatar_view);
            viewHolder.applyButton = (TextView) findView(convertView, R.id.tv_btn_apply);
            // Visibility is set only at inflate time, so a recycled row keeps whatever it was
            // given when it was created.
            if (showApplyButton) {
                viewHolder.applyButton.setVisibility(View.VISIBLE);
            } else {
                viewHolder.applyButton.setVisibility(View.GONE);
            }
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        try {
            Friend data = getItemAt(position);
            viewHolder.avatarView.setUserName(data.getNickName(), R.color.text_title);
            viewHolder.avatarView.setGender(data.getGender());
            viewHolder.avatarView.setAvatarUrl(data.getAvatarImg());
            viewHolder.avatarView.bindUserSpaceClick(data.getId());
            if (showCity) {
                // The user's city field is parsed to a long and looked up as a city id; an unknown
                // id leaves the title as an empty string.
                City userCity = CityLogic.findCityById(StringUtils.parseLong(data.getUserCity()));
                String city = "";
                if (userCity != null) {
                    city = userCity.getName();
                }
                viewHolder.avatarView.setTitle(city);
                // The distance runs from the stored location to the friend's latitude and
                // longitude. It is formatted only when a location was found at construction.
                if (null != location) {
                    String distance = LocationUtils.formatDistance(location, data.getLocationBaiduLat(),
                            data.getLocationBaiduLng());
                    viewHolder.avatarView.setSubTitle("" + distance);
                }
            } else {
                viewHolder.avatarView.setTitle("自驾出游" + data.getDriveNum() + "次");
            }

            if (showApplyButton) {
                setApplyStatus(data.getStatus(), viewHolder.applyButton);
                // The listener receives the row position captured when the row was bound, not the
                // Friend itself.
                viewHolder.applyButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        listener.onFriendItemApplyClick(v, position);

                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Does nothing for a position with no item. Otherwise it sets the status in place and calls
     * notifyDataSetChanged, so the button redraws with the new color and text.
     */
    public void updateStatus(int position, int status) {
        Friend f = getItemAt(position);
        if (f != null) {
            f.setStatus(status);
            notifyDataSetChanged();
        }
    }

    public void setShowApplyButton(boolean showApplyButton) {
        this.showApplyButton = showApplyButton;
    }

    public void setShowCity(boolean showCity) {
        this.showCity = showCity;
    }
}
