/*
 * Builds the query that adds a place the user wants to visit. It sends an int type and the name
 * passed through encode.
 */
package com.pelmetro.app.api.request;

import com.pelmetro.app.api.ApiRequest;

public class UserWantGoReq extends ApiRequest {

    public final String apiName = "UserWantGoReq";

    private int type;

    private String name;

    public UserWantGoReq(int code, int type, String name) {
        this.urlCode = code;
        this.type = type;
        this.name = name;
    }

    @Override
    public String getQuery() {
        return "?type=" + type + "&name=" + encode(name);
    }
}
