/*
 * Builds an order deletion request for one order id.
 */
package com.pelmetro.app.api.request;

import com.pelmetro.app.api.ApiRequest;

public class OrderDeleteRequest extends ApiRequest {

    public final String endpoint = "OrdeDeleteReq";

    private long id;

    public OrderDeleteRequest(int urlCode, long id) {

        super();
        this.urlCode = urlCode;
        this.id = id;
    }

    @Override
    public String getQuery() {
        // The id is appended as a decimal, so 3 gives "?id=3".
        return "?id=" + id;
    }
}
