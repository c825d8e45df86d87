/*
 * Wraps an OkHttp response body so that each read from its source reports the running byte count
 * to a ProgressListener. source() builds the counting wrapper once and caches it, so every caller
 * shares one buffer and one counter. Length and content type come straight from the wrapped body.
 */
package com.dradenix.requestcore.body;

import com.dradenix.requestcore.ProgressListener;
import com.dradenix.tool.log.MJLogger;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 * 带有下载进度的ResponseBody
 */
public class ProgressResponseBody extends ResponseBody {

    private final ResponseBody body;
    private final ProgressListener listener;
    private BufferedSource bufferedSource;

    public ProgressResponseBody(ResponseBody body, ProgressListener listener) {
        this.body = body;
        this.listener = listener;
    }

    private Source wrapSource(Source source) {
        return new ForwardingSource(source) {
            long totalRead = 0L;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long bytesRead = super.read(sink, byteCount);

                // The -1 returned at end of stream is not added to the total.
                totalRead += bytesRead != -1 ? bytesRead : 0;
                // The done flag is true only on the read that returns -1. The total passed is the
                // wrapped body's length, which OkHttp gives as -1 when it is unknown.
                listener.onProgress(totalRead, body.contentLength(), bytesRead == -1);
                MJLogger.logInfo("progress", body.contentLength() + " - " + totalRead + " - " + bytesRead);
                return bytesRead;
            }
        };
    }

    @Override
    public long contentLength() {
        return body.contentLength();
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public BufferedSource source() {
        // Caching matters: a second wrapper would start its count at zero and would lose bytes
        // already pulled into the first buffer.
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(wrapSource(body.source()));
        }
        return bufferedSource;
    }


}
