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
        builder.a(5, TimeUnit.SECONDS);
        builder.c(30 * 1000, TimeUnit.MILLISECONDS);
        builder.b(20 * 1000, TimeUnit.MILLISECONDS);
        builder.a(true);
        // cache
        File cacheDir = new File(App.getInstance().getCacheDir(), "HttpCache");
        Cache cache = new Cache(cacheDir, 1024 * 1024 * 10);
        builder.cache(cache);
        // interceptor
        builder.a(new RequestInterceptor());
        CacheInterceptor Interceptor = new CacheInterceptor();
        builder.b(Interceptor);
        builder.a(Interceptor);

        retrofit = new Retrofit.Builder()
                .a(builder.b())
                .a(retrofit2.a.a.a_2.a())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.a())
                .baseUrl("http://203.0.113.10:6080/api/")
                .a();
        apiService = retrofit.create(ApiService2.class);
    }

    public static ApiClient getInstance() {
        return instance;
    }

    public ApiService2 getApiService() {
        return apiService;
    }

}
