/*
 * Request for one feed by feedId, with optional paging values supplied through setters.
 */
package com.pelmetro.app.api.request;

import com.pelmetro.app.api.ApiRequest;

public class FeedGetReq extends ApiRequest {
    public FeedGetReq(int urlType) {
        requestName = "FeedGetReq";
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

        String query = "?feedId=" + feedId;

        // pageIndex is sent when it is zero or above, so its default 0 goes out, while pageSize is
        // sent only when positive. Calling only setFeedId(7) gives "?feedId=7&pageIndex=0".
        if (pageIndex > -1) {
            query += "&pageIndex=" + pageIndex;
        }

        if (pageSize > 0) {
            query += "&pageSize=" + pageSize;
        }

        return query;
    }
}
