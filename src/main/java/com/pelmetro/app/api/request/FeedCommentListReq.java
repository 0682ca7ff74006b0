/*
 * Paged comment list for one feed, with every input supplied by setters after construction.
 */
package com.pelmetro.app.api.request;

import com.pelmetro.app.api.ApiRequest;

public class FeedCommentListReq extends ApiRequest {

    public FeedCommentListReq(int urlType) {
        requestName = "FeedCommentListReq";
        urlCode = urlType;
    }

    public final String requestName;
    private long feedId;
    private int pageIndex;
    private int pageSize;

    public void setFeedId(long feedId) {
        this.feedId = feedId;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    @Override
    public String getQuery() {
        // All three values are always sent, and any setter left uncalled sends 0. Calling only
        // setFeedId(5) gives "?feedId=5&pageIndex=0&pageSize=0".
        return "?feedId=" + feedId + "&pageIndex=" + pageIndex + "&pageSize=" + pageSize;

    }

}
