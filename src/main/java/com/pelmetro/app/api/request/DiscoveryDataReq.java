/*
 * Parameterless request that keeps only its URL code; getQuery returns null.
 */
package com.pelmetro.app.api.request;

import com.pelmetro.app.api.ApiRequest;

public class DiscoveryDataReq extends ApiRequest {
    public DiscoveryDataReq(int urlType) {
        requestName =  "DiscoveryDataReq";
        urlCode = urlType;

    }

    public final String requestName;

    @Override
    public String getQuery() {
        return null;
    }
}
