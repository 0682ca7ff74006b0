// Working replacement for the AMap POI search web service: searches the places of places.json on the main thread
// (keyword on name, type and address; one of the '|'-separated categories; the query's city by name or code; the
// search bound, nearest first) and answers the query's page with code 1000.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.Places;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Filters the places bundled with the app inside a main-thread callback, whereas AMap's PoiSearch
 * sends the query to its web service off the main thread; here the keyword is matched as a plain
 * substring, each category must equal one ';'-separated type part, and the code is 1000 whenever a
 * listener is set.
 */
public class PoiSearch {
    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int code);

        void onPoiItemSearched(PoiItem item, int code);
    }

    public static class Query {
        private final String query, category, city;
        private int pageSize = 20, pageNum;

        public Query(String query, String category, String city) {
            this.query = query;
            this.category = category;
            this.city = city;
        }

        public void setPageSize(int size) { pageSize = size; }

        public void setPageNum(int num) { pageNum = num; }

        boolean matches(PoiItem p) {
            if (!isBlank(city) && !city.equals(p.getCityName()) && !city.equals(p.getCityCode())) return false;
            if (!isBlank(query) && !p.getTitle().contains(query) && !p.getTypeDes().contains(query) && !p.getSnippet().contains(query)) return false;
            if (isBlank(category)) return true;
            List<String> types = Arrays.asList(p.getTypeDes().split(";"));
            for (String c : category.split("\\|")) {
                if (types.contains(c)) return true;
            }
            return false;
        }
    }

    public static class SearchBound {
        private final LatLonPoint center;
        private final int radius;

        public SearchBound(LatLonPoint center, int radiusInMeters) {
            this.center = center;
            this.radius = radiusInMeters;
        }
    }

    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) { this.query = query; }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) { this.listener = listener; }

    public void setBound(SearchBound bound) { this.bound = bound; }

    public void searchPOIAsyn() {
        final OnPoiSearchListener l = listener;
        if (l == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() { l.onPoiSearched(search(), 1000); }
        });
    }

    private PoiResult search() {
        List<PoiItem> found = new ArrayList<PoiItem>();
        for (PoiItem p : bound == null ? Places.all() : Places.around(bound.center, bound.radius)) {
            if (query.matches(p)) found.add(p);
        }
        int from = Math.min(found.size(), query.pageNum * query.pageSize);
        return new PoiResult(found.subList(from, Math.min(found.size(), from + query.pageSize)));
    }

    private static boolean isBlank(String s) { return s == null || s.trim().isEmpty(); }
}
