/*
 * Adds ApiClient's common headers to each outgoing request before passing it on down the chain.
 */
package com.pelmetro.app.net;

import java.io.IOException;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 给 retrofit 的请求加上与 api.ApiClient 相同的公共头
 */
public class RequestInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        // The headers are fetched again for every request, so later changes apply. header()
        // replaces any header with the same name, and entries with a null value are skipped.
        for (Map.Entry<String, String> header : com.pelmetro.app.api.ApiClient.getCommonHeaders().entrySet()) {
            if (header.getValue() != null) {
                builder.header(header.getKey(), header.getValue());
            }
        }
        return chain.proceed(builder.build());
    }
}
