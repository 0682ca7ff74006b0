/*
 * Parameterless request that stores its URL code and returns null instead of a query string.
 */
package com.pelmetro.app.api.request;

import com.pelmetro.app.api.ApiRequest;

public class AppUpdateReq extends ApiRequest {
    public AppUpdateReq(int urlType) {
        requestName =  "AppUpdateReq";
        urlCode = urlType;
    }

    public final String requestName;

    @Override
    public String getQuery() {
        return null;
    }

}
