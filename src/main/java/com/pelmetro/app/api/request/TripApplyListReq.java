/*
 * Builds the query that lists the applications of one trip, keeping the code in urlCode and
 * sending only tripId.
 */
package com.pelmetro.app.api.request;

import com.pelmetro.app.api.ApiRequest;

public class TripApplyListReq extends ApiRequest {

    public final String apiName = "TripApplyListReq";

    private long tripId;

    public TripApplyListReq(int urlCode, long tripId) {
        this.urlCode = urlCode;
        this.tripId = tripId;
    }

    @Override
    public String getQuery() {
        return "?tripId=" + tripId;
    }
}
