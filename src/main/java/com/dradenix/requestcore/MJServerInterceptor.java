/*
 * Rewrites each OkHttp request, and each URL for an OkUrlFactory connection, to point at the
 * server named by a system property. The property is read again on every call, so a change applies
 * to the next request. intercept keeps the path and query and takes the scheme and port from the
 * server. It swaps the host only when HTTPDNS has no answer, and records the requested host in a
 * header. redirect always swaps scheme, host and port.
 */
package com.dradenix.requestcore;

import android.text.TextUtils;

import com.dradenix.httpdns.MJHttpDnsSdk;

import java.io.IOException;
import java.net.URL;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;

/**
 * Sends every request to the server that the setting "mj.server" names (a base URL such as
 * http://127.0.0.1:8080), when it is set, by its port, and by its host unless HTTPDNS resolves the
 * host the code named; that host goes along in X-Original-Host.
 * Without the setting requests go where the code says.
 */
public class MJServerInterceptor implements Interceptor {
    public static final String SETTING = "mj.server";
    public static final String ORIGINAL_HOST = "X-Original-Host";

    @Override
    public okhttp3.Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl server = server();
        HttpUrl url = request.url();
        // A request already aimed at the server's host and port passes through untouched, so a
        // rewritten request is not rewritten a second time.
        if (server == null || (url.host().equals(server.host()) && url.port() == server.port())) {
            return chain.proceed(request);
        }
        HttpUrl.Builder target = url.newBuilder().scheme(server.scheme()).port(server.port());
        // A host that HTTPDNS has an answer for keeps its name: the client's Dns (MjHttpDns) finds
        // its address; until then (this asks HTTPDNS for it) the server's host stands in.
        if (MJHttpDnsSdk.getInstance().resolve(url.host(), true) == null) {
            target.host(server.host());
        }
        return chain.proceed(request.newBuilder().url(target.build()).header(ORIGINAL_HOST, url.host()).build());
    }

    /**
     * Where a connection opened with OkUrlFactory goes: OkUrlFactory leaves out the client's
     * interceptors, so its callers send their URL here first (the same server as intercept).
     */
    public static URL redirect(URL url) {
        HttpUrl server = server();
        HttpUrl target = HttpUrl.get(url);
        // An unset setting, or a URL that HttpUrl cannot read, leaves the URL exactly as given.
        if (server == null || target == null) {
            return url;
        }
        return target.newBuilder().scheme(server.scheme()).host(server.host()).port(server.port()).build().url();
    }

    private static HttpUrl server() {
        String value = System.getProperty(SETTING);
        // An empty or unparsable value yields null, which turns off both intercept and redirect.
        return TextUtils.isEmpty(value) ? null : HttpUrl.parse(value);
    }
}
