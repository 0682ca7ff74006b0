/*
 * Builds the query that asks for a check code for a phone number and a type. Both are appended as
 * is, for example "?phone=123&type=1".
 */
package com.pelmetro.app.api.request;

import com.pelmetro.app.api.ApiRequest;

public class UserCheckCodeReq extends ApiRequest {

    public final String apiName = "UserCheckCodeReq";

    private String phone;

    private int type;

    public UserCheckCodeReq(int code, String phone, int type) {
        this.urlCode = code;
        this.phone = phone;
        this.type = type;
    }

    @Override
    public String getQuery() {
        return "?phone=" + phone + "&type=" + type;
    }
}
