/*
 * Builds an order cancellation request for one order id.
 */
package com.pelmetro.app.api.request;

import com.pelmetro.app.api.ApiRequest;

public class OrderCancelRequest extends ApiRequest {
    public final String endpoint = "OrderCancelReq";

    private long id;

    public OrderCancelRequest(int urlCode, long id) {
        super();
        this.urlCode = urlCode;
        this.id = id;
    }

    @Override
    public String getQuery() {
        // The id is appended as a decimal, so 15 gives "?id=15".
        return "?id=" + id;
    }
}
