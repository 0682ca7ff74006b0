/*
 * Builds the query that files a report. It sends an int type, the reported objectId, and the
 * content passed through encode.
 */
package com.pelmetro.app.api.request;

import com.pelmetro.app.api.ApiRequest;

public class UserReportCreateReportReq extends ApiRequest {

    public final String apiName = "UserReportCreateReportReq";

    private int type;

    private long objectId;

    private String content;

    public UserReportCreateReportReq(int code, int type, long objectId, String content) {
        this.urlCode = code;
        this.type = type;
        this.objectId = objectId;
        this.content = content;
    }

    @Override
    public String getQuery() {
        // The order is fixed: type, objectId, content. Only the free-text content is encoded.
        return "?type=" + type + "&objectId=" + objectId + "&content=" + encode(content);
    }
}
