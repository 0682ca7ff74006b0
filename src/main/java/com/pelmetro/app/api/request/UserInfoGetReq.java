/*
 * Builds the query that fetches another user's profile, keeping the code in urlCode and sending
 * only targetUserId.
 */
package com.pelmetro.app.api.request;

import com.pelmetro.app.api.ApiRequest;

public class UserInfoGetReq extends ApiRequest {

    public final String apiName = "UserInfoGetReq";

    private long targetUserId;

    public UserInfoGetReq(int code, long targetUserId) {
        this.urlCode = code;
        this.targetUserId = targetUserId;
    }

    @Override
    public String getQuery() {
        return "?targetUserId=" + targetUserId;
    }
}
