/*
 * Hands the response body to the caller as an InputStream instead of reading it. readBody wraps
 * the body's byte stream in BodyInputStream, and decode casts and returns that same stream. The
 * caller therefore owns the stream: closing it also closes the ResponseBody. The class extends the
 * raw base type, so values travel as Object and are cast back. passThrough returns its argument
 * unchanged, and decode ignores its result.
 */
package com.dradenix.requestcore.converter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dradenix.requestcore.MJException;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.ResponseBody;

/**
 * Response to InputStream，关闭流时同时关闭Response body
 */
public class ResponseToStreamConverter extends ResponseConverter {

    @Nullable
    @Override
    public Object decode(Object value, Class entityClass) throws MJException {
        // The cast holds because readBody in this class always produces an InputStream.
        InputStream source = (InputStream) value;
        this.passThrough(source, entityClass);
        return source;
    }

    @Override
    InputStream readBody(final ResponseBody value) throws IOException {

        // Nothing is read here. Bytes are pulled from the network only as the caller reads the
        // returned stream.
        return new BodyInputStream(value.byteStream(),value);
    }

    @Nullable
    public InputStream passThrough(InputStream source, Class<InputStream> entityClass) throws MJException{
        return  source;
    }

    /**
     * Each method passes straight through to the body's byte stream. Only close adds behaviour, by
     * releasing the ResponseBody as well.
     */
    private static class BodyInputStream extends InputStream {

        private InputStream stream;
        private ResponseBody body;

        BodyInputStream(InputStream stream, ResponseBody body) {
            this.stream = stream;
            this.body = body;
        }

        @Override
        public int available() throws IOException {
            return stream.available();
        }

        @Override
        public void close() throws IOException {
            // The stream is closed first. If stream.close throws, body.close is not reached.
            stream.close();
            body.close();
        }

        @Override
        public synchronized void mark(int readlimit) {
            stream.mark(readlimit);
        }

        @Override
        public boolean markSupported() {
            return stream.markSupported();
        }

        @Override
        public int read() throws IOException {
            return stream.read();
        }

        @Override
        public synchronized void reset() throws IOException {
            stream.reset();
        }

        @Override
        public long skip(long byteCount) throws IOException {
            return stream.skip(byteCount);
        }

        @Override
        public int read(@NonNull byte[] buffer) throws IOException {
            return stream.read(buffer);
        }

        @Override
        public int read(@NonNull byte[] buffer, int byteOffset, int byteCount) throws IOException {
            return stream.read(buffer, byteOffset, byteCount);
        }

    }

}
