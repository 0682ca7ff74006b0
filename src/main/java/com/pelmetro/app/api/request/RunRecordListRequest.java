/*
 * Builds a paged run record list request whose page index and size are given through setters after
 * construction.
 */
package com.pelmetro.app.api.request;

import com.pelmetro.app.api.ApiRequest;

public class RunRecordListRequest extends ApiRequest{

    public final String endpoint = "RunRecordListReq";

    // Content variables
    // 请求页
    private int pageIndex;
    // 每页条数
    private int pageSize;

    public RunRecordListRequest(int urlCode){
        super();
        this.urlCode = urlCode;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    @Override
    public String getQuery() {
        // If the setters are never called, both values stay 0 and the query is
        // "?pageIndex=0&pageSize=0".
        return "?pageIndex=" + pageIndex + "&pageSize=" + pageSize;
    }
}
