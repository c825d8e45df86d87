/*
 * Builds a plain download request for the URL with the RTraceID header; no method is set, so
 * OkHttp's builder default of GET applies and other parameters are ignored.
 */
package com.dradenix.requestcore.method;

import com.dradenix.requestcore.RequestParams;

import okhttp3.Request;

/**
 * Request Method
 */
public class DOWNLOAD implements MJMethod{

    @Override
    public Request createRequest(RequestParams params) {
        Request.Builder builder = new Request.Builder();
        builder.url(params.getUrl());
        builder.addHeader("RTraceID", params.body);

        return builder.build();
    }
}
