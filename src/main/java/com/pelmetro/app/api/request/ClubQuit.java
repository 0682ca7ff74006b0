/*
 * Builds the query for leaving a club, sending only the club id taken from the constructor.
 */
package com.pelmetro.app.api.request;

import com.pelmetro.app.api.ApiRequest;

public class ClubQuit extends ApiRequest {
    public final String apiName = "ClubQuitReq";
    private long clubId;

    public ClubQuit(int urlCode, long clubId) {
        this.urlCode = urlCode;
        this.clubId = clubId;
    }

    @Override
    public String getQuery() {
        return "?clubId=" + clubId;
    }
}
