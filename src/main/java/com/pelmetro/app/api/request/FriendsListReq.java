/*
 * Paged list filtered by an int type. The type and the paging values are fixed at construction and
 * always sent, for example "?type=1&pageIndex=0&pageSize=20".
 */
package com.pelmetro.app.api.request;

import com.pelmetro.app.api.ApiRequest;

public class FriendsListReq extends ApiRequest {
    public FriendsListReq(int urlType , int type , int pageIndex, int pageSize) {
        requestName =  "FriendsListReq";
        urlCode = urlType;
        this.type = type;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
    }

    public final String requestName;

    private int type ;

    private int pageIndex;

    private int pageSize;


    @Override
    public String getQuery() {

        return "?type=" + type  + "&pageIndex=" + pageIndex + "&pageSize=" + pageSize;
    }
}
