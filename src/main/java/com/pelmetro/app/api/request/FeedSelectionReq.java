/*
 * Parameterless request that keeps only its URL code and returns null rather than an empty query.
 */
package com.pelmetro.app.api.request;

import com.pelmetro.app.api.ApiRequest;

public class FeedSelectionReq extends ApiRequest {
    public FeedSelectionReq(int urlType) {
        requestName =  "FeedSelectionReq";
        urlCode = urlType;
    }

    public final String requestName;


    @Override
    public String getQuery() {

        return  null;
    }

}
