/*
 * Builds the query that sets a club member's level. getLevel lets the caller read back the level
 * that this request sends.
 */
package com.pelmetro.app.api.request;

import com.pelmetro.app.api.ApiRequest;

public class ClubMemberUpdate extends ApiRequest {
    public final String apiName = "ClubMumberUpdateReq";
    private long clubId;
    private long userId;
    private int level;

    public ClubMemberUpdate(int urlCode, long clubId, long userId, int level) {
        this.urlCode = urlCode;
        this.clubId = clubId;
        this.userId = userId;
        this.level = level;
    }

    public int getLevel() {
        return level;
    }

    @Override
    public String getQuery() {
        return "?clubId=" + clubId +
                "&userId=" + userId +
                "&level=" + level;
    }
}
