/*
 * Requests one city by the id given to the constructor; the query is only that id, so id 3 gives
 * "?id=3".
 */
package com.pelmetro.app.api.request;

import com.pelmetro.app.api.ApiRequest;

public class DestinationCityDetailReq extends ApiRequest {
    public DestinationCityDetailReq(int urlType, long id) {
        requestName =  "DestinationCityDetailReq";
        urlCode = urlType;
        this.id = id;
    }

    public final String requestName;

    private long id;

    @Override
    public String getQuery() {
        return "?id=" + id;
    }

}
