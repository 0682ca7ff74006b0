/*
 * Builds the query that removes one member from a club, with both ids taken from the constructor
 * and always sent.
 */
package com.pelmetro.app.api.request;

import com.pelmetro.app.api.ApiRequest;

public class ClubMemberRemove extends ApiRequest {
    public final String apiName = "ClubMemberRemoveReq";
    private long clubId;
    private long memberId;

    public ClubMemberRemove(int urlCode, long clubId, long memberId) {
        this.urlCode = urlCode;
        this.clubId = clubId;
        this.memberId = memberId;
    }

    @Override
    public String getQuery() {
        return "?clubId=" + clubId + "&memberId=" + memberId;
    }
}
