/*
 * Builds a request that creates travels content. The id, text, location, tags, location time and
 * coordinates are set through setters, and getQuery writes them out.
 */
package com.pelmetro.app.api.request;

import com.pelmetro.app.api.ApiRequest;

public class TravelsContentCreateRequest extends ApiRequest {

    public final String endpoint = "TravelsContentCreateReq";

    // 旅记id
    private long id;
    // 旅记内容
    private String content;
    // 位置
    private String location;
    // 标签
    private String tags;
    // 位置时间
    private String locationTime;
    // 纬度
    private double lat;
    // 经度
    private double lng;

    /**
     * Only the request code is set here; every content field stays 0, 0.0 or null until its setter
     * runs.
     */
    public TravelsContentCreateRequest(int urlCode) {
        super();
        this.urlCode = urlCode;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public String getQuery() {
        // The four text fields go through encode, and the id and coordinates are appended as
        // numbers. The order is fixed as id, content, location, tags, locationTime, lat, lng, and
        // each one is sent whether or not it was set; lat 31.2 is written as "31.2".
        return "?id=" + id + "&content=" + encode(content) + "&location=" + encode(location) + "&tags=" + encode(tags) + "&locationTime=" + encode(locationTime)
                + "&lat=" + lat + "&lng=" + lng;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public void setLocationTime(String locationTime) {
        this.locationTime = locationTime;
    }
}
