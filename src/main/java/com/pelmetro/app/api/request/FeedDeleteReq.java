/*
 * Request carrying a single feedId fixed at construction; the query is only that id, so 12 gives
 * "?feedId=12".
 */
package com.pelmetro.app.api.request;

import com.pelmetro.app.api.ApiRequest;

public class FeedDeleteReq extends ApiRequest {
    public FeedDeleteReq(int urlType , long feedId) {
        requestName =  "FeedDeleteReq";
        urlCode = urlType;
        this.feedId = feedId;
    }

    public final String requestName;

    private long feedId;

    @Override
    public String getQuery() {
        return  "?feedId=" + feedId ;

    }

}
