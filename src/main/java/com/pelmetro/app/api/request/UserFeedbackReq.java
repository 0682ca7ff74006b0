/*
 * Builds the query that sends user feedback. Content, contact, location and operator are each
 * passed through encode, in that order.
 */
package com.pelmetro.app.api.request;

import com.pelmetro.app.api.ApiRequest;

public class UserFeedbackReq extends ApiRequest {

    public final String apiName = "UserFeedbackReq";

    private String content; // 反馈内容

    private String contact; // 联系方式

    private String location;

    private String operator;

    public UserFeedbackReq(int code, String content, String contact, String location, String operator) {
        this.urlCode = code;
        this.content = content;
        this.contact = contact;
        this.location = location;
        this.operator = operator;
    }

    @Override
    public String getQuery() {
        // Each of the four values is always present as a key, and each goes through encode so that
        // spaces and non-ASCII text survive in the URL.
        return "?content=" + encode(content) + "&contact=" + encode(contact) + "&location=" + encode(location) + "&operator=" + encode(operator);
    }
}
