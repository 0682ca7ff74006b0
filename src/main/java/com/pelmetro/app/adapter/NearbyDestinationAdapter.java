/*
 * Binds Destination items into rows that show a name, a short description and the distance from
 * the user's last known location. The location is read from App once, at construction, and stored
 * as a LatLng. It is not refreshed afterwards, so a new adapter is needed to pick up a newer
 * position. Views are cached in a NearbyViewHolder kept as the row's tag. Binding exceptions are
 * dropped, and the row is returned with whatever had been set.
 */
package com.pelmetro.app.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;
import com.pelmetro.app.R;
import com.pelmetro.app.base.BaseListAdapter;
import com.pelmetro.app.core.App;
import com.pelmetro.app.entity.Destination;
import com.pelmetro.app.utils.LocationUtils;

public class NearbyDestinationAdapter extends BaseListAdapter<Destination> {

    private LatLng userLocation;

    public NearbyDestinationAdapter(Context context) {
        // If no location is available yet, userLocation stays null and every row shows an empty
        // distance.
        AMapLocation location = App.getInstance().getLastLocation();
        if (location != null) {
            userLocation = new LatLng(location.getLatitude(), location.getLongitude());
        }
    }

    @Override
    @TargetApi(16)
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        NearbyViewHolder holder;
        if (convertView == null || convertView.getTag() == null) {
            LayoutInflater inflater = getLayoutInflater(parent.getContext());
            convertView = inflater.inflate(R.layout.item_destinations_nearby, null);
            holder = new NearbyViewHolder();
            holder.titleView = (TextView) findView(convertView, R.id.tv_title);
            holder.distanceView = (TextView) findView(convertView, R.id.tv_distance);
            holder.desView = (TextView) findView(convertView, R.id.tv_des);
            convertView.setTag(holder);
        } else {
            holder = (NearbyViewHolder) convertView.getTag();
        }
        try {
            Destination destination = getItemAt(position);
            holder.titleView.setText(destination.getName());
            holder.desView.setText(destination.getShortDes());
            // LocationUtils formats the distance between the stored user position and the
            // destination's latitude and longitude.
            if (userLocation != null) {
                holder.distanceView.setText(LocationUtils.formatDistance(userLocation, destination.getLocationBaiduLat(), destination.getLocationBaiduLng()));
            } else {
                // Without a location, the label's compound drawables are cleared along with its
                // text, so no icon is left beside an empty label.
                holder.distanceView.setCompoundDrawables(null, null, null, null);
                holder.distanceView.setText("");
            }


        } catch (Exception e) {

        }
        return convertView;
    }

    static class NearbyViewHolder {
        TextView titleView;
        TextView distanceView;
        TextView desView;
    }
}
