/*
 * A filter stream that counts bytes read or skipped and hands the total to a StreamHandler when a
 * read reaches end of stream.
 */
package com.dradenix.requestcore.datause;

import androidx.annotation.NonNull;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

class CountingInputStream extends FilterInputStream {
    private long count;
    private StreamHandler handler;

    CountingInputStream(InputStream input, StreamHandler handler) {
        super(input);
        this.handler = handler;
    }

    // 读到流末尾时把已读字节数交给handler
    private synchronized int reportEnd(int c) {
        // This runs before count is updated. On -1 nothing is left to add, so the count reported
        // is final. Each read that returns -1 reports again.
        if (c == -1 && handler != null) {
            handler.onBytes(count);
        }
        return c;
    }

    public int read() throws IOException {
        int result = reportEnd(super.read());
        if (-1 != result) {
            // The single-byte read adds one per byte returned.
            count++;
        }
        return result;
    }

    public synchronized void reset() throws IOException {
        // Reset is refused because the count cannot be rewound to the mark.
        throw new UnsupportedOperationException("reset not supported by CountingInputStream");
    }

    public long skip(long n) throws IOException {
        long skip = super.skip(n);
        // Only positive skip results change the count.
        if (skip > 0) {
            count += skip;
        }
        return skip;
    }

    @Override
    public int read(@NonNull byte[] buffer) throws IOException {
        int result = reportEnd(super.read(buffer));
        // A result of zero, as from an empty buffer, adds nothing.
        if (result > 0) {
            count += result;
        }
        return result;
    }

    @Override
    public int read(@NonNull byte[] buffer, int offset, int length) throws IOException {
        int result = reportEnd(super.read(buffer, offset, length));
        if (result > 0) {
            count += result;
        }
        return result;
    }
}
