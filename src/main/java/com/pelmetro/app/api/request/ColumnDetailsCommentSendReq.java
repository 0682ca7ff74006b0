/*
 * Sends a comment on an item identified by id, with optional reply and parent ids. Every value is
 * fixed in the constructor and none is checked.
 */
package com.pelmetro.app.api.request;

import com.pelmetro.app.api.ApiRequest;

public class ColumnDetailsCommentSendReq extends ApiRequest {
    public ColumnDetailsCommentSendReq(int urlType, long id, long replyToUserId, long parentId, String content) {
        requestName = "ColumnDetailsCommentSendReq";

        urlCode = urlType;
        this.id = id;
        this.replyToUserId = replyToUserId;
        this.parentId = parentId;
        this.content = content;
    }

    public final String requestName;

    private String content;

    /**
     * These zero initializers are always overwritten by the constructor, so the value the caller
     * passes, zero included, is the one that gets sent.
     */
    private long replyToUserId = 0;

    private long id;

    private long parentId = 0;


    @Override
    public String getQuery() {

        // All four values are always sent, zero ids included. content goes last, URL-encoded.
        return "?id=" + id + "&replyToUserId=" + replyToUserId + "&parentId=" + parentId + "&content=" + encode(content);
    }

}
