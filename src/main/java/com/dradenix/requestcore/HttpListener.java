/*
 * Receives request lifecycle reports; MJBaseRequest calls onRequestStart and onRequestFinished on
 * the listener held by RequestManagerCenter.
 */
package com.dradenix.requestcore;

import java.util.concurrent.ConcurrentHashMap;

public interface HttpListener {

    void onHeaders(ConcurrentHashMap<String, String> headers);

    void onProgress(String requestTag, String acs, String type, long progress, long speed, long expriedCount, long averageSpeed);

    void onRequestFinished(int code, String message, long startTime, RequestParams params);

    void onRequestStart(RequestParams params);

    void onRequestCancelled(RequestParams params);

}
