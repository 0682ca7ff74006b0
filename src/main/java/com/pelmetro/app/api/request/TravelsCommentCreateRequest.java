/*
 * Builds a comment on one travels content item; the reply target user id, parent id and text are
 * all given at construction.
 */
package com.pelmetro.app.api.request;

import com.pelmetro.app.api.ApiRequest;

public class TravelsCommentCreateRequest extends ApiRequest {

    public final String endpoint = "TravelsCommentCreateReq";

    private long travelsContentId;
    private long replyToUserId;
    private long parentId;
    private String content;

    public TravelsCommentCreateRequest(int urlCode, long travelsContentId, long replyToUserId, long parentId, String
            content) {
        super();
        this.urlCode = urlCode;
        this.travelsContentId = travelsContentId;
        this.replyToUserId = replyToUserId;
        this.parentId = parentId;
        this.content = content;
    }

    @Override
    public String getQuery() {
        // String.valueOf turns a null content into the text "null" before encode, so encode never
        // receives null here. The three ids are always sent, even when 0: ids 5, 0, 0 give
        // "?travelsContentId=5&replyToUserId=0&parentId=0&content=..." followed by the encoded
        // text.
        return "?travelsContentId=" + travelsContentId + "&replyToUserId=" + replyToUserId
                + "&parentId=" + parentId + "&content=" + encode(String.valueOf(content));
    }
}
