/*
 * Searches destinations by an encoded keyword with paging. City and coordinates are added from
 * optional setters when they are not left at their defaults.
 */
package com.pelmetro.app.api.request;

import com.pelmetro.app.api.ApiRequest;

public class DestinationListReq extends ApiRequest {
    public DestinationListReq(int urlType , String keyword, int pageIndex, int pageSize) {
        requestName =  "DestinationListReq";
        urlCode = urlType;
        this.keyword = keyword;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
    }

    public final String requestName;

    private double lng;

    private long cityId;

    private double lat;

    private String keyword;

    private int pageIndex;

    private int pageSize;

    public void setCityId(long cityId) {
        this.cityId = cityId;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    @Override
    public String getQuery() {
        String query = "?keyword=" + encode(keyword) + "&pageIndex=" + pageIndex + "&pageSize=" + pageSize  ;
        // cityId is sent whenever it is non-zero, negative values included. lat and lng are
        // checked separately and each is sent only when positive. Example: cityId 5, lat 41.8 and
        // lng 0 append "&cityId=5&lat=41.8" after the paging values.
        if (cityId != 0) {
            query += "&cityId=" + cityId;
        }

        if (lat > 0) {
            query += "&lat=" + lat ;
        }

        if (lng > 0) {
            query += "&lng=" + lng ;
        }
        return query;
    }

}
