/*
 * Parameterless request; unlike some sibling requests, its query is an empty string rather than
 * null.
 */
package com.pelmetro.app.api.request;

import com.pelmetro.app.api.ApiRequest;

public class ClubTagsListReq extends ApiRequest {
    public ClubTagsListReq(int urlType) {
        requestName = "ClubTagsListReq";
        urlCode = urlType;
    }

    public final String requestName;

    @Override
    public String getQuery() {
        return "";
    }

}
