/*
 * Builds a request that attaches a track, given as one string, to a run record id; both values are
 * set through setters after construction.
 */
package com.pelmetro.app.api.request;

import com.pelmetro.app.api.ApiRequest;

public class GpsRecordCreateRequest extends ApiRequest{

    public final String endpoint = "GpsRecordCreateReq";
    // Content variables
    // 行程ID
    private long runRecordId;
    // 轨迹json
    private String gpsRecordList;

    public GpsRecordCreateRequest(int urlCode){
        super();
        this.urlCode = urlCode;
    }

    public void setRunRecordId(long runRecordId) {
        this.runRecordId = runRecordId;
    }

    public void setGpsRecordList(String gpsRecordList) {
        this.gpsRecordList = gpsRecordList;
    }

    @Override
    public String getQuery() {
        // Both values are appended as they are, with no encode call. Until the setters run,
        // runRecordId is 0 and gpsRecordList is null, and Java string joining writes null as the
        // text "null".
        return "?runRecordId=" + runRecordId + "&gpsRecordList=" + gpsRecordList;
    }
}
