/*
 * Builds a ranking request that selects its list by one int type.
 */
package com.pelmetro.app.api.request;

import com.pelmetro.app.api.ApiRequest;

public class RankingTopRequest extends ApiRequest {

    public final String endpoint = "RankingTopReq";

    // Content variables
    // 排行类型
    private int type;

    public RankingTopRequest(int urlCode, int type) {
        super();
        this.urlCode = urlCode;
        this.type = type;
    }

    @Override
    public String getQuery() {
        // The type is appended as a decimal, so 2 gives "?type=2".
        return "?type=" + type;
    }
}
