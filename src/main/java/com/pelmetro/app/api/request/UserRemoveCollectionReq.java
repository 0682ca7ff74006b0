/*
 * Builds the query that removes one collection entry by its id, sending only collectionId.
 */
package com.pelmetro.app.api.request;

import com.pelmetro.app.api.ApiRequest;

public class UserRemoveCollectionReq extends ApiRequest {

    public final String apiName = "UserRemoveCollection";

    private long collectionId;

    public UserRemoveCollectionReq(int code, long collectionId) {
        this.urlCode = code;
        this.collectionId = collectionId;
    }

    @Override
    public String getQuery() {
        return "?collectionId=" + collectionId;
    }
}
