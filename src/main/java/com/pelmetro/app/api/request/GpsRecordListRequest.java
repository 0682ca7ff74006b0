/*
 * Builds a request for the track of one run record, found by its id.
 */
package com.pelmetro.app.api.request;

import com.pelmetro.app.api.ApiRequest;

public class GpsRecordListRequest extends ApiRequest{

    public final String endpoint = "GpsRecordListReq";
    // Content variables
    // 行程ID
    private long runRecordId;

    public GpsRecordListRequest(int urlCode, long runRecordId){
        super();
        this.urlCode = urlCode;
        this.runRecordId = runRecordId;
    }
    @Override
    public String getQuery() {
        // The long id is appended as a decimal, so 42 gives "?runRecordId=42".
        return "?runRecordId=" + runRecordId;
    }
}
