/*
 * Carries only the code and sends an empty query.
 */
package com.pelmetro.app.api.request;

import com.pelmetro.app.api.ApiRequest;

public class UserMineReq extends ApiRequest {

    public final String apiName = "UserMineReq";

    public UserMineReq(int code) {
        this.urlCode = code;
    }

    @Override
    public String getQuery() {
        return "";
    }
}
