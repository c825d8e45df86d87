/*
 * Resolves a domain through the HTTP DNS endpoint in HTTPDNS_API and turns the plain-text reply
 * into an HttpDnsPack. fetch builds the query URL and runs a blocking OkHttp call on the shared
 * client. It passes a successful body to parseResult. A failed status, an I/O error or an
 * unparsable body all end in null.
 */
package com.dradenix.httpdns.server;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.dradenix.httpdns.model.HttpDnsPack;
import com.dradenix.httpdns.nettype.NetworkManager;
import com.dradenix.requestcore.MJServerInterceptor;

import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * DESCRIPTION:Dns解析Httpdns的source
 */

class DnsPodFreeDns implements IDnsSource {
    /**
     * One client serves every query from this source, with 5-second connect, read and write
     * limits, and the interceptor is applied to each request.
     */
    private final OkHttpClient client;

    DnsPodFreeDns() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(5, TimeUnit.SECONDS);
        builder.readTimeout(5, TimeUnit.SECONDS);
        builder.writeTimeout(5, TimeUnit.SECONDS);
        builder.addInterceptor(new MJServerInterceptor());

        client = builder.build();
    }

    @Nullable
    private HttpDnsPack parseResult(String content, String domain) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        HttpDnsPack pack = new HttpDnsPack();
        try {
            // The body is expected as semicolon-separated addresses, a comma, then a TTL:
            // "a;b,600" yields two IPs with priority 1000 and 999 and ttl 600. A body with no
            // comma or a non-numeric TTL throws here and is caught below, giving null.
            String[] results = content.split(",");
            String ipstr = results[0];
            String ttl = results[1];
            String[] ips = ipstr.split(";");

            pack.rawResult = content;
            pack.domain = domain;
            pack.device_sp = NetworkManager.getInstance().getSp();
            pack.ttl = Long.parseLong(ttl);
            pack.dns = new HttpDnsPack.IP[ips.length];
            for (int i = 0; i < ips.length; i++) {
                pack.dns[i] = new HttpDnsPack.IP();
                pack.dns[i].ip = ips[i];
                pack.dns[i].priority = 1000 - i;
            }
            return pack;
        } catch (Exception e) {
            return null;
        }
    }


    @Override
    public HttpDnsPack fetch(String domain) {
        Request.Builder rBuilder = new Request.Builder();
        rBuilder.url(String.format(Locale.getDefault(), DnsPodFreeDns.HTTPDNS_API, domain));
        Request request = rBuilder.build();
        Call call = client.newCall(request);
        try {
            Response response = call.execute();
            if (response.isSuccessful()) {
                return parseResult(response.body().string(), domain);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static final String HTTPDNS_API = "http://119.29.29.29/d?dn=%s&ttl=1";
}
