package com.pelmetro.app.api.request;

import com.pelmetro.app.api.ApiRequest;

public class ClubPostUpdate extends ApiRequest {
    public final String apiName = "ClubPostUpdate";
    private long postId;
    private int type;
    private String title;
    private String content;

    public ClubPostUpdate(int urlCode, long postId) {
        this.urlCode = urlCode;
        this.postId = postId;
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
        // Same fields as ClubPostCreate, with the post id in place of the club id. Title and
        // content are URL-encoded.
        return "?postId=" + postId +
                "&content=" + encode(content) +
                "&type=" + type +
                "&title=" + encode(title);
    }
}
