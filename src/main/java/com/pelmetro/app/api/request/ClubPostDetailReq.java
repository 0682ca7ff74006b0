/*
 * Builds a query for one post by topicId, and adds the URL-encoded title only when the title is
 * not blank.
 */
package com.pelmetro.app.api.request;

import com.pelmetro.app.api.ApiRequest;
import com.pelmetro.app.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ClubPostDetailReq extends ApiRequest {

    public ClubPostDetailReq(int urlType, long topicId, String title) {
        requestName = "ClubPostDetailReq";
        urlCode = urlType;
        this.topicId = topicId;
        this.title = title;
    }

    public final String requestName;

    private long topicId;

    private String title;

    @Override
    public String getQuery() {
        String query = "?topicId=" + topicId;
        if (StringUtils.isBlank(title) == false) {
            try {
                // Every Java platform must support UTF-8, so the catch is not expected to fire.
                // Example: topicId 42 and title "a b" give "?topicId=42&title=a+b".
                query += "&title=" + URLEncoder.encode(title, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return query;
    }
}
