/*
 * Carries only the code; the query is empty, so the request sends no parameters.
 */
package com.pelmetro.app.api.request;

import com.pelmetro.app.api.ApiRequest;

public class UserAddressListReq extends ApiRequest {

    public final String apiName = "UserAddressListReq";

    public UserAddressListReq(int code) {
        this.urlCode = code;
    }

    @Override
    public String getQuery() {
        return "";
    }
}
