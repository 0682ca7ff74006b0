/*
 * Builds a request for one travels entry by id, asking for the first page of a given size.
 */
package com.pelmetro.app.api.request;

import com.pelmetro.app.api.ApiRequest;

public class TravelsGetRequest extends ApiRequest {

    public final String endpoint = "TravelsGetReq";

    // Content variables
    // 游记ID
    private long id;
    // 页大小
    private int pageSize;

    private int pageIndex;

    public TravelsGetRequest(int urlCode, long id, int pageSize) {
        super();
        this.urlCode = urlCode;
        this.id = id;
        this.pageSize = pageSize;
        this.pageIndex = 0;
    }

    @Override
    public String getQuery() {
        // pageIndex is always 0 because only the constructor sets it, so id 9 with size 20 gives
        // "?id=9&pageIndex=0&pageSize=20".
        return "?id=" + id + "&pageIndex=" + pageIndex + "&pageSize=" + pageSize;
    }
}
