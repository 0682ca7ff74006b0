/*
 * Builds a request that deletes one travels content item, found by its id.
 */
package com.pelmetro.app.api.request;

import com.pelmetro.app.api.ApiRequest;

public class TravelsContentDeleteRequest extends ApiRequest {

    public final String endpoint = "TravelsContentDelReq";

    private long id;

    public TravelsContentDeleteRequest(int urlCode ,long id) {
        super();
        this.urlCode = urlCode;
        this.id = id;
    }

    @Override
    public String getQuery() {
        // The id is appended as a decimal, so 6 gives "?id=6".
        return "?id=" + id;
    }
}
