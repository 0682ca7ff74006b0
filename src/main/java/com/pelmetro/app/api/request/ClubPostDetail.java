/*
 * Builds a paged query for a post's detail, with the post id, page index and page size all fixed
 * by the constructor and always sent.
 */
package com.pelmetro.app.api.request;

import com.pelmetro.app.api.ApiRequest;

public class ClubPostDetail extends ApiRequest {
    public final String apiName = "ClubPostDetailReq";
    private long postId;
    private int pageIndex;
    private int pageSize;

    public ClubPostDetail(int urlCode, long postId, int pageIndex, int pageSize) {
        this.urlCode = urlCode;
        this.postId = postId;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
    }

    @Override
    public String getQuery() {
        return "?postId=" + postId +
                "&pageIndex=" + pageIndex +
                "&pageSize=" + pageSize;
    }
}
