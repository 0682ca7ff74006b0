/*
 * Builds a request for one order id under the OrderSignReq endpoint string.
 */
package com.pelmetro.app.api.request;

import com.pelmetro.app.api.ApiRequest;

public class OrderSignRequest extends ApiRequest {
    public final String endpoint = "OrderSignReq";

    private long id;

    public OrderSignRequest(int urlCode, long id) {
        super();
        this.urlCode = urlCode;
        this.id = id;
    }

    @Override
    public String getQuery() {
        // The id is appended as a decimal, so 12 gives "?id=12".
        return "?id=" + id;
    }
}
