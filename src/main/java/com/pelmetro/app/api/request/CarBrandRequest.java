/*
 * Describes a request for car brand data that is built from a request code alone; getQuery returns
 * null, so no query string is built.
 */
package com.pelmetro.app.api.request;

import com.pelmetro.app.api.ApiRequest;

public class CarBrandRequest extends ApiRequest {

    public final String endpoint = "CarBrandReq";

    public CarBrandRequest(int urlCode) {
        super();
        this.urlCode = urlCode;
    }

    @Override
    public String getQuery() {
        return null;
    }
}
