/*
 * Builds an order detail request for one order id.
 */
package com.pelmetro.app.api.request;

import com.pelmetro.app.api.ApiRequest;

public class OrderDetailRequest extends ApiRequest {

    public final String endpoint = "OrderDetailReq";

    private long id;

    public OrderDetailRequest(int urlCode ,long id) {
        super();
        this.urlCode = urlCode;
        this.id = id;
    }

    @Override
    public String getQuery() {
        // The id is appended as a decimal, so 8 gives "?id=8".
        return "?id=" + id;
    }
}
