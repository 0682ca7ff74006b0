package com.pelmetro.app.api.request;

import com.pelmetro.app.api.ApiRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Looks up clubs by keyword, which is the only parameter sent.
 */
public class ClubGetRequest extends ApiRequest {

    public final String endpoint = "ClubGetReq";

    // Content variables
    private String keyword;

    public ClubGetRequest(int urlCode, String keyword) {
        super();
        this.urlCode = urlCode;
        this.keyword = keyword;
    }

    @Override
    public String getQuery() {
        return "?keyword=" + encode(keyword);
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
