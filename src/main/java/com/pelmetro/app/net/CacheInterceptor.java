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
        int maxStale = 60 * 60 * 24 * 7;
        int maxAge = 0;
        Request request = chain.a();
        // offline: answer the request from the cache
        if (!isNetworkAvailable) {
            request = request.f().a(okhttp3.d.b).b();
        }
        Response response = chain.proceed(request);
        if (isNetworkAvailable) {
            response = response.i().b("Pragma").a("Cache-Control", "public, max-age=" + maxAge).a();
        } else {
            response = response.i().b("Pragma").a("Cache-Control", "public, only-if-cached, max-stale=" + maxStale).a();
        }
        return response;
    }

}
