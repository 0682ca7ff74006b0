/*
 * Builds a paged comment list request for one travels content item.
 */
package com.pelmetro.app.api.request;

import com.pelmetro.app.api.ApiRequest;

public class TravelsCommentListRequest extends ApiRequest {

    public final String endpoint = "TravelsCommentListReq";

    private long travelsContentId;
    private int pageSize;
    private int pageIndex;

    /**
     * The constructor takes pageIndex before pageSize, the same order the query uses, even though
     * the fields are declared the other way round.
     */
    public TravelsCommentListRequest(int urlCode, long travelsContentId, int pageIndex, int pageSize) {
        super();
        this.urlCode = urlCode;
        this.travelsContentId = travelsContentId;
        this.pageSize = pageSize;
        this.pageIndex = pageIndex;
    }

    @Override
    public String getQuery() {
        // All values are appended as decimals: content 4, page 0, size 20 gives
        // "?travelsContentId=4&pageIndex=0&pageSize=20".
        return "?travelsContentId=" + travelsContentId + "&pageIndex=" + pageIndex + "&pageSize="
                + pageSize;
    }
}
