/*
 * Holds one request's details until its response stream ends, then reports them to DataUsageTool
 * together with the number of bytes read.
 */
package com.dradenix.requestcore.datause;

/**
 * Reports a response whose length was unknown once its stream has been read to the end.
 */
class DataUsageStreamHandler implements StreamHandler {
    private final String url;
    private final String method;
    private final String requestSize;
    private final String networkType;
    private final int code;

    DataUsageStreamHandler(String url, String method, String requestSize, String networkType, int code) {
        this.url = url;
        this.method = method;
        this.requestSize = requestSize;
        this.networkType = networkType;
        this.code = code;
    }

    @Override
    public void onBytes(long totalBytes) {
        // The argument order differs from the constructor's: network type comes before request
        // size here.
        DataUsageTool.report(url, method, networkType, requestSize, String.valueOf(totalBytes), code);
    }
}
