/*
 * Lets the HTTP cache answer offline: with no network, requests are forced to the cache and
 * responses marked usable up to a week stale; online, responses are stamped max-age=0, so a cached
 * copy is never reused without going to the server.
 */
package com.pelmetro.app.net;

import com.pelmetro.app.utils.NetworkUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class CacheInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable();
        // 60 * 60 * 24 * 7 = 604,800 seconds, one week.
        int maxStale = 60 * 60 * 24 * 7;
        int maxAge = 0;
        Request request = chain.request();
        // offline: answer the request from the cache
        if (!isNetworkAvailable) {
            // FORCE_CACHE never touches the network; on a cache miss OkHttp returns a 504 response
            // instead.
            request = request.newBuilder().cacheControl(okhttp3.CacheControl.FORCE_CACHE).build();
        }
        Response response = chain.proceed(request);
        if (isNetworkAvailable) {
            response = response.newBuilder().removeHeader("Pragma").header("Cache-Control", "public, max-age=" + maxAge).build();
        } else {
            response = response.newBuilder().removeHeader("Pragma").header("Cache-Control", "public, only-if-cached, max-stale=" + maxStale).build();
        }
        return response;
    }

}
