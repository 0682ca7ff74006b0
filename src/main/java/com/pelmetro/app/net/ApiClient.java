/*
 * Builds, once per process, the OkHttp client and Retrofit instance that every request goes
 * through, and exposes the generated ApiService2. The instance is created eagerly when the class
 * loads, so App.getInstance() must already return the application by then.
 */
package com.pelmetro.app.net;

import com.pelmetro.app.core.App;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

public class ApiClient {

    private static ApiClient instance = new ApiClient();

    private ApiService2 apiService;
    private Retrofit retrofit;

    private ApiClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(5, TimeUnit.SECONDS);
        // Timeouts are 5 s to connect, 30 s to write (30 * 1000 ms) and 20 s to read.
        builder.writeTimeout(30 * 1000, TimeUnit.MILLISECONDS);
        builder.readTimeout(20 * 1000, TimeUnit.MILLISECONDS);
        builder.retryOnConnectionFailure(true);
        // cache
        File cacheDir = new File(App.getInstance().getCacheDir(), "HttpCache");
        // 1024 * 1024 * 10 = 10,485,760 bytes of on-disk response cache under the app cache
        // directory.
        Cache cache = new Cache(cacheDir, 1024 * 1024 * 10);
        builder.cache(cache);
        // interceptor
        builder.addInterceptor(new RequestInterceptor());
        // The same CacheInterceptor is registered twice: as a network interceptor it rewrites
        // server responses before they are cached, and as an application interceptor it also sees
        // responses served from the cache while offline.
        CacheInterceptor Interceptor = new CacheInterceptor();
        builder.addNetworkInterceptor(Interceptor);
        builder.addInterceptor(Interceptor);

        retrofit = new Retrofit.Builder()
                .client(builder.build())
                .addConverterFactory(com.alibaba.fastjson.support.retrofit.Retrofit2ConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl(com.pelmetro.app.api.ApiUrls.getHost() + "/api/")
                .build();
        apiService = retrofit.create(ApiService2.class);
    }

    public static ApiClient getInstance() {
        return instance;
    }

    public ApiService2 getApiService() {
        return apiService;
    }

}
