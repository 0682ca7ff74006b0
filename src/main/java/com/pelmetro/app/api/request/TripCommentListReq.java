/*
 * Builds a paged query for one trip's comments from tripId, pageIndex and pageSize.
 */
package com.pelmetro.app.api.request;

import com.pelmetro.app.api.ApiRequest;

public class TripCommentListReq extends ApiRequest {

    public final String apiName = "TripCommentListReq";

    private long tripId;

    private int pageIndex;

    private int pageSize;

    public TripCommentListReq(int code, long tripId, int pageIndex, int pageSize) {
        this.urlCode = code;
        this.tripId = tripId;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
    }

    @Override
    public String getQuery() {
        // For example, tripId 4, pageIndex 2 and pageSize 10 give
        // "?tripId=4&pageIndex=2&pageSize=10".
        return "?tripId=" + tripId + "&pageIndex=" + pageIndex + "&pageSize=" + pageSize;
    }
}
