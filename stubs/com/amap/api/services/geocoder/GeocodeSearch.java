// Working replacement for the AMap geocoding web service: a reverse lookup answers the address of the nearest place
// of places.json and the places within the query's radius, nearest first, as its POIs (code 1000).
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.Places;

public class GeocodeSearch {
    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int code);

        void onGeocodeSearched(GeocodeResult result, int code);
    }

    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) { }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) { this.listener = listener; }

    public RegeocodeAddress getFromLocation(RegeocodeQuery query) {
        PoiItem nearest = Places.around(query.getPoint(), Double.MAX_VALUE).get(0);
        return new RegeocodeAddress(nearest, Places.around(query.getPoint(), query.getRadius()));
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        final OnGeocodeSearchListener l = listener;
        if (l == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() { l.onRegeocodeSearched(new RegeocodeResult(query, getFromLocation(query)), 1000); }
        });
    }
}
