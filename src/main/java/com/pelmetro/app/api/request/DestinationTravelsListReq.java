/*
 * Paged list for the id given at construction, with an optional type set through setType.
 */
package com.pelmetro.app.api.request;

import com.pelmetro.app.api.ApiRequest;

public class DestinationTravelsListReq extends ApiRequest {
    public DestinationTravelsListReq(int urlType , long id,int pageIndex, int pageSize) {
        requestName =  "DestinationTravelsListReq";
        urlCode = urlType;
        this.id = id;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
    }

    public final String requestName;

    private int pageIndex;

    private int pageSize;

    private long id;

    private int type;

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String getQuery() {
        // type is appended only when it is non-zero, so leaving setType uncalled omits it.
        // Example: id 8, page 1, size 10 and type 2 give "?id=8&pageIndex=1&pageSize=10&type=2".
        return "?id="+ id + "&pageIndex=" + pageIndex + "&pageSize=" + pageSize + (type != 0 ? "&type=" + type : "");
    }

}
