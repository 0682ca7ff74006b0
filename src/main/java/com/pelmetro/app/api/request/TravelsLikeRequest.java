/*
 * Builds a like request for one content item, found by its id.
 */
package com.pelmetro.app.api.request;

import com.pelmetro.app.api.ApiRequest;

public class TravelsLikeRequest extends ApiRequest {

    public final String endpoint = "TravelsLikeReq";

    // Content variables

    // 点赞内容id
    private long contentId;

    public TravelsLikeRequest(int urlCode, long contentId) {
        super();
        this.urlCode = urlCode;
        this.contentId = contentId;
    }

    @Override
    public String getQuery() {
        // The id is appended as a decimal, so 11 gives "?contentId=11".
        return "?contentId=" + contentId;
    }
}
