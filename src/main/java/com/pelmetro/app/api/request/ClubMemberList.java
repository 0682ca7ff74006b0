/*
 * Builds a paged query for the members of one club. The club id, passed to the constructor, goes
 * out under the parameter name id.
 */
package com.pelmetro.app.api.request;

import com.pelmetro.app.api.ApiRequest;

/**
 * 获取驾吧成员列表
 */
public class ClubMemberList extends ApiRequest {

    public final String apiName = "ClubMumberListReq";

    private long clubId;
    /**
     * If the setters are never called, the first page is asked for with ten members:
     * "?id=…&pageIndex=0&pageSize=10".
     */
    private int pageIndex = 0;
    private int pageSize = 10;

    public ClubMemberList(int urlCode, long clubId) {
        this.urlCode = urlCode;
        this.clubId = clubId;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    @Override
    public String getQuery() {
        return "?id=" + clubId +
                "&pageIndex=" + pageIndex +
                "&pageSize=" + pageSize;
    }
}
