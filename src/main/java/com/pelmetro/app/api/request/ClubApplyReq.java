/*
 * Builds the query for applying to a club, keeping the code in urlCode and sending only clubId,
 * for example "?clubId=5".
 */
package com.pelmetro.app.api.request;

import com.pelmetro.app.api.ApiRequest;

public class ClubApplyReq extends ApiRequest {

    public final String apiName = "ClubApplyReq";

    private long clubId;

    public ClubApplyReq(int code, long clubId) {
        this.urlCode = code;
        this.clubId = clubId;
    }

    @Override
    public String getQuery() {
        return "?clubId=" + clubId;
    }
}
