/*
 * Builds a paged query for the user's own trip applications, sending only pageIndex and pageSize.
 */
package com.pelmetro.app.api.request;

import com.pelmetro.app.api.ApiRequest;

public class UserTripApplyListReq extends ApiRequest {

    public final String apiName = "UserTripApplyListReq";

    private int pageIndex;

    private int pageSize;

    public UserTripApplyListReq(int code, int pageIndex, int pageSize) {
        this.urlCode = code;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
    }

    @Override
    public String getQuery() {
        // For example, pageIndex 1 and pageSize 20 give "?pageIndex=1&pageSize=20".
        return "?pageIndex=" + pageIndex + "&pageSize=" + pageSize;
    }
}
