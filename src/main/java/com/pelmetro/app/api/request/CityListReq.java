/*
 * Builds the query for a lookup by province, keeping the caller's code in urlCode and sending
 * provinceId as the only parameter, for example "?provinceId=3".
 */
package com.pelmetro.app.api.request;

import com.pelmetro.app.api.ApiRequest;

public class CityListReq extends ApiRequest {

    public final String apiName = "CityListReq";

    private long provinceId;

    public CityListReq(int code, long provinceId) {
        this.urlCode = code;
        this.provinceId = provinceId;
    }

    @Override
    public String getQuery() {
        return "?provinceId=" + provinceId;
    }
}
