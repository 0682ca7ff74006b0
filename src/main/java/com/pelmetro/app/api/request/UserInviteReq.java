/*
 * Builds the query that invites a follower to a target, sending fansId, targetId and an int type,
 * in that order.
 */
package com.pelmetro.app.api.request;

import com.pelmetro.app.api.ApiRequest;

public class UserInviteReq extends ApiRequest {

    public final String apiName = "UserInviteReq";

    private long fansId;

    private long targetId;

    private int type;

    public UserInviteReq(int code, long fansId, long targetId, int type) {
        this.urlCode = code;
        this.fansId = fansId;
        this.targetId = targetId;
        this.type = type;
    }

    @Override
    public String getQuery() {
        // For example, fansId 3, targetId 8 and type 1 give "?fansId=3&targetId=8&type=1".
        return "?fansId=" + fansId + "&targetId=" + targetId + "&type=" + type;
    }
}
