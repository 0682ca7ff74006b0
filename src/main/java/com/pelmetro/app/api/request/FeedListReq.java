/*
 * Paged list for one target user. All three constructor values are always sent: user 6, page 0 and
 * size 10 give "?targetUserId=6&pageIndex=0&pageSize=10".
 */
package com.pelmetro.app.api.request;

import com.pelmetro.app.api.ApiRequest;

public class FeedListReq extends ApiRequest {
    public FeedListReq(int urlType , long targetUserId , int pageIndex, int pageSize) {
        requestName =  "FeedListReq";
        urlCode = urlType;
        this.targetUserId = targetUserId;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
    }

    public final String requestName;

    private long targetUserId;

    private int pageIndex;

    private int pageSize;

    @Override
    public String getQuery() {

        return "?targetUserId=" + targetUserId + "&pageIndex=" + pageIndex + "&pageSize=" + pageSize;
    }

}
