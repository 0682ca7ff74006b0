/*
 * Builds the query that adds an item to the user's collection, sending the int type and then
 * itemId.
 */
package com.pelmetro.app.api.request;

import com.pelmetro.app.api.ApiRequest;

public class UserAddCollectionReq extends ApiRequest {

    public final String apiName = "UserAddCollection";

    private int type;

    private long itemId;

    public UserAddCollectionReq(int code, int type, long itemId) {
        this.urlCode = code;
        this.type = type;
        this.itemId = itemId;
    }

    @Override
    public String getQuery() {
        return "?type=" + type + "&itemId=" + itemId;
    }
}
