/*
 * Paged subject list in which a flag decides whether the type filter is sent.
 */
package com.pelmetro.app.api.request;

import com.pelmetro.app.api.ApiRequest;

public class DestinationSubjectReq extends ApiRequest {
    public DestinationSubjectReq(int urlType , int pageIndex, int pageSize, int type, int withType) {
        requestName =  "DestinationSubjectReq";
        urlCode = urlType;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
        this.type = type;
        this.withType = withType;
    }

    public final String requestName;

    private int pageIndex;

    private int pageSize;

    private int type;

    private int withType;


    @Override
    public String getQuery() {
        // Only withType equal to exactly 1 adds type; any other flag drops it. With type 3, page 0
        // and size 10, a flag of 1 gives "?type=3&pageIndex=0&pageSize=10" and a flag of 0 gives
        // "?pageIndex=0&pageSize=10".
        if( withType == 1  ){
            return "?type=" + type + "&pageIndex=" + pageIndex + "&pageSize=" + pageSize;
        }else{
            return "?pageIndex=" + pageIndex + "&pageSize=" + pageSize;
        }
    }

}
