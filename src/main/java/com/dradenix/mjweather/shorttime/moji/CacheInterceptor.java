/*
 * Rewrites every network response's caching headers so OkHttp's cache treats it as fresh for one
 * hour.
 */
package com.dradenix.mjweather.shorttime.moji;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.Response;

class CacheInterceptor implements Interceptor {


    public CacheInterceptor(int i) {
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        okhttp3.CacheControl.Builder cacheBuilder = new okhttp3.CacheControl.Builder();
        cacheBuilder.maxAge(60, TimeUnit.MINUTES);
        CacheControl cacheControl = cacheBuilder.build();
        Response originalResponse = chain.proceed(chain.request());
        Response.Builder builder = originalResponse.newBuilder();
        builder.removeHeader("Pragma");
        builder.removeHeader("Cache-Control");
        builder.header("Cache-Control", cacheControl.toString());
        return builder.build();
    }
}
