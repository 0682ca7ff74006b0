package com.pelmetro.app.api.request;

import com.pelmetro.app.api.ApiRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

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

    private static String encode(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(value);
        }
    }
}
