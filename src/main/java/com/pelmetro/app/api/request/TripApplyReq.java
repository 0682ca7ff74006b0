/*
 * Builds the query for applying to a trip. It sends tripId as digits and passes the free-text
 * content through encode so that it can sit inside the query.
 */
package com.pelmetro.app.api.request;

import com.pelmetro.app.api.ApiRequest;

public class TripApplyReq extends ApiRequest {

    public final String apiName = "TripApplyReq";

    private long tripId;

    private String content;

    public TripApplyReq(int code, long tripId, String content){
        this.urlCode = code;
        this.tripId = tripId;
        this.content = content;
    }

    @Override
    public String getQuery() {
        return "?tripId=" + tripId + "&content=" + encode(content);
    }
}
