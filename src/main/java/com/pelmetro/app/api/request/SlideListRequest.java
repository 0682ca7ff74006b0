package com.pelmetro.app.api.request;

import com.pelmetro.app.api.ApiRequest;

/**
 * Always sends the same fixed deviceType value and takes no caller input.
 */
public class SlideListRequest extends ApiRequest {

    public final String endpoint = "SlideListReq";

    public SlideListRequest(int urlCode) {
        super();
        this.urlCode = urlCode;
    }

    @Override
    public String getQuery() {
        return "?deviceType=1";
    }

}
