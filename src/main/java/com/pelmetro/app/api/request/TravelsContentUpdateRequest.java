/*
 * Builds a content update request with every field given at construction and written out by
 * getQuery.
 */
package com.pelmetro.app.api.request;

import com.pelmetro.app.api.ApiRequest;

public class TravelsContentUpdateRequest  extends ApiRequest {

    public final String endpoint = "TravelsContentUpdateReq";

    /**
     * These fields have package access, not private, so other code in this package can change them
     * before getQuery runs.
     */
    long id;
    String tags;
    String content;
    String locationTime;
    String location;
    double lat;
    double lng;

    public TravelsContentUpdateRequest(int urlCode, long id, String tags, String content, String locationTime,
            String location, double lat, double lng) {
        super();
        this.urlCode = urlCode;
        this.id = id;
        this.tags = tags;
        this.content = content;
        this.locationTime = locationTime;
        this.location = location;
        this.lat = lat;
        this.lng = lng;
    }

    @Override
    public String getQuery() {
        // The text fields go through encode, and the id and coordinates are appended as numbers;
        // lat 31.2 becomes "31.2".
        return "?id=" + id + "&tags=" + encode(tags) + "&content=" + encode(content) + "&locationTime=" + encode(locationTime)
                + "&location=" + encode(location) + "&lat=" + lat + "&lng=" + lng;
    }
}
