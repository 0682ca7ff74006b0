/*
 * Builds a paged query keyed by a post id. All three values come from setters and are always sent,
 * so any value left unset goes out as 0.
 */
package com.pelmetro.app.api.request;

import com.pelmetro.app.api.ApiRequest;

public class ClubPostList extends ApiRequest {
    public final String apiName = "ClubPostListReq";
    private long postId;
    private int pageIndex;
    private int pageSize;

    public ClubPostList(int urlCode) {
        this.urlCode = urlCode;
    }

    public void setPostId(long postId) {
        this.postId = postId;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    @Override
    public String getQuery() {
        return "?postId=" + postId +
                "&pageIndex=" + pageIndex +
                "&pageSize=" + pageSize;
    }
}
