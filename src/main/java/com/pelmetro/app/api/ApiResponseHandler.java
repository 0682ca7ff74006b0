/*
 * Turns the HTTP client's callbacks into broadcasts. A failure is mapped to an error code and
 * message through ApiErrors, while a success goes to the request's handleResponse, whose boolean
 * result picks the success or fail code.
 */
package com.pelmetro.app.api;

import android.os.Bundle;

import com.pelmetro.app.base.BaseLogic;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

/**
 * 异步响应监听
 */
public class ApiResponseHandler extends AsyncHttpResponseHandler {

    private ApiRequest request;

    private Bundle bundle;

    public ApiResponseHandler(ApiRequest request, Bundle bundle) {

        this.request = request;
        // handleResponse fills this same bundle before it is broadcast, so it must be non-null for
        // the parsed data and intent_rsp_code to travel with the broadcast.
        this.bundle = bundle;

    }

    /**
     * 请求失败
     */
    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

        int errorCode = ApiErrors.toErrorCode(error);
        String message = ApiErrors.getNetworkErrorMessage(errorCode);
        BaseLogic.setErrorInfo(bundle, errorCode, message);
        BaseLogic.sendBroadcast(request.getFailCode(), bundle);
    }

    /**
     * 接口访问成功
     */
    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

        if (request.handleResponse(responseBody, bundle)) {
            BaseLogic.sendBroadcast(request.getSuccessCode(), bundle);
        } else {
            int errorCode = bundle.getInt("intent_rsp_code");
            String message = ApiErrors.getResultMessage(errorCode);
            BaseLogic.setErrorInfo(bundle, errorCode, message);
            BaseLogic.sendBroadcast(request.getFailCode(), bundle);
        }
    }
}
