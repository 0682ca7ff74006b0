/*
 * Paged search around a coordinate pair fixed in the constructor, together with the page index and
 * size.
 */
package com.pelmetro.app.api.request;

import com.pelmetro.app.api.ApiRequest;

public class FriendsNearbyReq extends ApiRequest {
    public FriendsNearbyReq(int urlType , double lat , double lng, int pageIndex, int pageSize) {
        requestName =  "FriendsNearbyReq";
        urlCode = urlType;
        this.lat = lat;
        this.lng = lng;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
    }

    public final String requestName;

    private double lat;

    private double lng;

    private int pageIndex;

    private int pageSize;


    @Override
    public String getQuery() {

        // Both coordinates are sent every time, zero and negative values included, in Java's
        // double text form, so 41.8 is written as "41.8" and 0 as "0.0".
        return "?lat=" + lat + "&lng=" + lng + "&pageIndex=" + pageIndex + "&pageSize=" + pageSize;
    }



}
