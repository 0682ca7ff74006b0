/*
 * Builds the query that creates a comment on a club post, possibly as a reply to a parent comment
 * or to a user. Every parameter is always sent. Any id left unset goes out as 0.
 */
package com.pelmetro.app.api.request;

import com.pelmetro.app.api.ApiRequest;

public class ClubPostCommentCreate extends ApiRequest {
    public final String apiName = "ClubPostCommentCreateReq";
    private long postId;
    private long parentId;
    private long replyToUserId;
    private String replyToName;
    private String content;
    /**
     * No setter exists for lat or lng, so both always go out as 0.0.
     */
    private double lat;
    private double lng;

    public ClubPostCommentCreate(int urlCode) {
        this.urlCode = urlCode;
    }

    public void setPostId(long postId) {
        this.postId = postId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public void setReplyToUserId(long replyToUserId) {
        this.replyToUserId = replyToUserId;
    }

    public void setReplyToName(String replyToName) {
        this.replyToName = replyToName;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public String getQuery() {
        // Reply-to name and content are free text and are URL-encoded; the ids and coordinates are
        // appended as they are.
        return "?postId=" + postId +
                "&parentId=" + parentId +
                "&replyToUserId=" + replyToUserId +
                "&replyToName=" + encode(replyToName) +
                "&content=" + encode(content) +
                "&lat=" + lat +
                "&lng=" + lng;
    }
}
