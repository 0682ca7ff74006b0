/*
 * Builds a paged query for one club's applications by joining clubId, pageIndex and pageSize, in
 * that order, into a single query string.
 */
package com.pelmetro.app.api.request;

import com.pelmetro.app.api.ApiRequest;

public class ClubApplicationsReq extends ApiRequest {

    public final String apiName = "ClubApplicationsReq";

    private long clubId;

    private int pageIndex;

    private int pageSize;

    public ClubApplicationsReq(int code, long clubId, int pageIndex, int pageSize) {
        this.urlCode = code;
        this.clubId = clubId;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
    }

    @Override
    public String getQuery() {
        // With clubId 9, pageIndex 1 and pageSize 20, this yields
        // "?clubId=9&pageIndex=1&pageSize=20"; the numbers are appended as digits, so no encoding
        // is applied.
        return "?clubId=" + clubId + "&pageIndex=" + pageIndex + "&pageSize=" + pageSize;
    }
}
