/*
 * Builds the query that pages through letters with one user, anchored by sinceId and sinceType
 * instead of a page index.
 */
package com.pelmetro.app.api.request;

import com.pelmetro.app.api.ApiRequest;

public class UserLetterListReq extends ApiRequest {

    public final String apiName = "UserLetterListReq";

    private long sinceId;

    private int sinceType;

    private long targetUserId;

    private int pageSize;

    public UserLetterListReq(int code, long sinceId, int sinceType, long targetUserId, int pageSize) {
        this.urlCode = code;
        this.sinceId = sinceId;
        this.sinceType = sinceType;
        this.targetUserId = targetUserId;
        this.pageSize = pageSize;
    }

    @Override
    public String getQuery() {
        // Every value is sent. For example, sinceId 100, sinceType 0, targetUserId 7 and pageSize
        // 20 give "?sinceId=100&sinceType=0&targetUserId=7&pageSize=20".
        return "?sinceId=" + sinceId + "&sinceType=" + sinceType + "&targetUserId=" + targetUserId + "&pageSize=" + pageSize;
    }
}
