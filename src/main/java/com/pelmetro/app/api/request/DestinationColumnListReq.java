/*
 * Paged column list with the same query shape as the other plain paged requests. Both values are
 * fixed in the constructor and are sent even when zero.
 */
package com.pelmetro.app.api.request;

import com.pelmetro.app.api.ApiRequest;

public class DestinationColumnListReq extends ApiRequest {
    public DestinationColumnListReq(int urlType, int pageIndex , int pageSize) {
        requestName =  "DestinaitonColumnListReq";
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
