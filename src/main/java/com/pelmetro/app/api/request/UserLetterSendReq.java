/*
 * Builds the query that sends a letter to a user. It carries targetUserId, the encoded content and
 * an int type.
 */
package com.pelmetro.app.api.request;

import com.pelmetro.app.api.ApiRequest;

public class UserLetterSendReq extends ApiRequest {

    public final String apiName = "UserLetterSendReq";

    private long targetUserId;

    private String content;

    private int type;

    public UserLetterSendReq(int code, long targetUserId, String content, int type) {
        this.urlCode = code;
        this.targetUserId = targetUserId;
        this.content = content;
        this.type = type;
    }

    @Override
    public String getQuery() {
        // String.valueOf turns a null content into the text "null", which is then encoded, so
        // encode never receives null here.
        return "?targetUserId=" + targetUserId + "&content=" + encode(String.valueOf(content)) + "&type=" + type;
    }
}
