package com.pelmetro.app.api.request;

import com.pelmetro.app.api.ApiRequest;

public class ClubPostCreate extends ApiRequest {
    public final String apiName = "ClubPostCreate";
    private long clubId;
    private int type;
    private String title;
    private String content;

    public ClubPostCreate(int urlCode) {
        this.urlCode = urlCode;
    }

    public void setClubId(long clubId) {
        this.clubId = clubId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public String getQuery() {
        // All four parameters are always sent. An unset title or content goes out as the text
        // "null". Title and content are URL-encoded.
        return "?clubId=" + clubId +
                "&content=" + encode(content) +
                "&type=" + type +
                "&title=" + encode(title);
    }
}
