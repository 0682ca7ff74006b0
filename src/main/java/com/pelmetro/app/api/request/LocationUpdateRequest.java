/*
 * A request built from a request code alone, with no content fields; getQuery returns null, so no
 * query string is built.
 */
package com.pelmetro.app.api.request;

import com.pelmetro.app.api.ApiRequest;

public class LocationUpdateRequest extends ApiRequest {

    public final String endpoint = "LocationUpdateReq";

    public LocationUpdateRequest(int urlCode) {
        super();
        this.urlCode = urlCode;
    }

    @Override
    public String getQuery() {
        return null;
    }
}
