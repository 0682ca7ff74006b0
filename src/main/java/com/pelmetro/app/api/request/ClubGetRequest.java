/*
 * Builds a club lookup request whose only query parameter is a keyword given at construction.
 */
package com.pelmetro.app.api.request;

import com.pelmetro.app.api.ApiRequest;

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
        // The keyword goes through encode before it is appended, so text with spaces or symbols is
        // not pasted in raw.
        return "?keyword=" + encode(keyword);
    }
}
