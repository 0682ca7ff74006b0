package com.pelmetro.app.api.request;

import com.pelmetro.app.api.ApiRequest;
import com.pelmetro.app.core.App;

public class ClubGet extends ApiRequest {
    public final String apiName = "ClubGetReq";
    private long clubId;

    public ClubGet(int urlCode, long clubId) {
        this.urlCode = urlCode;
        this.clubId = clubId;
    }

    @Override
    public String getQuery() {
        // The user id is read from App each time the query is built, not when the request is
        // constructed.
        return "?id=" + clubId
                + "&userId=" + App.getInstance().getLoginUid();
    }
}
