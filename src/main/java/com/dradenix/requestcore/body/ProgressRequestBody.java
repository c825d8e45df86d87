/*
 * Wraps an OkHttp request body so that each chunk written during upload reports the running byte
 * count to a ProgressListener. writeTo puts a counting forwarding sink around the transport sink
 * and buffers it. The wrapped body then writes into that buffer, and a final flush pushes the
 * remaining bytes through the counter. Length and content type come straight from the wrapped
 * body.
 */
package com.dradenix.requestcore.body;

import com.dradenix.requestcore.ProgressListener;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * 带有上传进度的RequestBody
 */
public class ProgressRequestBody extends RequestBody {
    private final RequestBody body;
    private final ProgressListener listener;

    private BufferedSink bufferedSink;


    public ProgressRequestBody(RequestBody requestBody, ProgressListener progressListener) {
        this.body = requestBody;
        this.listener = progressListener;
    }


    private Sink wrapSink(Sink sink) {
        return new ForwardingSink(sink) {
            long bytesWritten = 0L;  //已经写入的bytes
            long totalBytes = 0L;   //总共的bytes

            @Override
            public void write(Buffer source, long byteCount) throws IOException {  //每次回调都有byteCount数量 字节
                super.write(source, byteCount);

                // The length is looked up on the first write and again on any later write that
                // still finds it zero.
                if (totalBytes == 0L) {
                    //获取content的总共字节长度

                    totalBytes = contentLength();
                }
                bytesWritten += byteCount;
                // The done flag is true only when the running count exactly equals the looked-up
                // length. For example, three writes of 4096, 4096 and 1808 bytes against a length
                // of 10000 report true only on the third.
                listener.onProgress(bytesWritten, totalBytes, bytesWritten == totalBytes);
            }
        };

    }


    @Override
    public long contentLength() throws IOException {
        return body.contentLength();
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {

        bufferedSink = Okio.buffer(wrapSink(sink));
        body.writeTo(bufferedSink);
        // The flush is needed because bytes still held in the Okio buffer have not yet passed
        // through the counting sink.
        bufferedSink.flush();

    }

}
