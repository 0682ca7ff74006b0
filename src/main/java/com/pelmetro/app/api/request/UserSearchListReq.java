/*
 * Builds a paged user search query from a keyword, pageIndex and pageSize.
 */
package com.pelmetro.app.api.request;

import com.pelmetro.app.api.ApiRequest;

public class UserSearchListReq extends ApiRequest {

    public final String apiName = "UserSearchListReq";

    private String keyword;

    private int pageIndex;

    private int pageSize;

    public UserSearchListReq(int code, String keyword, int pageIndex, int pageSize) {
        this.urlCode = code;
        this.keyword = keyword;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
    }

    @Override
    public String getQuery() {
        // String.valueOf turns a null keyword into the text "null" before encoding, so the keyword
        // key is always present.
        return "?keyword=" + encode(String.valueOf(keyword)) + "&pageIndex=" + pageIndex + "&pageSize=" + pageSize;
    }
}
