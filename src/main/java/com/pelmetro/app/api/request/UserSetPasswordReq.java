/*
 * Builds the query that sets a password with phone and check code. Only the password goes through
 * encode.
 */
package com.pelmetro.app.api.request;

import com.pelmetro.app.api.ApiRequest;

public class UserSetPasswordReq extends ApiRequest {

    public final String apiName = "UserSetPasswordReq";

    private String phone;

    private String password;

    private String checkCode;

    public UserSetPasswordReq(int code, String phone, String password, String checkCode) {
        this.urlCode = code;
        this.phone = phone;
        this.password = password;
        this.checkCode = checkCode;
    }

    @Override
    public String getQuery() {
        // The order is phone, password, checkCode. phone and checkCode are appended as is.
        return "?phone=" + phone + "&password=" + encode(password) + "&checkCode=" + checkCode;
    }
}
