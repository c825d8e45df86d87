/*
 * OkHttp interceptor that appends a fixed suffix to the User-Agent of each request. A request
 * without one gets the JVM's http.agent value, read once at class load, plus the suffix; a value
 * that already ends with the suffix is sent as is.
 */
package com.dradenix.requestcore;

import com.dradenix.tool.log.MJLogger;

import java.io.IOException;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * User-Agent 拦截器
 *
 */
public class MJUAInterceptor implements Interceptor {

    private static String defaultUserAgent = System.getProperty("http.agent");

    private String userAgent;

    public MJUAInterceptor(String userAgent) {
        this.userAgent = userAgent;
    }

    private Request withUserAgent(Request request,
                                  Headers originalHeaders, String userAgent) {
        okhttp3.Headers.Builder builder = originalHeaders.newBuilder();
        builder.add("User-Agent", userAgent + this.userAgent);
        Headers headers = builder.build();
        Request.Builder builder2 = request.newBuilder();
        builder2.headers(headers);
        return builder2.build();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request original = chain.request();
        Headers originalHeaders = original.headers();
        String userAgent = original.header("User-Agent");
        try {
            if (userAgent == null) {
                return chain.proceed(withUserAgent(original,
                        originalHeaders, defaultUserAgent));
            } else if (!userAgent.endsWith(this.userAgent)) {
                // Example: with the suffix " App", an existing "okhttp" value yields "okhttp App".
                return chain.proceed(withUserAgent(original,
                        originalHeaders, userAgent));
            } else {
                // The endsWith check keeps the suffix from being added a second time when a
                // request passes through again.
                return chain.proceed(original);
            }
        } catch (Exception e) {
            // Any exception, including an IOException from proceed, is logged and then rethrown
            // wrapped in a new IOException.
            MJLogger.e("MJUAInterceptor", e);
            throw new IOException(e);
        }
    }
}
