// Working replacement for the AMap geocoding service: a reverse-geocoded address (that of the nearest place) and the
// places around the point.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.PoiItem;

import java.util.List;

public class RegeocodeAddress {
    private final PoiItem nearest;
    private final List<PoiItem> pois;

    RegeocodeAddress(PoiItem nearest, List<PoiItem> pois) {
        this.nearest = nearest;
        this.pois = pois;
    }

    public String getFormatAddress() { return nearest.getCityName() + nearest.getSnippet(); }

    public String getProvince() { return nearest.getProvinceName(); }

    public String getCity() { return nearest.getCityName(); }

    public String getCityCode() { return nearest.getCityCode(); }

    public List<PoiItem> getPois() { return pois; }
}
