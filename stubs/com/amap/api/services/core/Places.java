// Working replacement for the AMap search web service's place data: the places of places.json (a few in each city
// of the app's backend replacement), read once, and the places around a point, nearest first.
package com.amap.api.services.core;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Scanner;

public final class Places {
    private static List<PoiItem> all;

    private Places() { }

    public static synchronized List<PoiItem> all() {
        if (all == null) {
            List<PoiItem> places = new ArrayList<PoiItem>();
            try (InputStream in = Places.class.getResourceAsStream("places.json")) {
                JSONArray a = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
                for (int i = 0; i < a.length(); i++) {
                    JSONObject p = a.getJSONObject(i);
                    PoiItem item = new PoiItem(String.valueOf(i + 1), new LatLonPoint(p.getDouble("latitude"), p.getDouble("longitude")),
                            p.getString("name"), p.getString("address"));
                    item.setTypeDes(p.getString("type"));
                    item.setProvinceName(p.getString("province"));
                    item.setCityName(p.getString("city"));
                    item.setCityCode(p.getString("cityCode"));
                    places.add(item);
                }
            } catch (Exception e) {
                throw new IllegalStateException("places.json", e);
            }
            all = places;
        }
        return all;
    }

    /** Metres from the point to the place. */
    public static float distance(LatLonPoint point, PoiItem place) {
        LatLonPoint p = place.getLatLonPoint();
        return AMapUtils.calculateLineDistance(new LatLng(point.getLatitude(), point.getLongitude()), new LatLng(p.getLatitude(), p.getLongitude()));
    }

    /** The places within radius metres of the point, nearest first. */
    public static List<PoiItem> around(final LatLonPoint point, double radius) {
        List<PoiItem> near = new ArrayList<PoiItem>();
        for (PoiItem p : all()) {
            if (distance(point, p) <= radius) near.add(p);
        }
        Collections.sort(near, new Comparator<PoiItem>() {
            @Override
            public int compare(PoiItem a, PoiItem b) { return Float.compare(distance(point, a), distance(point, b)); }
        });
        return near;
    }
}
