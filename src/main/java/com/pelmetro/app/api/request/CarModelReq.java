/*
 * Builds the query for a lookup by brand, keeping the caller's code in the inherited urlCode and
 * sending brandId as the only parameter, for example "?brandId=42".
 */
package com.pelmetro.app.api.request;

import com.pelmetro.app.api.ApiRequest;

public class CarModelReq extends ApiRequest {

    public final String apiName = "CarModelReq";

    private long brandId;

    public CarModelReq(int code, long brandId) {
        this.urlCode = code;
        this.brandId = brandId;
    }

    @Override
    public String getQuery() {
        return "?brandId=" + brandId;
    }
}
