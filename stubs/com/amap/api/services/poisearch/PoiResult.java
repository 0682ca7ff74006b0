// Stand-in for the AMap POI search service: a result page (empty here: the service can't be reached).
package com.amap.api.services.poisearch;

import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;

public class PoiResult {
    private final ArrayList<PoiItem> pois = new ArrayList<PoiItem>();

    public ArrayList<PoiItem> getPois() { return pois; }
}
