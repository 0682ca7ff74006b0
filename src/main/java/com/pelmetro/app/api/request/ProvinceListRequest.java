/*
 * A request for the province list, built from a request code alone; getQuery returns null, so no
 * query string is built.
 */
package com.pelmetro.app.api.request;

import com.pelmetro.app.api.ApiRequest;

public class ProvinceListRequest extends ApiRequest {

    public final String endpoint = "ProvinceListReq";

    public ProvinceListRequest(int urlCode) {
        super();
        this.urlCode = urlCode;
    }

    @Override
    public String getQuery() {
        return null;
    }
}
