/*
 * Requests one strategy by the id fixed in the constructor; the query is always just that id, so 9
 * gives "?id=9".
 */
package com.pelmetro.app.api.request;

import com.pelmetro.app.api.ApiRequest;

public class DestinationStrategyDetailReq extends ApiRequest {
    public DestinationStrategyDetailReq(int urlType, long id) {
        requestName =  "DestinationStrategyDetailReq";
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
