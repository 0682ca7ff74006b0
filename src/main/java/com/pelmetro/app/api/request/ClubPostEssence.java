/*
 * Builds the query that changes a post's essence state, sending the post id and a type code as
 * given.
 */
package com.pelmetro.app.api.request;

import com.pelmetro.app.api.ApiRequest;

public class ClubPostEssence extends ApiRequest {
    public final String apiName = "ClubPostEssenceReq";
    private long postId;
    private int type;

    public ClubPostEssence(int urlCode, long postId, int type) {
        this.urlCode = urlCode;
        this.postId = postId;
        this.type = type;
    }

    @Override
    public String getQuery() {
        return "?postId=" + postId + "&type=" + type;
    }
}
