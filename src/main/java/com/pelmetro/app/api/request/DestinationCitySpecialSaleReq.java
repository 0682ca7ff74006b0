/*
 * Paged request that carries only the page index and size. Both are fixed at construction and
 * always sent, so 2 and 10 give "?pageIndex=2&pageSize=10".
 */
package com.pelmetro.app.api.request;

import com.pelmetro.app.api.ApiRequest;

public class DestinationCitySpecialSaleReq extends ApiRequest {
    public DestinationCitySpecialSaleReq(int urlType , int pageIndex, int pageSize) {
        requestName =  "DestinationCitySpecialSaleReq";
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
