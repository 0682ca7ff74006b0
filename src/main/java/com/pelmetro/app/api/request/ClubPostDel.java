/*
 * Builds the query that deletes a post, with the post id taken from the constructor.
 */
package com.pelmetro.app.api.request;

import com.pelmetro.app.api.ApiRequest;

public class ClubPostDel extends ApiRequest {
    public final String apiName = "ClubPostDelReq";
    private long postId;

    public ClubPostDel(int urlCode, long postId) {
        this.urlCode = urlCode;
        this.postId = postId;
    }

    @Override
    public String getQuery() {
        return "?postId=" + postId;
    }
}
