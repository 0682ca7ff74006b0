/*
 * Paged strategy list whose page index and size come from the constructor.
 */
package com.pelmetro.app.api.request;

import com.pelmetro.app.api.ApiRequest;

public class DestinationStrategyReq extends ApiRequest {
    public DestinationStrategyReq(int urlType , int pageIndex, int pageSize) {
        requestName =  "DestinationStrategyReq";
        urlCode = urlType;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
    }

    public final String requestName;

    private int pageIndex;

    private int pageSize;

    @Override
    public String getQuery() {
        // The cityId here is a constant in the code, not a field, so every instance sends the same
        // value whatever paging it carries.
        return "?cityId=210100" + "&pageIndex=" + pageIndex + "&pageSize=" + pageSize;
    }

}
