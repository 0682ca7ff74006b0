/*
 * Builds the query that posts a trip comment. The three ids are sent as digits and only the
 * content is encoded.
 */
package com.pelmetro.app.api.request;

import com.pelmetro.app.api.ApiRequest;

public class TripCommentCreateReq extends ApiRequest {

    public final String apiName = "TripCommentCreateReq";

    private long tripId;

    private long replyToUserId;

    private long parentId;

    private String content;

    public TripCommentCreateReq(int code, long tripId, long replyToUserId, long parentId, String content) {
        this.urlCode = code;
        this.tripId = tripId;
        this.replyToUserId = replyToUserId;
        this.parentId = parentId;
        this.content = content;
    }

    @Override
    public String getQuery() {
        // The order is fixed: tripId, replyToUserId, parentId, content. Ids of 0 are still sent,
        // because no id is checked before it is appended.
        return "?tripId=" + tripId + "&replyToUserId=" + replyToUserId + "&parentId=" + parentId + "&content=" + encode(content);
    }
}
