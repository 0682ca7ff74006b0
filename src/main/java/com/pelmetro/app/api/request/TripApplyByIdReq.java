/*
 * Builds the query for fetching one application by its id, keeping the code in urlCode and sending
 * "?applyId=" followed by the id.
 */
package com.pelmetro.app.api.request;

import com.pelmetro.app.api.ApiRequest;

public class TripApplyByIdReq extends ApiRequest {

    public final String apiName = "TripApplyReq";

    private long applyId;

    public TripApplyByIdReq(int code, long applyId){
        this.urlCode = code;
        this.applyId = applyId;
    }

    @Override
    public String getQuery() {
        return "?applyId=" + applyId;
    }
}
