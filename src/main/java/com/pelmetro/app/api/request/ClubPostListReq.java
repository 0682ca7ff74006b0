/*
 * Paged list request whose query always sends both paging values as given; pageIndex 1 and
 * pageSize 20 give "?pageIndex=1&pageSize=20".
 */
package com.pelmetro.app.api.request;

import com.pelmetro.app.api.ApiRequest;

public class ClubPostListReq extends ApiRequest {

    public ClubPostListReq(int urlType, int pageIndex, int pageSize) {
        requestName = "ClubPostListReq";
        urlCode = urlType;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
    }

    public final String requestName;

    private int pageIndex;

    private int pageSize;

    @Override
    public String getQuery() {
        return "?pageIndex=" + pageIndex + "&pageSize=" + pageSize;
    }
}
