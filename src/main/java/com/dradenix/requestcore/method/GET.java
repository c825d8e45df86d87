package com.dradenix.requestcore.method;

import com.dradenix.requestcore.NameValuePair;
import com.dradenix.requestcore.RequestParams;

import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * Request Method
 */
public class GET implements MJMethod{

    @Override
    public Request createRequest(RequestParams params) {
        Request.Builder builder = new Request.Builder();
        builder.j(buildUrl(params));
        builder.d();
        // The RTraceID header carries params.body, as in the other methods.
        builder.a("RTraceID", params.body);

        return builder.b();
    }

    /**
     * An unparseable URL is returned unchanged and the params are not appended.
     */
    private String buildUrl(RequestParams params){
        HttpUrl httpUrl = HttpUrl.q(params.getUrl());
        if (httpUrl == null) {
            return params.getUrl();
        }
        HttpUrl.Builder urlBuilder = httpUrl.o();
        for (NameValuePair nameValuePair : params.getParams()) {
            Object value = nameValuePair.getValue();
            // Null values are skipped; others go in as their toString text.
            if (value != null) {
                urlBuilder.a(nameValuePair.getName(), value.toString());
            }
        }
        return urlBuilder.b().toString();
    }

}
