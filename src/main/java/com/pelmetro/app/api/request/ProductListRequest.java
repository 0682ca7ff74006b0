/*
 * Builds a paged product list request whose page index and size are fixed at construction.
 */
package com.pelmetro.app.api.request;

import com.pelmetro.app.api.ApiRequest;

public class ProductListRequest extends ApiRequest {

    public final String endpoint = "ProductListReq";

    // Content variables
    // 请求页
    private int pageIndex;
    // 每页条数
    private int pageSize;

    public ProductListRequest(int urlCode, int pageIndex, int pageSize) {
        super();
        this.urlCode = urlCode;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
    }

    @Override
    public String getQuery() {
        // Both ints are appended as decimals, so page 2 with size 15 gives
        // "?pageIndex=2&pageSize=15".
        return "?pageIndex=" + pageIndex + "&pageSize=" + pageSize;
    }
}
