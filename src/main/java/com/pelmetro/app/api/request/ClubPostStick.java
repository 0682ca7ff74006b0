/*
 * Builds the query that sticks a post to the top or unsticks it, sending the post id and type as
 * given.
 */
package com.pelmetro.app.api.request;

import com.pelmetro.app.api.ApiRequest;

public class ClubPostStick extends ApiRequest {
    public final String apiName = "ClubPostStickReq";
    private long postId;
    private int type;  // 是否置顶

    public ClubPostStick(int urlCode, long postId, int type) {
        this.urlCode = urlCode;
        this.postId = postId;
        this.type = type;
    }

    @Override
    public String getQuery() {
        return "?postId=" + postId + "&type=" + type;
    }


}
