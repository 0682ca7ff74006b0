package com.pelmetro.app.api.request;

import com.pelmetro.app.api.ApiRequest;

/**
 * Asks for a refund of one order; its id is the only parameter.
 */
public class OrderRefundRequest extends ApiRequest {

    private long id;

    public OrderRefundRequest(int urlCode, long id) {
        super();
        this.urlCode = urlCode;
        this.id = id;
    }

    @Override
    public String getQuery() {
        return "?id=" + id;
    }
}
