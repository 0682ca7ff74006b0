/*
 * Paged community list configured through setters, with an optional isRecommend flag.
 */
package com.pelmetro.app.api.request;

import com.pelmetro.app.api.ApiRequest;

public class FeedCommunityListReq extends ApiRequest {
    public FeedCommunityListReq(int urlType) {
        requestName =  "FeedCommunityListReq";
        urlCode = urlType;
    }

    public final String requestName;

    private int pageIndex;

    private int pageSize;

    private int isRecommend;

    public void setIsRecommend(int isRecommend) {
        this.isRecommend = isRecommend;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    @Override
    public String getQuery() {
        String query = "?pageIndex=" + pageIndex + "&pageSize=" + pageSize;
        // isRecommend is appended only when it is exactly 1; the default 0, or any other value,
        // leaves it out. Example: page 1, size 20 and a flag of 1 give
        // "?pageIndex=1&pageSize=20&isRecommend=1".
        if (isRecommend == 1) {
            query += "&isRecommend=" + isRecommend;
        }
        return query;
    }

}
