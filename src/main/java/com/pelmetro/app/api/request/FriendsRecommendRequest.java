/*
 * Builds a friend recommendation request that asks for one page of a given size.
 */
package com.pelmetro.app.api.request;

import com.pelmetro.app.api.ApiRequest;

public class FriendsRecommendRequest extends ApiRequest {

    public final String endpoint = "FriendsRecommendReq";

    // Content variables
    private int pageSize;

    public FriendsRecommendRequest(int urlCode, int pageSize) {
        super();
        this.urlCode = urlCode;
        this.pageSize = pageSize;
    }

    @Override
    public String getQuery() {
        // The int is appended as a plain decimal, so pageSize 20 gives "?pageSize=20"; no page
        // index is sent.
        return "?pageSize=" + pageSize;
    }
}
