/*
 * Request aimed at one target user. It has the same single-parameter query shape as the apply
 * request and is built from the id passed to the constructor.
 */
package com.pelmetro.app.api.request;

import com.pelmetro.app.api.ApiRequest;

public class FriendsCancelReq extends ApiRequest {
    public FriendsCancelReq(int urlType , long targetUserId) {
        requestName =  "FriendsCancelReq";
        urlCode = urlType;
        this.targetUserId = targetUserId;
    }

    public final String requestName;

    private long targetUserId ;

    @Override
    public String getQuery() {

        return "?targetUserId=" + targetUserId;
    }

}
