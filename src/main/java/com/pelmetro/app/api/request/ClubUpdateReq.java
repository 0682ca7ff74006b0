/*
 * Request whose club id and name are supplied through setters after construction, not through the
 * constructor.
 */
package com.pelmetro.app.api.request;

import com.pelmetro.app.api.ApiRequest;

public class ClubUpdateReq extends ApiRequest {
    public ClubUpdateReq(int urlType) {
        requestName = "ClubUpdateReq";
        urlCode = urlType;
    }

    public final String requestName;

    private long clubId;

    private String clubName;

    public void setClubId(long clubId) {
        this.clubId = clubId;
    }

    public void setClubName(String clubName) {
        this.clubName = clubName;
    }

    @Override
    public String getQuery() {
        // Both values are always sent. A field whose setter was never called goes out as its
        // default: clubId as 0, and the name as whatever encode yields for null.
        return "?clubId=" + clubId + "&clubName=" + encode(clubName);
    }

}
