/*
 * Builds the query for one notification, keeping the code in urlCode and sending only notifyId.
 */
package com.pelmetro.app.api.request;

import com.pelmetro.app.api.ApiRequest;

public class UserNotifyReq extends ApiRequest {

    public final String apiName = "UserNotifyReq";

    private long notifyId;

    public UserNotifyReq(int code, long notifyId) {
        this.urlCode = code;
        this.notifyId = notifyId;
    }

    @Override
    public String getQuery() {
        return "?notifyId=" + notifyId;
    }
}
