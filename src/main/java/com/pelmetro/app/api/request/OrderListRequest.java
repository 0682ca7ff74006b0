/*
 * Builds a paged order list request filtered by an int status, with all values given at
 * construction.
 */
package com.pelmetro.app.api.request;

import com.pelmetro.app.api.ApiRequest;

public class OrderListRequest extends ApiRequest {

    public final String endpoint = "OrderListReq";

    private int pageIndex;
    private int pageSize ;
    private int status;

    public OrderListRequest(int urlCode, int pageIndex, int pageSize, int status) {
        super();
        this.urlCode = urlCode;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
        this.status = status;
    }

    @Override
    public String getQuery() {
        // All three ints are appended as decimals in a fixed order: page 1, size 10, status 2
        // gives "?pageIndex=1&pageSize=10&status=2".
        return "?pageIndex=" + pageIndex + "&pageSize=" + pageSize + "&status=" + status;
    }
}
