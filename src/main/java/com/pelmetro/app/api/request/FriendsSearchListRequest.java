/*
 * Builds a paged friend search request filtered by an int type and a nickname, with all four
 * values given at construction.
 */
package com.pelmetro.app.api.request;

import com.pelmetro.app.api.ApiRequest;

public class FriendsSearchListRequest extends ApiRequest {

    public final String endpoint = "FriendsSearchListReq";

    // Content variables
    private int type;
    private String nickName;
    private int pageIndex;
    private int pageSize;

    public FriendsSearchListRequest(int urlCode, int type, String nickName,
                                    int pageIndex, int pageSize) {
        super();
        this.urlCode = urlCode;
        this.type = type;
        this.nickName = nickName;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
    }

    @Override
    public String getQuery() {
        // The parameters always come in this order. Only nickName goes through encode, and the
        // ints are plain decimals: type 1, page 0, size 10 gives "?type=1&nickName=<encoded
        // name>&pageIndex=0&pageSize=10".
        return "?type=" + type + "&nickName=" + encode(nickName)
                + "&pageIndex=" + pageIndex + "&pageSize=" + pageSize;
    }
}
