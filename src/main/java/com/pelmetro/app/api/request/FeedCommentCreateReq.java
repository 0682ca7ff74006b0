/*
 * Sends a comment on a feed, with optional replyToUserId and parentId. All four values are fixed
 * by the constructor and none of them is validated. Only content goes through encode; the three
 * ids are written as plain numbers.
 */
package com.pelmetro.app.api.request;

import com.pelmetro.app.api.ApiRequest;

public class FeedCommentCreateReq extends ApiRequest {
    public FeedCommentCreateReq(int urlType , long feedId, long replyToUserId, long parentId, String content) {
        requestName =  "FeedCommentCreateReq";
        urlCode = urlType;
        this.feedId = feedId;
        this.replyToUserId = replyToUserId;
        this.parentId = parentId;
        this.content = content;
    }

    public final String requestName;

    private String content;

    private long replyToUserId ;

    private long feedId;

    private long parentId;


    @Override
    public String getQuery() {


        // All four values are always sent, zero ids included. content goes last, URL-encoded.
        return "?feedId=" + feedId + "&replyToUserId=" + replyToUserId + "&parentId=" + parentId + "&content=" + encode(content);
    }
}
