/*
 * Requests one subject by the id given to the constructor; getQuery emits only that id, so 4 gives
 * "?id=4".
 */
package com.pelmetro.app.api.request;

import com.pelmetro.app.api.ApiRequest;

public class DestinationSubjectDetailReq extends ApiRequest {
    public DestinationSubjectDetailReq(int urlType, long id) {
        requestName =  "DestinationSubjectDetailReq";
        urlCode = urlType;
        this.id = id;
    }

    public final String requestName;

    private long id;

    @Override
    public String getQuery() {
        return "?id="+ id;
    }

}
