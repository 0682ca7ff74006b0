/*
 * Parameterless request that stores its URL code and supplies a null query.
 */
package com.pelmetro.app.api.request;

import com.pelmetro.app.api.ApiRequest;

public class FriendsRandomReq extends ApiRequest {


    public FriendsRandomReq(int urlType ) {
        requestName =  "FriendsRandomReq";
        urlCode = urlType;
    }

    public final String requestName;



    @Override
    public String getQuery() {

        return null;
    }



}
