/*
 * OkHttp interceptor that reports each call's URL, method, network type, request and response
 * sizes, and status code through DataUsageTool. Sizes come from Content-Length headers. A POST
 * response with no such header instead uses the body's own length. If that length is not positive,
 * the body stream is wrapped in a CountingInputStream, so the report is made only once the caller
 * has read it to the end. Errors while gathering or reporting are logged, and the response is
 * returned either way.
 */
package com.dradenix.requestcore.datause;

import android.text.TextUtils;

import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.log.MJLogger;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSource;
import okio.Okio;

public class DataUsageInterceptor implements Interceptor {
    private static final String TAG = "DataUsageInterceptor";

    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // The network type is captured before the call proceeds, so it reflects the state when the
        // request was sent.
        String networkType = DeviceTool.getNetworkType();
        String url = null;
        String method = null;
        String requestSize = null;
        // A failure here is only logged. url then stays null, and that skips all reporting below.
        try {
            if (request != null) {
                url = request.url().toString();
                method = request.method();
                requestSize = request.header("Content-Length");
            }
        } catch (Throwable th) {
            MJLogger.logException(TAG, th);
        }
        // proceed is outside any try, so network errors reach the caller.
        Response response = chain.proceed(request);
        int code = response.code();
        if (!TextUtils.isEmpty(url) && response != null) {
            try {
                String responseSize = response.header("Content-Length");
                boolean finished = false;
                // Only POST responses that lack a Content-Length header take the body-based path.
                // Every other response reports the header value, and an empty value counts as 0.
                if (TextUtils.isEmpty(responseSize) && ("POST".equals(method) || "post".equals(method))) {
                    ResponseBody body = response.body();
                    if (body != null) {
                        long size = body.contentLength();
                        // The byte stream is taken before branching, so the replacement body reads
                        // from the same stream on both paths.
                        InputStream is = body.byteStream();
                        if (size > 0) {
                            // A positive body length is reported at once, for example a length of
                            // 2048 becomes the response size "2048".
                            DataUsageTool.report(url, method, networkType, requestSize, String.valueOf(size), code);
                            responseSize = String.valueOf(size);
                        } else {
                            // 长度未知时，读完流后再统计
                            StreamHandler streamHandler = new DataUsageStreamHandler(url, method, requestSize, networkType, code);
                            is = new CountingInputStream(is, streamHandler);
                        }
                        // Setting this flag stops the second report below. In the counting case,
                        // the report comes from the stream handler instead.
                        finished = true;
                        // The rebuilt response makes downstream reads go through the chosen
                        // stream, while length and type still come from the original body.
                        response = response.newBuilder().body(new ForwardingResponseBody(body, is)).build();
                    }
                }
                if (!finished) {
                    DataUsageTool.report(url, method, networkType, requestSize, responseSize, code);
                }
            } catch (Throwable th) {
                MJLogger.logException(TAG, th);
            }
        }
        return response;
    }

    /**
     * A body that serves one fixed buffered source over the given stream, and takes length and
     * content type from the wrapped body.
     */
    private static class ForwardingResponseBody extends ResponseBody {
        private final ResponseBody body;
        private final BufferedSource source;

        ForwardingResponseBody(ResponseBody body, InputStream bodyStream) {
            this.body = body;
            source = Okio.buffer(Okio.source(bodyStream));
        }

        public long contentLength() {
            return this.body.contentLength();
        }

        public MediaType contentType() {
            return this.body.contentType();
        }

        public BufferedSource source() {
            return this.source;
        }
    }
}
