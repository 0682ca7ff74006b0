/*
 * A request built from a request code alone; getQuery returns an empty string rather than null, so
 * no parameters follow.
 */
package com.pelmetro.app.api.request;

import com.pelmetro.app.api.ApiRequest;

public class RunRecordInfoRequest extends ApiRequest{

    public final String endpoint = "RunrecordInfoReq";

    public RunRecordInfoRequest(int urlCode){
        super();
        this.urlCode = urlCode;
    }

    @Override
    public String getQuery() {
        return "";
    }
}
