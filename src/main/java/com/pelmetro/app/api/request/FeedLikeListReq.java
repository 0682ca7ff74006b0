/*
 * Paged list for one feed. feedId and the paging values are fixed in the constructor and all three
 * are always sent, for example "?feedId=3&pageIndex=1&pageSize=20".
 */
package com.pelmetro.app.api.request;

import com.pelmetro.app.api.ApiRequest;

public class FeedLikeListReq extends ApiRequest {
    public FeedLikeListReq(int urlType, long feedId , int pageIndex, int pageSize) {
        requestName =  "FeedLikeListReq";
        urlCode = urlType;
        this.feedId = feedId;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
    }

    public final String requestName;

    private long feedId;

    private int pageIndex;

    private int pageSize;

    @Override
    public String getQuery() {
        return "?feedId=" + feedId + "&pageIndex=" + pageIndex + "&pageSize=" + pageSize;
    }

}
