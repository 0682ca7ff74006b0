/*
 * Paged city list. isHot is an int that goes out unchanged on every query alongside the paging
 * values: 1, 0 and 10 give "?isHot=1&pageIndex=0&pageSize=10".
 */
package com.pelmetro.app.api.request;

import com.pelmetro.app.api.ApiRequest;

public class DestinationCityListReq extends ApiRequest {
    public DestinationCityListReq(int urlType, int isHot , int pageIndex, int pageSize) {
        requestName =  "DestinaitonCityListReq";
        urlCode = urlType;
        this.isHot = isHot;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
    }

    public final String requestName;

    private int isHot;

    private int pageIndex;

    private int pageSize;

    @Override
    public String getQuery() {
        return "?isHot=" + isHot + "&pageIndex=" + pageIndex + "&pageSize=" + pageSize;
    }
}
