/*
 * A request that carries only a request code; getQuery returns an empty string rather than null,
 * so no parameters follow.
 */
package com.pelmetro.app.api.request;

import com.pelmetro.app.api.ApiRequest;

public class EmptyRequest extends ApiRequest {

    public EmptyRequest(int urlCode) {
        super();
        this.urlCode = urlCode;
    }

    @Override
    public String getQuery() {
        return "";
    }
}
