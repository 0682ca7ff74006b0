/*
 * Builds the query that invites a follower to a trip, sending tripId and then fansId, for example
 * "?tripId=3&fansId=11".
 */
package com.pelmetro.app.api.request;

import com.pelmetro.app.api.ApiRequest;

public class TripInviteReq extends ApiRequest {

    public final String apiName = "TripInviteReq";

    private long tripId;

    private long fansId;

    public TripInviteReq(int code, long tripId, long fansId){
        this.urlCode = code;
        this.tripId = tripId;
        this.fansId = fansId;
    }

    @Override
    public String getQuery() {
        return "?tripId=" + tripId + "&fansId=" + fansId;
    }
}
