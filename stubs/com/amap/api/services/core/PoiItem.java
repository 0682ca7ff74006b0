// Working replacement for the AMap search service: a point of interest (a place of places.json).
package com.amap.api.services.core;

/**
 * Stores the id but offers no getPoiId(), unlike AMap's PoiItem, and keeps only these few fields.
 */
public class PoiItem {
    private final String poiId, title, snippet;
    private final LatLonPoint point;
    private String cityName = "", cityCode = "", provinceName = "", typeDes = "";

    public PoiItem(String poiId, LatLonPoint point, String title, String snippet) {
        this.poiId = poiId;
        this.point = point;
        this.title = title;
        this.snippet = snippet;
    }

    public String getTitle() { return title; }

    public String getSnippet() { return snippet; }

    public LatLonPoint getLatLonPoint() { return point; }

    public String getCityName() { return cityName; }

    public void setCityName(String cityName) { this.cityName = cityName; }

    public String getCityCode() { return cityCode; }

    public void setCityCode(String cityCode) { this.cityCode = cityCode; }

    public String getProvinceName() { return provinceName; }

    public void setProvinceName(String provinceName) { this.provinceName = provinceName; }

    public String getTypeDes() { return typeDes; }

    public void setTypeDes(String typeDes) { this.typeDes = typeDes; }
}
