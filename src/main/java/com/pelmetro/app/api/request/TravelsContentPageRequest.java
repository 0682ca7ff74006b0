/*
 * Builds a paged content request for one travels id. It shares its endpoint string with
 * TravelsContentListRequest but sends travelsId in place of userId and contentId.
 */
package com.pelmetro.app.api.request;

import com.pelmetro.app.api.ApiRequest;

public class TravelsContentPageRequest extends ApiRequest {

    public final String endpoint = "TravelsContentListReq";

    private long travelsId; // 旅记ID
    private int pageSize; //页大小
    private int pageIndex; //页码

    public TravelsContentPageRequest(int urlCode, long travelsId, int pageIndex, int pageSize) {
        super();
        this.urlCode = urlCode;
        this.travelsId = travelsId;
        this.pageSize = pageSize;
        this.pageIndex = pageIndex;
    }

    @Override
    public String getQuery() {
        // All values are appended as decimals: travels 3, page 1, size 10 gives
        // "?travelsId=3&pageIndex=1&pageSize=10".
        return "?travelsId=" + travelsId + "&pageIndex=" + pageIndex
                + "&pageSize=" + pageSize;
    }

}
