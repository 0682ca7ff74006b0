/*
 * Request with no inputs besides its URL code; its query always pins deviceType to android.
 */
package com.pelmetro.app.api.request;

import com.pelmetro.app.api.ApiRequest;

public class AppGlobalSettingReq extends ApiRequest {
    public AppGlobalSettingReq(int urlType) {
        requestName = "AppGolbalSettingReq";
        urlCode = urlType;
    }

    public final String requestName;

    @Override
    public String getQuery() {
        return "?deviceType=android";
    }

}
