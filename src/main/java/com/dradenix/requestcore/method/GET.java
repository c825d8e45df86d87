/*
 * Builds a GET request whose parameters are appended to the URL as query pairs, with the RTraceID
 * header taken from params.body.
 */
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
        builder.url(buildUrl(params));
        builder.get();
        builder.addHeader("RTraceID", params.body);

        return builder.build();
    }

    private String buildUrl(RequestParams params){
        HttpUrl httpUrl = HttpUrl.parse(params.getUrl());
        // When HttpUrl cannot parse the URL, it is returned as is and no parameters are added.
        if (httpUrl == null) {
            return params.getUrl();
        }
        HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
        for (NameValuePair nameValuePair : params.getParams()) {
            Object value = nameValuePair.getValue();
            if (value != null) {
                urlBuilder.addQueryParameter(nameValuePair.getName(), value.toString());
            }
        }
        return urlBuilder.build().toString();
    }

}
