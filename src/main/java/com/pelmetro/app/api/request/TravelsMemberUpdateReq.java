/*
 * Builds the query for a member update by sending userId, travelsId under the key travlesId, and
 * type, in that order.
 */
package com.pelmetro.app.api.request;

import com.pelmetro.app.api.ApiRequest;

public class TravelsMemberUpdateReq extends ApiRequest {

    public final String apiName = "TravelsMumberUpdateReq";

    private String userId;

    private long travelsId;

    private int type;

    public TravelsMemberUpdateReq(int code, String userId, long travelsId, int type) {
        this.urlCode = code;
        this.userId = userId;
        this.travelsId = travelsId;
        this.type = type;
    }

    @Override
    public String getQuery() {
        // userId is a String, so it is concatenated as is; for example "u1", 8 and 2 give
        // "?userId=u1&travlesId=8&type=2".
        return "?userId=" + userId + "&travlesId=" + travelsId + "&type=" + type;
    }
}
