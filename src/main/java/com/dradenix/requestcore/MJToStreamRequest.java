/*
 * Request whose result is the response body as an InputStream from ResponseToStreamConverter;
 * DownloadRequest extends it to write that stream to a file.
 */
package com.dradenix.requestcore;

import com.dradenix.requestcore.converter.ResponseConverter;
import com.dradenix.requestcore.converter.ResponseToStreamConverter;

import java.io.InputStream;

/**
 * 返回数据流的请求
 */
public class MJToStreamRequest extends MJBaseRequest<InputStream, InputStream> {
    protected MJToStreamRequest(String url) {
        super(url);
    }

    @Override
    ResponseConverter<InputStream, InputStream> createConverter() {
        return new ResponseToStreamConverter();
    }
}
