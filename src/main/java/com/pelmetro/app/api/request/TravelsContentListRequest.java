/*
 * Builds the first page of a content list for the logged-in user and one content id. The page
 * index is fixed at 0 by the constructor, and nothing changes it.
 */
package com.pelmetro.app.api.request;

import com.pelmetro.app.api.ApiRequest;
import com.pelmetro.app.core.App;

public class TravelsContentListRequest extends ApiRequest {

    public final String endpoint = "TravelsContentListReq";

    private long contentId;
    private int pageSize;
    private int pageIndex;

    public TravelsContentListRequest(int urlCode, long contentId, int pageSize) {
        super();
        this.urlCode = urlCode;
        this.contentId = contentId;
        this.pageSize = pageSize;
        this.pageIndex = 0;
    }

    @Override
    public String getQuery() {
        // The user id is read from App when getQuery runs, not at construction, so a login change
        // between the two changes the query.
        return "?userId=" + App.getInstance().getLoginUid() + "&contentId=" + contentId + "&pageIndex=" + pageIndex
                + "&pageSize="
                + pageSize;
    }
}
