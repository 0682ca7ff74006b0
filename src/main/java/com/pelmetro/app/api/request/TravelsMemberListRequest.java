/*
 * Builds a member list request for one travels entry, found by its id.
 */
package com.pelmetro.app.api.request;

import com.pelmetro.app.api.ApiRequest;

public class TravelsMemberListRequest extends ApiRequest {

    public final String endpoint = "TravelsMemberListReq";

    private long id;

    public TravelsMemberListRequest(int urlCode, long id) {
        super();
        this.urlCode = urlCode;
        this.id = id;
    }

    @Override
    public String getQuery() {
        // The id is appended as a decimal, so 2 gives "?id=2".
        return "?id=" + id;
    }
}
