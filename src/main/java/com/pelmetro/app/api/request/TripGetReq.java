/*
 * Builds the query that fetches one trip, keeping the code in urlCode and sending only tripId.
 */
package com.pelmetro.app.api.request;

import com.pelmetro.app.api.ApiRequest;

public class TripGetReq extends ApiRequest {

    public final String apiName = "TripGetReq";

    private long tripId;

    public TripGetReq(int code, long tripId) {
        this.urlCode = code;
        this.tripId = tripId;
    }

    @Override
    public String getQuery() {
        return "?tripId=" + tripId;
    }
}
