/*
 * Builds a product detail request for one product id.
 */
package com.pelmetro.app.api.request;

import com.pelmetro.app.api.ApiRequest;

public class ProductDetailRequest extends ApiRequest {
    public final String endpoint = "ProductDetailReq";

    private long id;

    public ProductDetailRequest(int urlCode, long id) {
        super();
        this.urlCode = urlCode;
        this.id = id;
    }

    @Override
    public String getQuery() {
        // The id is appended as a decimal, so 21 gives "?id=21".
        return "?id=" + id;
    }
}
