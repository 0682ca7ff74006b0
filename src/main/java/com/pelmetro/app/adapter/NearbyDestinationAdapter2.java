/*
 * Renders point-of-interest search results as rows, each showing a title, the city name joined to
 * a snippet, and a distance from the device. The device position is captured once, in the
 * constructor, from the app's last known location. Distances therefore stay relative to that
 * snapshot for the adapter's lifetime, and they stay blank if no location existed at that moment.
 * Rows are reused through a tagged holder. A failure while binding one row is printed and leaves
 * that row partly filled without stopping the list.
 */
package com.pelmetro.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.PoiItem;
import com.pelmetro.app.R;
import com.pelmetro.app.base.BaseListAdapter;
import com.pelmetro.app.core.App;
import com.pelmetro.app.utils.LocationUtils;

public class NearbyDestinationAdapter2 extends BaseListAdapter<PoiItem> {

    private Context context;
    /**
     * Null when no last location was available at construction; getItemView then shows an empty
     * distance for every row.
     */
    private LatLng myLocation;

    public NearbyDestinationAdapter2(Context context) {
        this.context = context;

        AMapLocation loc = App.getInstance().getLastLocation();
        if (loc != null) {
            myLocation = new LatLng(loc.getLatitude(), loc.getLongitude());
        }
    }

    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {

        NearbyViewHolder viewHolder;
        // A recycled view without a tag cannot supply a holder, so it is treated like a missing
        // view and a fresh row is inflated.
        if (convertView == null || convertView.getTag() == null) {
            convertView = getLayoutInflater(context).inflate(R.layout.item_destinations_nearby, null);

            viewHolder = new NearbyViewHolder();
            viewHolder.title = (TextView) findView(convertView, R.id.tv_title);
            viewHolder.distance = (TextView) findView(convertView, R.id.tv_distance);
            viewHolder.desc = (TextView) findView(convertView, R.id.tv_des);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (NearbyViewHolder) convertView.getTag();
        }

        try {
            PoiItem bean = getItemAt(position);
            viewHolder.title.setText(bean.getTitle());
            // City name and snippet are concatenated with no separator, so "A" and "B" display as
            // "AB".
            viewHolder.desc.setText(bean.getCityName() + bean.getSnippet());
            String distanceFormat = "";
            if (myLocation != null) {
                distanceFormat = LocationUtils.formatDistance(myLocation, bean.getLatLonPoint().getLatitude(), bean.getLatLonPoint().getLongitude());
            }
            viewHolder.distance.setText(distanceFormat);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    static class NearbyViewHolder {
        TextView title;
        TextView distance;
        TextView desc;
    }
}
