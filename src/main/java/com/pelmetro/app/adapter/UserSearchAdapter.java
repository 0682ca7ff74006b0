/*
 * Lists user search results with an avatar, city name, distance from the device and a follow
 * button, keeping the views in a holder stored as the row tag. The device position is read once
 * from App's last location when the adapter is built. The follow button reports clicks to the
 * IFriendItemClickListener by position, and updateFollowState changes an item's follow flag and
 * redraws so the button's text and background match it.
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
import com.pelmetro.app.entity.UserSearch;
import com.pelmetro.app.listener.IFriendItemClickListener;
import com.pelmetro.app.logic.CityLogic;
import com.pelmetro.app.utils.LocationUtils;
import com.pelmetro.app.utils.LogUtils;
import com.pelmetro.app.utils.StringUtils;
import com.pelmetro.app.widget.WDAvatarView;

public class UserSearchAdapter extends BaseListAdapter<UserSearch> {
    private Context context;
    /**
     * Stays null if there was no last location at construction; rows then get no distance
     * subtitle, and the value is not refreshed later.
     */
    private LatLng location;
    private IFriendItemClickListener listener;

    public UserSearchAdapter(Context context, IFriendItemClickListener listener) {
        this.context = context;
        this.listener = listener;
        AMapLocation lastLocation = App.getInstance().getLastLocation();
        if (lastLocation != null)
            location = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
    }

    /**
     * Followed users get the followed label on the gray background, and others get the follow
     * label on the green background; both text and background are set, so a recycled button is
     * fully updated.
     */
    private void setFollowButton(boolean isFollowed, TextView button) {
        button.setText(isFollowed ? "已关注" : "+关注");
        if (isFollowed)
            button.setBackgroundResource(R.drawable.selector_btn_bg_gray);
        else
            button.setBackgroundResource(R.drawable.selector_btn_bg_green);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected View getItemView(final int position, View convertView, ViewGroup parent) {
        UserSearchViewHolder holder;
        if (convertView == null || convertView.getTag() == null) {
            convertView = getLayoutInflater(parent.getContext()).inflate(R.layout.item_friend_fans, null);
            holder = new UserSearchViewHolder();
            holder.avatar = (WDAvatarView) findView(convertView, R.id.avatar_view);
            holder.applyButton = (TextView) findView(convertView, R.id.tv_btn_apply);
            // The follow button is made visible once at inflation, and recycled rows keep it
            // visible.
            holder.applyButton.setVisibility(View.VISIBLE);
            convertView.setTag(holder);
        } else {
            holder = (UserSearchViewHolder) convertView.getTag();
        }
        try {
            UserSearch search = getItemAt(position);
            holder.avatar.setUserName(search.getNickName(), R.color.text_title);
            holder.avatar.setGender(search.getGender());
            holder.avatar.setAvatarUrl(search.getAvatarImg());
            holder.avatar.bindUserSpaceClick(search.getId());

            // The user's city is stored as text and parsed to a long id for CityLogic; when no
            // city matches, the title is set to an empty string.
            City city = CityLogic.findCityById(StringUtils.parseLong(search.getUserCity()));
            String cityName = "";
            if (city != null) {
                cityName = city.getName();
            }
            holder.avatar.setTitle(cityName);
            if (location != null) {
                String d = LocationUtils.formatDistance(location, search.getLocationBaiduLat(),
                        search.getLocationBaiduLng());
                holder.avatar.setSubTitle("" + d);
            }
            setFollowButton(search.isFollowed(), holder.applyButton);
            // A new handler is attached on each bind with this row's position, which is the index
            // updateFollowState takes to change that item.
            holder.applyButton.setOnClickListener(new View.OnClickListener() {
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

    public void updateFollowState(int position, boolean isFollowed) {
        UserSearch userSearch = getItemAt(position);
        if (userSearch != null) {
            userSearch.setFollowed(isFollowed);
            notifyDataSetChanged();
        }
    }

    static class UserSearchViewHolder {
        WDAvatarView avatar;
        TextView applyButton;
    }
}
