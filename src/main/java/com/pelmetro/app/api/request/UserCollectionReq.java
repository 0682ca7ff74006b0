/*
 * Builds a paged query for the user's collection, filtered by an int type and sent as type,
 * pageIndex and pageSize.
 */
package com.pelmetro.app.api.request;

import com.pelmetro.app.api.ApiRequest;

public class UserCollectionReq extends ApiRequest {

    public final String apiName = "UserCollectionReq";

    private int type;

    private int pageIndex;

    private int pageSize;

    public UserCollectionReq(int code, int type, int pageIndex, int pageSize) {
        this.urlCode = code;
        this.type = type;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
    }

    @Override
    public String getQuery() {
        // For example, type 2, pageIndex 1 and pageSize 15 give "?type=2&pageIndex=1&pageSize=15".
        return "?type=" + type + "&pageIndex=" + pageIndex + "&pageSize=" + pageSize;
    }
}
