// Stand-in for the AMap geocoding service: a reverse-geocoded address (empty here: the service can't be reached).
package com.amap.api.services.geocoder;

import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class RegeocodeAddress {
    private final List<PoiItem> pois = new ArrayList<PoiItem>();

    public List<PoiItem> getPois() { return pois; }
}
