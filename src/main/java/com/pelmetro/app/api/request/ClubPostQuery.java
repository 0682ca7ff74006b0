/*
 * Builds a paged post query that can be narrowed by club, by topic and by a criteria code. The
 * page index and size are always sent. Club and topic are added only when positive.
 */
package com.pelmetro.app.api.request;

import com.pelmetro.app.api.ApiRequest;

public class ClubPostQuery extends ApiRequest {
    public final String apiName = "ClubPostListReq";
    private long clubId;
    private long topicId;
    private int queryCriteria;

    private int pageIndex;
    private int pageSize;

    public ClubPostQuery(int urlCode) {
        this.urlCode = urlCode;
    }

    public void setClubId(long clubId) {
        this.clubId = clubId;
    }

    public void setTopicId(long topicId) {
        this.topicId = topicId;
    }

    public void setQueryCriteria(int queryCriteria) {
        this.queryCriteria = queryCriteria;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    @Override
    public String getQuery() {
        String query = "";
        query += "?pageIndex=" + pageIndex
                + "&pageSize=" + pageSize;
        if (clubId > 0) query += "&clubId=" + clubId;
        if (topicId > 0) query += "&topicId=" + topicId;
        // Because queryCriteria defaults to 0, it is sent unless it is set negative. For example,
        // topicId 7 and criteria -1 give "?pageIndex=0&pageSize=0&topicId=7".
        if (queryCriteria >= 0) query += "&queryCriteria=" + queryCriteria;

        return query;
    }
}
