/*
 * Builds the query for a member-auditing call. The club id, the user id and the status code all
 * come from the constructor and are always sent exactly as given.
 */
package com.pelmetro.app.api.request;

import com.pelmetro.app.api.ApiRequest;

public class ClubMemberAuditing extends ApiRequest {
    public final String apiName = "ClubMemberAuditingReq";
    private long clubId;
    private long userId;
    private int status;

    public ClubMemberAuditing(int urlCode, long clubId, long userId, int status) {
        this.urlCode = urlCode;
        this.clubId = clubId;
        this.userId = userId;
        this.status = status;
    }

    @Override
    public String getQuery() {
        return "?clubId=" + clubId +
                "&userId=" + userId +
                "&status=" + status;
    }
}
